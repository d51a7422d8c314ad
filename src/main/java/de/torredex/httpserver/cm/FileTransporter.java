package de.torredex.httpserver.cm;

import java.io.File;

/**
 * findet freie Dateinamen, damit nichts ueberschrieben wird.
 */
public class FileTransporter {

    /**
     * Fuer einen vergebenen Namen einen freien im selben Ordner suchen, 
     * die Endung bleibt erhalten: aus a.txt wird a_1.txt, a_2.txt usw.
     * @param datei
     * @return datei selbst, wenn der Name frei ist, sonst eine freie Datei
     */
    public File getNewFileName(File datei) {
        String name = datei.getName();
        int punkt = name.lastIndexOf('.');
        String stamm = punkt > 0 ? name.substring(0, punkt) : name;
        String endung = punkt > 0 ? name.substring(punkt) : "";
        File neu = datei;
        for (int i = 1; neu.exists(); i++) {
            neu = new File(datei.getParentFile(), stamm + "_" + i + endung);
        }
        return neu;
    }
}
