package de.torredex.httpserver;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.torredex.httpserver.base.HttpHelper;
import de.torredex.httpserver.cm.actor.Writer;
import de.torredex.httpserver.image.ImageFilter;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * startet den Server: java -jar httpserver.jar ORDNER PORT.
 * Der Ordner wird ausgeliefert und beschrieben.
 */
public class Server implements HttpHandler {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
        HttpContext context = server.createContext("/", new Server());
        context.getAttributes().put("fileBase", new File(args[0]).getAbsolutePath());
        context.getFilters().add(new ImageFilter());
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
            exchange.close();
        }
    }

    /**
     * Datei senden, 404 wenn es sie nicht gibt, 403 ausserhalb des Basisordners
     * @param exchange
     * @param helper
     * @throws IOException 
     */
    private void lesen(HttpExchange exchange, HttpHelper helper) throws IOException {
        File basis = new File(exchange.getHttpContext().getAttributes().get("fileBase").toString());
        File datei = new File(basis, helper.getFileName(exchange));
        if (!Writer.liegtInBasis(basis, datei)) {
            new Writer().standardHeaderUndAntwort(exchange, 403, "Falsche relative Pfadangabe");
        } else if (datei.isFile()) {
            byte[] inhalt = Files.readAllBytes(datei.toPath());
            String typ = URLConnection.guessContentTypeFromName(datei.getName());
            exchange.getResponseHeaders().add("Content-Type", typ == null ? "application/octet-stream" : typ);
            exchange.sendResponseHeaders(200, inhalt.length);
            exchange.getResponseBody().write(inhalt);
        } else {
            new Writer().standardHeaderUndAntwort(exchange, 404, "Datei nicht gefunden");
        }
    }
}
