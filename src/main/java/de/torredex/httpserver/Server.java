/*
 * Runs a file server over one base folder given on the command line. GET serves a file or renders
 * a folder page, PUT and POST write, and DELETE removes, all through the one handler registered at
 * "/". main stores the absolute base path and the template name as context attributes, which each
 * request reads back, and puts an image filter in front of the handler. A folder page comes from
 * eintraege, which starts one ImageThread per original image and waits for all of them before the
 * page is rendered.
 */
package de.torredex.httpserver;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.torredex.httpserver.base.HttpHelper;
import de.torredex.httpserver.cm.actor.Writer;
import de.torredex.httpserver.image.Datei;
import de.torredex.httpserver.image.ImageActor;
import de.torredex.httpserver.image.ImageFilter;
import de.torredex.httpserver.image.ImageThread;
import de.torredex.httpserver.template.TemplateActor;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * startet den Server: java -jar httpserver.jar ORDNER PORT.
 * Der Ordner wird ausgeliefert und beschrieben.
 */
public class Server implements HttpHandler {
    /**
     * Stored as a context attribute in main; OrdnerSeiteTest shows that a file of this name in the
     * base folder replaces the page.
     */
    public static final String TEMPLATE = "ordner.html";

    public static void main(String[] args) throws IOException {
        // args[1] is the port and args[0] the base folder; a missing or non-numeric port throws
        // before any server exists. A backlog of 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        HttpContext context = server.createContext("/", new Server());
        // Made absolute once at startup; every request rebuilds its File objects from this string,
        // so the working directory at request time does not matter.
        context.getAttributes().put("fileBase", new File(args[0]).getAbsolutePath());
        context.getAttributes().put(TemplateActor.ATTR_TEMPLATE, TEMPLATE);
        // Context filters run before the handler on every request, which is how image-version
        // names such as a_sm.jpg are served without reaching lesen.
        context.getFilters().add(new ImageFilter());
        // start returns at once and requests run on the server's own threads, which lets the tests
        // call main directly.
        server.start();
    }

    /**
     * PUT und POST schreiben, DELETE loescht, GET liest.
     * Jeder Austausch wird am Ende geschlossen, auch ohne Antwort.
     * @param exchange
     * @throws IOException 
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            HttpHelper helper = new HttpHelper();
            // Any other method, such as HEAD, matches no case and gets no response headers; only
            // the close in finally runs.
            switch (exchange.getRequestMethod()) {
                case "PUT":
                case "POST":
                    new Writer().put(exchange, helper);
                    break;
                case "DELETE":
                    new Writer().loeschen(exchange, helper);
                    break;
                case "GET":
                    this.lesen(exchange, helper);
                    break;
                default:
                    break;
            }
        } finally {
            // Runs on every path, including exceptions, and also ends GET file responses, whose
            // body lesen writes without closing.
            exchange.close();
        }
    }

    /**
     * Datei senden oder fuer einen Ordner die Seite mit seinen Eintraegen,
     * 404 wenn es sie nicht gibt, 403 ausserhalb des Basisordners
     * @param exchange
     * @param helper
     * @throws IOException 
     */
    private void lesen(HttpExchange exchange, HttpHelper helper) throws IOException {
        File basis = new File(exchange.getHttpContext().getAttributes().get("fileBase").toString());
        String fileName = helper.getFileName(exchange);
        File datei = new File(basis, fileName);
        // Checked before any existence test, so "../draussen.txt" gets 403 even though that file
        // exists (WriterTest expects this).
        if (!Writer.liegtInBasis(basis, datei)) {
            new Writer().standardHeaderUndAntwort(exchange, 403, "Falsche relative Pfadangabe");
        } else if ((fileName.isEmpty() || fileName.endsWith("/")) && datei.isDirectory()) {
            String seite = new TemplateActor().render(exchange, Map.of("dateien", this.eintraege(datei, fileName)));
            new Writer().standardHeaderUndAntwort(exchange, 200, seite);
        } else if (datei.isFile()) {
            // The whole file is read into memory so that its exact length can go into the headers
            // before the body.
            byte[] inhalt = Files.readAllBytes(datei.toPath());
            // Guessed from the extension only; a name the JDK does not know, or one without an
            // extension, gets application/octet-stream.
            String typ = URLConnection.guessContentTypeFromName(datei.getName());
            exchange.getResponseHeaders().add("Content-Type", typ == null ? "application/octet-stream" : typ);
            exchange.sendResponseHeaders(200, inhalt.length);
            exchange.getResponseBody().write(inhalt);
        } else {
            new Writer().standardHeaderUndAntwort(exchange, 404, "Datei nicht gefunden");
        }
    }

    /**
     * Die Eintraege eines Ordners als Datei-Objekte, jedes Bild mit der Data-URL seiner
     * _tn-Version. Kehrt erst zurueck, wenn alle ImageThreads fertig sind.
     * @param ordner
     * @param relPfad Pfad des Ordners unterhalb des Basisordners
     * @return die Eintraege
     * @throws IOException 
     */
    private List<Datei> eintraege(File ordner, String relPfad) throws IOException {
        List<Datei> dateien = new ArrayList<>();
        List<ImageThread> threads = new ArrayList<>();
        for (File f : ordner.listFiles()) {
            String name = f.getName();
            // Extension including the dot, taken from the last dot: "a.tar.gz" gives ".gz" and
            // "README" gives "".
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            Datei datei = new Datei();
            datei.setName(name);
            // Folders get a trailing "/" so that their links lead back into the folder-page branch
            // of lesen; with relPfad "sub/" and name "c.txt" this gives "sub/c.txt".
            datei.setPfad(relPfad + name + (f.isDirectory() ? "/" : ""));
            datei.setTyp(f.isDirectory() ? Datei.TYP_ORDNER : Datei.TYP_DATEI);
            // Only files with one of the three extensions count as images, compared ignoring case.
            datei.setBild(f.isFile() && (ext.equalsIgnoreCase(ImageActor.JPG)
                    || ext.equalsIgnoreCase(ImageActor.JPEG) || ext.equalsIgnoreCase(ImageActor.PNG)));
            // keine Versionen von Versionen
            if (datei.isBild() && !name.contains(ImageActor.TN) && !name.contains(ImageActor.B64)) {
                // For "a.jpg", ext ".jpg" is cut off, leaving stem "a", and then TN, B64 and
                // ".jpg" are appended; OrdnerSeiteTest expects a_tn_b64.jpg to appear.
                String tnName = name.substring(0, name.length() - ext.length()) + ImageActor.TN + ImageActor.B64 + ext;
                threads.add(new ImageThread(ordner, tnName, ImageActor.TN, 120, new File(ordner, tnName), datei, ext));
            }
            dateien.add(datei);
        }
        // Sized to the number of threads; with no images the count is 0 and await returns at once.
        CountDownLatch fertig = new CountDownLatch(threads.size());
        for (ImageThread thread : threads) {
            // Each thread counts the latch down through its listener, and await below blocks until
            // every one has.
            thread.addListener(fertig::countDown);
            thread.start();
        }
        try {
            fertig.await();
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
        return dateien;
    }
}
