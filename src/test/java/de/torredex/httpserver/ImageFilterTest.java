/*
 * Checks image versions served by the running server. A size suffix returns a scaled copy and
 * stores it, a _tn_b64 name returns the thumbnail as Base64 text, and names that reach outside the
 * base folder are refused. The test images are black JPEGs written with ImageIO.
 */
package de.torredex.httpserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * Bildversionen auf Anfrage ueber den ImageFilter des laufenden Servers
 */
class ImageFilterTest extends ServerTestBasis {

    /**
     * Creates missing parent folders first, so images in subfolders such as sub/b.jpg can be
     * written.
     */
    private static void bild(Path datei, int breite, int hoehe) throws Exception {
        Files.createDirectories(datei.getParent());
        ImageIO.write(new BufferedImage(breite, hoehe, BufferedImage.TYPE_INT_RGB), "jpg", datei.toFile());
    }

    @Test
    void groessenVersion() throws Exception {
        bild(ordner.resolve("a.jpg"), 1600, 800);
        // Uses a byte body handler instead of senden, because senden reads the response as text
        // and decoding JPEG bytes as text loses data.
        byte[] antwort = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "a_sm.jpg")).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        BufferedImage sm = ImageIO.read(new ByteArrayInputStream(antwort));
        // 1600 x 800 scaled to width 500 keeps the 2:1 ratio, which gives height 250.
        assertEquals(500, sm.getWidth());
        assertEquals(250, sm.getHeight());
        assertTrue(Files.exists(ordner.resolve("a_sm.jpg")));
    }

    @Test
    void base64VersionImUnterordner() throws Exception {
        bild(ordner.resolve("sub/b.jpg"), 300, 600);
        String antwort = senden("GET", "sub/b_tn_b64.jpg", null).body();
        // The MIME decoder ignores line breaks in the Base64 text.
        byte[] inhalt = Base64.getMimeDecoder().decode(antwort);
        // Asking for the b64 name also leaves the plain b_tn.jpg next to the original, and the
        // text must be exactly that file's encoding.
        assertArrayEquals(Files.readAllBytes(ordner.resolve("sub/b_tn.jpg")), inhalt);
        BufferedImage tn = ImageIO.read(new ByteArrayInputStream(inhalt));
        // 300 x 600 scaled to height 120 keeps the 1:2 ratio, which gives width 60.
        assertEquals(120, tn.getHeight());
        assertEquals(60, tn.getWidth());
    }

    @Test
    void nichtsAusserhalbDesBasisordners() throws Exception {
        bild(ordner.resolveSibling("x.jpg"), 300, 300);
        // x.jpg lies next to the base folder, so the request is refused and no thumbnail is
        // written beside it.
        assertEquals(403, senden("GET", "../x_tn.jpg", null).statusCode());
        assertFalse(Files.exists(ordner.resolveSibling("x_tn.jpg")));
        // The base folder has no x.jpg, so no version can be made and the answer is 404.
        assertEquals(404, senden("GET", "x_tn.jpg", null).statusCode());
    }
}
