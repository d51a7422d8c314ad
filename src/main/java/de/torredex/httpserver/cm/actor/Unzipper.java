package de.torredex.httpserver.cm.actor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Packt ein Zip-Archiv aus, das Gegenstueck zum Zipper
 */
public class Unzipper {

    /**
     * Ein Zip-Archiv in einen gleichnamigen Ordner ohne ".zip" neben dem Archiv auspacken.
     * 
     * @param fName
     * @param relPath
     * @param base
     * @return "ok" oder eine Fehlermeldung
     */
    public String extractZipfile(String fName, String relPath, String base) {
        if (!fName.endsWith(".zip")) {
            return "keine Zip-Datei";
        }
        try {
            File basis = new File(base, "");
            File archive = new File(base, fName);
            if (!Writer.liegtInBasis(basis, archive)) {
                return "Falsche relative Pfadangabe";
            }
            File dir = new File(archive.getParentFile(),
                    archive.getName().substring(0, archive.getName().length() - ".zip".length()));
            try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archive))) {
                for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                    // Zipper schreibt die Namen mit fuehrendem "/", z.B. "/sub/b.txt"
                    File file = new File(dir, ze.getName());
                    if (!Writer.liegtInBasis(basis, file)) {
                        return "Falsche relative Pfadangabe";
                    }
                    if (ze.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        Files.copy(zis, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            return "ok";
        } catch (Exception ex) {
            // wie im Zipper: ohne Meldung der Name der Exception, damit Writer antworten kann
            return ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
        }
    }
}
