package de.torredex.httpserver.cm.actor;

import de.torredex.httpserver.cm.FileTransporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * kopiert, verschiebt und dupliziert Dateien und Ordner.
 * Ein vergebener Name am Ziel wird durch einen freien ersetzt.
 */
public class Mover {
    private static final Logger logger = Logger.getLogger(Mover.class.getName());

    /**
     * Dateien und Ordner von quelle nach ziel kopieren (op 1) oder verschieben (op 2).
     * @param quelle Ordner relativ zu base
     * @param ziel Ordner relativ zu base
     * @param dateiNamen
     * @param op 1 kopiert, 2 verschiebt
     * @param base
     * @throws IOException 
     */
    public void copyOrMoveFiles(String quelle, String ziel, String[] dateiNamen, int op, String base)
            throws IOException {
        File basis = new File(base, "");
        File quellOrdner = new File(base, quelle);
        File zielOrdner = new File(base, ziel);
        if (!Writer.liegtInBasis(basis, zielOrdner)) {
            logger.warning("Ziel ausserhalb des Basisordners: " + ziel);
            return;
        }
        zielOrdner.mkdirs();
        for (String name : dateiNamen) {
            File datei = new File(quellOrdner, name);
            if (!Writer.liegtInBasis(basis, datei)) {
                logger.warning("Datei ausserhalb des Basisordners: " + datei.getPath());
                continue;
            }
            File neu = new FileTransporter().getNewFileName(new File(zielOrdner, datei.getName()));
            if (op == 2) {
                Files.move(datei.toPath(), neu.toPath());
            } else {
                this.kopieren(datei.toPath(), neu.toPath());
            }
        }
    }

    /**
     * Datei oder Ordner neben sich unter einem freien Namen kopieren
     * @param base
     * @param fileName relativ zu base
     * @return der Name der Kopie
     * @throws IOException 
     */
    public String duplizieren(String base, String fileName) throws IOException {
        File datei = new File(base, fileName);
        if (!Writer.liegtInBasis(new File(base, ""), datei)) {
            return "Falsche relative Pfadangabe";
        }
        File kopie = new FileTransporter().getNewFileName(datei);
        this.kopieren(datei.toPath(), kopie.toPath());
        return kopie.getName();
    }

    /**
     * Datei oder Ordner mit allem Inhalt kopieren
     * @param von
     * @param nach
     * @throws IOException 
     */
    private void kopieren(Path von, Path nach) throws IOException {
        try (Stream<Path> pfade = Files.walk(von)) {
            Iterator<Path> it = pfade.iterator();
            while (it.hasNext()) {
                Path pfad = it.next();
                Files.copy(pfad, nach.resolve(von.relativize(pfad)));
            }
        }
    }
}
