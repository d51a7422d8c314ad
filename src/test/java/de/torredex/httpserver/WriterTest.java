/*
 * Runs the writing requests end to end against the running server: create, overwrite, copy, move,
 * duplicate, rename, zip, unzip and delete, plus the refusal of paths outside the base folder. The
 * query chooses the action, and JSON arrays in the body name the entries. All tests of the class
 * share one folder, so each test works in folders with a name of its own.
 */
package de.torredex.httpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * die schreibenden Aktionen von Writer ueber den laufenden Server
 */
class WriterTest extends ServerTestBasis {

    /**
     * Each file's content is its own name, so later reads can tell which file a copy came from,
     * for example "b.txt" or "d.txt".
     */
    private static Path ordnerMit(String name, String... dateien) throws IOException {
        Path dir = Files.createDirectories(ordner.resolve(name));
        for (String datei : dateien) {
            Files.writeString(dir.resolve(datei), datei);
        }
        return dir;
    }

    @Test
    void dateiAnlegenUndUeberschreiben() throws Exception {
        // The body is form-encoded: "+" becomes a space, %0A becomes a newline, and %C3%A4 is the
        // two UTF-8 bytes of ä.
        assertEquals(200, senden("POST", "a.txt", "Hallo+Welt%0A%C3%A4").statusCode());
        assertEquals("Hallo Welt\nä", Files.readString(ordner.resolve("a.txt")));
        senden("POST", "a.txt", "zwei");
        // A POST to an existing name keeps the old file and writes to the next free name, a_1.txt.
        assertEquals("zwei", Files.readString(ordner.resolve("a_1.txt")));
        senden("PUT", "a.txt", "neu");
        // A PUT overwrites the existing a.txt instead.
        assertEquals("neu", Files.readString(ordner.resolve("a.txt")));
        senden("PUT", "neu/b.txt", "b");
        // Missing folders on the path are created.
        assertEquals("b", Files.readString(ordner.resolve("neu/b.txt")));
    }

    @Test
    void ordnerAnlegen() throws Exception {
        // A POST to a path ending in "/" creates a folder.
        assertEquals(200, senden("POST", "leer/", null).statusCode());
        assertTrue(Files.isDirectory(ordner.resolve("leer")));
        // A second POST on the existing folder is refused with 422, and a PUT on a folder path is
        // refused with 405.
        assertEquals(422, senden("POST", "leer/", null).statusCode());
        assertEquals(405, senden("PUT", "x/", null).statusCode());
    }

    @Test
    void kopierenUeberschreibtNichts() throws Exception {
        Path quelle = ordnerMit("kq", "a.txt", "b.txt");
        // copyFrom names the source folder, and the request path is the target folder, which is
        // created.
        senden("PUT", "kz/?copyFrom=kq/", "[\"a.txt\",\"b.txt\"]");
        senden("PUT", "kz/?copyFrom=kq/", "[\"a.txt\"]");
        // The second copy of a.txt replaces nothing and arrives as a_1.txt, while b.txt keeps the
        // content written by ordnerMit.
        assertEquals("b.txt", Files.readString(ordner.resolve("kz/b.txt")));
        assertTrue(Files.exists(ordner.resolve("kz/a_1.txt")));
        // Copying leaves the source file in place.
        assertTrue(Files.exists(quelle.resolve("a.txt")));
    }

    @Test
    void verschieben() throws Exception {
        Path quelle = ordnerMit("vq", "a.txt", "b.txt");
        senden("PUT", "vz/?moveFrom=vq/", "[\"a.txt\",\"b.txt\"]");
        assertTrue(Files.exists(ordner.resolve("vz/a.txt")));
        // Moving removes the file from the source folder.
        assertFalse(Files.exists(quelle.resolve("b.txt")));
    }

    @Test
    void nichtsAusserhalbDesBasisordners() throws Exception {
        Path draussen = Files.writeString(ordner.resolveSibling("draussen.txt"), "x");
        // A source outside the base folder is skipped, so the file stays where it is.
        senden("PUT", "dz/?moveFrom=../", "[\"draussen.txt\"]");
        assertTrue(Files.exists(draussen));
        // Deleted before the POST so that its absence afterwards shows the write was refused.
        Files.delete(draussen);
        assertEquals(403, senden("GET", "../draussen.txt", null).statusCode());
        assertEquals(403, senden("POST", "../draussen.txt", "x").statusCode());
        assertFalse(Files.exists(draussen));
    }

