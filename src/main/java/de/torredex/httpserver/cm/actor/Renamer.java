package de.torredex.httpserver.cm.actor;

import com.sun.net.httpserver.HttpExchange;

import de.torredex.httpserver.base.HttpHelper;
import de.torredex.httpserver.cm.FileTransporter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * benennt eine Datei oder einen Ordner in seinem Ordner um.
 */
public class Renamer {

    /**
     * Die Datei der Anfrage umbenennen, ein vergebener Name wird durch einen freien ersetzt.
     * @param exchange
     * @param helper
     * @param neuerName
     * @return der neue Name
     * @throws IOException 
     */
    public String umbenennen(HttpExchange exchange, HttpHelper helper, String neuerName) throws IOException {
        String base = exchange.getHttpContext().getAttributes().get("fileBase").toString();
        File basis = new File(base, "");
        File datei = new File(base, helper.getFileName(exchange));
        File neu = new FileTransporter().getNewFileName(new File(datei.getParentFile(), neuerName));
        if (!Writer.liegtInBasis(basis, datei) || !Writer.liegtInBasis(basis, neu)) {
            return "Falsche relative Pfadangabe";
        }
        Files.move(datei.toPath(), neu.toPath());
        return neu.getName();
    }
}
