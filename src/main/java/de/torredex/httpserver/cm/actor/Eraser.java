package de.torredex.httpserver.cm.actor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * loescht Dateien und Ordner mit allem Inhalt.
 */
public class Eraser {
    private static final Logger logger = Logger.getLogger(Eraser.class.getName());

    /**
     * Dateien und Ordner im Ordner relPfad loeschen
     * @param relPfad Ordner relativ zu base
     * @param dateiNamen
     * @param base
     * @throws IOException 
     */
    public void deleteFiles(String relPfad, List<String> dateiNamen, String base) throws IOException {
        File basis = new File(base, "");
        File ordner = new File(base, relPfad);
        for (String name : dateiNamen) {
            File datei = new File(ordner, name);
            if (!Writer.liegtInBasis(basis, datei)) {
                logger.warning("Datei ausserhalb des Basisordners: " + datei.getPath());
                continue;
            }
            // die Inhalte eines Ordners vor dem Ordner selbst
            try (Stream<Path> pfade = Files.walk(datei.toPath())) {
                pfade.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
