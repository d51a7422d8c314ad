package de.torredex.httpserver.cm.actor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packt einen Ordner in ein Zip-Archiv
 */

public class Zipper {

    /**
     * Einen Ordner in ein gleichnamiges Zip-Archiv neben dem Ordner packen.
     * 
     * @param fName
     * @param relPath
     * @param base
     * @return "ok" oder eine Fehlermeldung
     */
    public String packFolder(String fName, String relPath, String base) {
        // relPath is the whole request URI; a value starting with "." is rejected.
        if (relPath.startsWith(".")) {
            return "Falsche relative Pfadangabe";
        }
        try {
            // Only names ending in "/" are treated as folders; any other name gets "kein Ordner".
            if (fName.endsWith("/")) {
                File dir = new File(base, fName);
                if (!liegtInBasis(new File(base, ""), dir)) {
                    return "Falsche relative Pfadangabe";
                }
                if (dir.isDirectory()) {
                    //Archiv neben dem Ordner anlegen
                    File parentDir = dir.getParentFile();
                    // The archive is a sibling of the folder, for example "docs/" becomes
                    // "docs.zip" in the same parent. An existing archive of that name is
                    // overwritten.
                    File archive = new File(parentDir,
                            dir.getName() + ".zip");
                    if (!liegtInBasis(new File(base, ""), archive)) {
                        return "Falsche relative Pfadangabe";
                    }
                    this.pack(dir.getAbsolutePath(), archive.getAbsolutePath());
                    return "ok";
                } else {
                    return "kein Ordner";
                }
            } else {
                return "kein Ordner";
            }
        } catch (Exception ex) {
            // Every failure is turned into its message text, or its name if it has none, so the
            // caller answers with 422 instead of an exception.
            return ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
        }
    }
    
    /**
     * Pruefen, ob eine Datei innerhalb des Basisordners liegt
     * @param basis
     * @param datei
     * @return true, wenn die Datei im Basisordner liegt
     * @throws IOException 
     */
    private boolean liegtInBasis(File basis, File datei) throws IOException {
        String basisPfad = basis.getCanonicalPath();
        String dateiPfad = datei.getCanonicalPath();
        if (!basisPfad.endsWith(File.separator)) {
            basisPfad = basisPfad + File.separator;
        }
        return dateiPfad.startsWith(basisPfad) || (dateiPfad + File.separator).equals(basisPfad);
    }

    /**
     * Ordner in ein Archiv packen
     * @param folder
     * @param archive
     * @return true, wenn gelungen
     * @throws Exception 
     */
    private boolean pack(String folder, String archive)
            throws Exception {
        
        File file = new File(archive);
        FileOutputStream fos = new FileOutputStream(file);
        CheckedOutputStream checksum = new CheckedOutputStream(fos,
                new Adler32());
        ZipOutputStream zos = new ZipOutputStream(checksum);
        try {
            // The root level starts with an empty prefix, so entry names begin with "/", for example
            // "/a.txt" and "/sub/b.txt".
            this.pack(zos, folder, "");
            zos.flush();
            // finish writes the ZIP central directory; without it the archive cannot be read.
            zos.finish();
        } finally {
            zos.close();
        }
        fos.flush();
        fos.close();
        return true;
    }
    
    /**
     * Unterordner rekursiv packen
     * @param zipFile
     * @param srcDir
     * @param subDir
     * @throws IOException 
     */
    private void pack(ZipOutputStream zipFile, String srcDir, String subDir)
        throws IOException {
        
        File[] files = new File(srcDir).listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                    // The prefix grows by one folder name per level. Only files become entries, so
                    // empty folders do not appear in the archive.
                    pack(zipFile, files[i].getAbsolutePath(), 
                            subDir + File.separator + files[i].getName());
            } else {
                    packFile(zipFile, subDir, files[i]);
            }
        }
    }
    
    /**
     * Einzeldateien packen
     * @param zipFile
     * @param dir
     * @param file
     * @throws IOException 
     */
    private void packFile(ZipOutputStream zipFile, String dir, File file)
        throws IOException {
        
        byte buf[];
        try (FileInputStream fileinputstream = new FileInputStream(file)) {
            buf = new byte[fileinputstream.available()];
            fileinputstream.read(buf);
        }
        // Backslashes are converted so entry names use "/" on every platform, as the ZIP format
        // expects.
        String dirWithSlashes = dir.replace('\\', '/');
        ZipEntry ze = new ZipEntry(dirWithSlashes + "/" + file.getName());
        ze.setMethod(ZipEntry.DEFLATED);
        zipFile.putNextEntry(ze);
        zipFile.write(buf, 0, buf.length);
        zipFile.closeEntry();
    }         
}
