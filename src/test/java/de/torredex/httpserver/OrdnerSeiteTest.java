/*
 * Checks the folder page of the running server: its entries and links, thumbnails embedded as data
 * URLs, a template file in the base folder taking precedence, and names inserted without escaping.
 */
package de.torredex.httpserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * die Ordnerseite: TemplateActor, Datei und ImageThread im laufenden Server
 */
class OrdnerSeiteTest extends ServerTestBasis {

    @Test
    void ordnerSeiteMitVorschaubild() throws Exception {
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", ordner.resolve("a.jpg").toFile());
        Files.writeString(Files.createDirectory(ordner.resolve("sub")).resolve("c.txt"), "c");
        Files.writeString(ordner.resolve("notes.txt"), "n");
        // The empty path asks for the page of the base folder itself.
        String seite = senden("GET", "", null).body();
        assertTrue(seite.contains("data:image/jpeg;base64,"));
        assertTrue(seite.contains("<li class=\"icon-folder\"><a href=\"/sub/\">sub</a>"));
        assertTrue(seite.contains("notes.txt"));
        // Rendering the page leaves the thumbnail file next to the image.
        assertTrue(Files.exists(ordner.resolve("a_tn_b64.jpg")));
        senden("GET", "", null);
        // The second listing now also sees a_tn_b64.jpg, and because that name already carries the
        // thumbnail mark, no version of it is made.
        assertFalse(Files.exists(ordner.resolve("a_tn_tn_b64.jpg")));
        String unterordner = senden("GET", "sub/", null).body();
        assertTrue(unterordner.contains("<a href=\"/sub/c.txt\">c.txt</a>"));
        // A subfolder page lists only its own entries, and its links carry the folder path.
        assertFalse(unterordner.contains("notes.txt"));
    }

    @Test
    void templateAusDemOrdner() throws Exception {
        // Uses Server.TEMPLATE so that the test follows the name main stores.
        Path eigenes = Files.writeString(ordner.resolve(Server.TEMPLATE), "eigenes Template");
        try {
            assertEquals("eigenes Template", senden("GET", "", null).body());
        } finally {
            // Deleted in finally because every test in this class shares the folder; otherwise
            // other tests would render this text.
            Files.delete(eigenes);
        }
    }

    @Test
    void ohneEscaping() throws Exception {
        Files.writeString(Files.createDirectory(ordner.resolve("esc")).resolve("a&b.txt"), "x");
        // The & appears in the link text exactly as in the file name.
        assertTrue(senden("GET", "esc/", null).body().contains(">a&b.txt</a>"));
    }
}
