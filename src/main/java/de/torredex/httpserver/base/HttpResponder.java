package de.torredex.httpserver.base;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * sendet eine Antwort als Text.
 */
public class HttpResponder {

    /**
     * Status und Antwort als UTF-8 mit ihrer Laenge senden und den Body schliessen.
     * @param exchange
     * @param status
     * @param antwort
     * @throws IOException 
     */
    public void antwortSenden(HttpExchange exchange, int status, String antwort) throws IOException {
        byte[] bytes = antwort.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
