package de.torredex.httpserver.base;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * liest Dateiname, Request-Body und Attribute aus einem HttpExchange.
 */
public class HttpHelper {

    /**
     * Pfad der Anfrage unterhalb des Kontext-Pfads, URL-dekodiert und ohne fuehrendes "/".
     * Ein abschliessendes "/" bleibt stehen und kennzeichnet einen Ordner.
     * @param exchange
     * @return z.B. "docs/a.txt", "docs/" oder ""
     */
    public String getFileName(HttpExchange exchange) {
        String pfad = exchange.getRequestURI().getPath();
        String name = pfad.substring(exchange.getHttpContext().getPath().length());
        return name.startsWith("/") ? name.substring(1) : name;
    }

    /**
     * Request-Body als UTF-8-Text lesen
     * @param exchange
     * @return der Inhalt des Request-Body
     * @throws IOException 
     */
    public String bodyLesen(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Attribut als Text lesen
     * @param attributes
     * @param name
     * @param standard
     * @return der Text des Attributs oder standard, wenn es nicht gesetzt ist
     */
    public String getAttrStr(Map attributes, String name, String standard) {
        Object wert = attributes.get(name);
        return wert == null ? standard : wert.toString();
    }
}