    @Test
    void duplizieren() throws Exception {
        ordnerMit("dup", "d.txt");
        // The response body is the name of the copy; d.txt exists, so the copy is named d_1.txt.
        assertEquals("d_1.txt", senden("PUT", "dup/d.txt?duplicate=true", null).body());
        assertEquals("d.txt", Files.readString(ordner.resolve("dup/d_1.txt")));
        // duplicate must be true; false gives 422 and makes no further copy.
        assertEquals(422, senden("PUT", "dup/d.txt?duplicate=false", null).statusCode());
        assertFalse(Files.exists(ordner.resolve("dup/d_2.txt")));
        // An unknown parameter is answered with this text.
        assertEquals("unbekannte Aktion", senden("PUT", "dup/d.txt?kopieren=true", null).body());
    }

    @Test
    void umbenennen() throws Exception {
        ordnerMit("um", "alt.txt");
        // The response body is the new name.
        assertEquals("neu.txt", senden("PUT", "um/alt.txt?renameTo=neu.txt", null).body());
        assertTrue(Files.exists(ordner.resolve("um/neu.txt")));
        assertFalse(Files.exists(ordner.resolve("um/alt.txt")));
    }

    @Test
    void zippenUndEntzippen() throws Exception {
        Path docs = ordnerMit("docs", "a.txt");
        Files.writeString(Files.createDirectory(docs.resolve("sub")).resolve("b.txt"), "b");
        // Zipping docs/ creates docs.zip next to the folder, and the unzip below reads that
        // archive.
        assertEquals("ok", senden("PUT", "docs/?zip", null).body());
        // A DELETE on "" with ["docs"] removes the folder with its contents, so the unzip has to
        // rebuild it.
        senden("DELETE", "", "[\"docs\"]");
        // Unpacks into a folder named after the archive without ".zip", here docs.
        assertEquals("ok", senden("PUT", "docs.zip?unzip", null).body());
        assertEquals("a.txt", Files.readString(docs.resolve("a.txt")));
        assertEquals("b", Files.readString(docs.resolve("sub/b.txt")));
        HttpResponse<String> antwort = senden("PUT", "docs/a.txt?zip", null);
        assertEquals(422, antwort.statusCode());
        assertEquals("kein Ordner", antwort.body());
        // A file whose name does not end in .zip is not unpacked.
        assertEquals(422, senden("PUT", "docs/a.txt?unzip", null).statusCode());
    }

    @Test
    void entzippenNichtAusserhalbDesBasisordners() throws Exception {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(ordner.resolve("boese.zip").toFile()))) {
            // The entry name climbs two levels from the target folder boese/, which lands next to
            // the base folder.
            zos.putNextEntry(new ZipEntry("/../../boese.txt"));
            zos.write('x');
        }
        HttpResponse<String> antwort = senden("PUT", "boese.zip?unzip", null);
        assertEquals(422, antwort.statusCode());
        // The entry is rejected before it is written, and the message comes back as the body.
        assertEquals("Falsche relative Pfadangabe", antwort.body());
        assertFalse(Files.exists(ordner.resolveSibling("boese.txt")));
    }

    @Test
    void loeschen() throws Exception {
        Path dir = ordnerMit("del", "a.txt", "b.txt");
        ordnerMit("del/sub", "c.txt");
        // The names are relative to the request folder, and the subfolder is removed together with
        // its contents.
        assertEquals(200, senden("DELETE", "del/", "[\"a.txt\",\"sub\"]").statusCode());
        assertFalse(Files.exists(dir.resolve("a.txt")));
        assertFalse(Files.exists(dir.resolve("sub")));
        assertTrue(Files.exists(dir.resolve("b.txt")));
    }

    @Test
    void lesen() throws Exception {
        ordnerMit("lesen", "l.txt");
        // Through ordnerMit, the file's content equals its name.
        assertEquals("l.txt", senden("GET", "lesen/l.txt", null).body());
        assertEquals(404, senden("GET", "lesen/fehlt.txt", null).statusCode());
    }
}
