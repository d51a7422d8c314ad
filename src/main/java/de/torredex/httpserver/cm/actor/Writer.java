package de.torredex.httpserver.cm.actor;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import de.torredex.httpserver.base.HttpHelper;
import de.torredex.httpserver.base.HttpResponder;
import de.torredex.httpserver.cm.FileTransporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * verwaltet die schreibenden Aktionen:
 * Dateien kopieren/verschieben/duplizieren/umbenennen/zippen/entzippen/loeschen.
 * Ist kein URL-Parameter angegeben, wird eine Datei
 * bzw. ein Ordner im Dateisystem angelegt.
 */
public class Writer {

    /**
     * Eine neue Datei oder ein neuer Ordner wird angelegt, 
     * oder eine andere Aktion im Dateisystem ausgefuehrt 
     * (umbenennen, duplizieren, zippen, usw.).
     * @param exchange
     * @param helper
     * @throws IOException 
     */
    public void put(HttpExchange exchange, HttpHelper helper) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            // Only the first key and value are read: param[0] selects the action and param[1]
            // carries its argument.
            String[] param = query.split("=");
            switch (param[0]) {
                case "copyFrom":
                    // The last argument selects the operation passed to Mover: 1 copies, 2 moves.
                    this.copyOrMove(exchange, param[1], helper.getFileName(exchange), 1);
                    break;
                case "moveFrom":
                    this.copyOrMove(exchange, param[1], helper.getFileName(exchange), 2);
                    break;
                case "duplicate":
                    // Only a value that parses as "true" (any case) duplicates; any other value
                    // or none leaves the file untouched and is answered with 422.
                    if (param.length > 1 && Boolean.parseBoolean(param[1])) {
                        //Dateiname absoluten Pfadteil ergaenzen
                        String neuerDateiName = new Mover().duplizieren(
                                exchange.getHttpContext().getAttributes().get(
                                        "fileBase").toString(), helper.getFileName(exchange));
                        this.standardHeaderUndAntwort(exchange, 200, neuerDateiName);                        
                    } else {
                        this.standardHeaderUndAntwort(exchange, 422, "nicht dupliziert");
                    }
                    break;
                case "renameTo":
                    String neuerDateiName = new Renamer().umbenennen(
                            exchange, helper, param[1]);
                    this.standardHeaderUndAntwort(exchange, 200, neuerDateiName);
                    break;
                case "zip":
                    String antwort = new Zipper().packFolder(helper.getFileName(exchange),
                            exchange.getRequestURI().toString(),
                            exchange.getHttpContext().getAttributes().get("fileBase").toString());
                    // Zipper returns "ok" on success and an error text otherwise, which is sent
                    // back with status 422.
                    if (antwort.equalsIgnoreCase("ok")) {
                        this.standardHeaderUndAntwort(exchange, 200, antwort);
                    } else {
                        this.standardHeaderUndAntwort(exchange, 422, antwort);
                    }
                    break;
                case "unzip":
                    String antwort2 = new Unzipper().extractZipfile(helper.getFileName(exchange),
                            exchange.getRequestURI().toString(),
                            exchange.getHttpContext().getAttributes().get("fileBase").toString());
                    if (antwort2.equalsIgnoreCase("ok")) {
                        this.standardHeaderUndAntwort(exchange, 200, antwort2);
                    } else {
                        this.standardHeaderUndAntwort(exchange, 422, antwort2);
                    }
                    break;
                default:
                    this.standardHeaderUndAntwort(exchange, 422, "unbekannte Aktion");
                    break;
            }
        } else { //Datei wird neu angelegt
            // Without a query string the request creates a file or folder from the request body.
            this.speichern(exchange, helper);
        }
    }

    /**
     * Quelle Pfad+URL, Ziel relativer Pfad ohne Dateinamen
     * @param exchange
     * @param quelle
     * @param ziel
     * @param op
     * @throws IOException 
     */
    private void copyOrMove(HttpExchange exchange, String quelle, String ziel, int op) throws IOException {
        // The request body holds a JSON array of file names, for example ["a.txt","b.txt"].
        String[] dateiNamen = this.dateiliste(exchange);
        new Mover().copyOrMoveFiles(quelle, ziel, dateiNamen, op,
                exchange.getHttpContext().getAttributes().get("fileBase").toString());
        standardHeaderUndAntwort(exchange, 200, "Dateien verarbeitet.");
    }
    
    /**
     * Dateien loeschen
     * @param exchange
     * @param helper
     * @throws IOException 
     */
    public void loeschen(HttpExchange exchange, HttpHelper helper) throws IOException {
        String[] dateiNamen = this.dateiliste(exchange);
        String relPfad = helper.getFileName(exchange);
        new Eraser().deleteFiles(relPfad, Arrays.asList(dateiNamen),
                exchange.getHttpContext().getAttributes().get("fileBase").toString());
        standardHeaderUndAntwort(exchange, 200, "Dateien geloescht.");        
    }
    
    /**
     * lies die JSON-Liste mit den Dateinamen aus dem Request-Body
     * @param exchange
     * @return 
     */
    private String[] dateiliste(HttpExchange exchange) throws IOException {
        String body = new HttpHelper().bodyLesen(exchange);
        // JSON-String in Array von Strings wandeln
        Gson gson = new Gson();
        return gson.fromJson(body, String[].class);
    }

    /**
     * Standardheader hinzufuegen und Antwort senden.
     * @param exchange
     * @param status
     * @param antwort
     * @throws IOException 
     */
    public void standardHeaderUndAntwort(HttpExchange exchange, int status, String antwort) throws IOException {
        Headers resHeaders = exchange.getResponseHeaders();
        // add appends a header value and does not replace an existing Content-Type.
        resHeaders.add("Content-Type", "text/html");
        new HttpResponder().antwortSenden(exchange, status, antwort);
    }
    
    /**
     * Datei bzw. den Ordner neu anlegen.
     * bei existierendender Datei und POST wird dessen Name geaendert
     * bei PUT wird die Datei ueberschrieben
     * @param exchange
     * @param helper
     * @throws IOException 
     */
    public void speichern(HttpExchange exchange, HttpHelper helper) throws IOException {
        String fileName = helper.getFileName(exchange);

        //Pfad ergaenzen
        String basis = exchange.getHttpContext().getAttributes().get("fileBase").toString();
        File file = new File(basis, fileName);
        // Names that resolve outside the base folder, such as "../x", are answered with 403 before
        // anything is created or deleted.
        if (!liegtInBasis(new File(basis, ""), file)) {
            this.standardHeaderUndAntwort(exchange, 403, "Falsche relative Pfadangabe");
            return;
        }
        
        String method = exchange.getRequestMethod();
        //neuer Ordner
        if (fileName.endsWith("/")) {
            if (method.equalsIgnoreCase("POST")) {
                if (!file.exists()) {
                    // mkdir creates only the last level, so the parent folder has to exist
                    // already.
                    file.mkdir();
                    this.standardHeaderUndAntwort(exchange, 200, file.getAbsolutePath());
                } else {
                    String antwort = "Ordner existiert bereits.";
                    this.standardHeaderUndAntwort(exchange, 422, antwort);
                }
            } else { //PUT ist nicht erlaubt
                String antwort = "PUT fuer neuen Ordner nicht erlaubt, bitte POST verwenden.";
                this.standardHeaderUndAntwort(exchange, 405, antwort);
            }
            
        } else { // Datei
            //Datei schon vorhanden?
            if (method.equalsIgnoreCase("POST")) {
                // POST never overwrites: for an existing file FileTransporter supplies another
                // name to write to.
                if (file.exists()) {
                    FileTransporter trans = new FileTransporter();
                    file = trans.getNewFileName(file);
                }
            } else if (method.equalsIgnoreCase("PUT")) {
                if (file.exists()) {
                    // PUT replaces an existing file; for a new file any missing parent folders are
                    // created first.
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
            }

            /**
             * TODO Bei sehr grossen Dateien nicht gut, weil ein String aufgebaut wird.
             * Besser: Request-Body als Input-Stream und Output-Stream in neue Datei.
             */

            //Inhalte in Byte-Array bekommen
            StringBuilder sb = new StringBuilder();    
            InputStream is = exchange.getRequestBody();
            BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

            // readLine drops line terminators, so the body is expected as URL-encoded text in
            // which line breaks are encoded, for example as %0A.
            String line = in.readLine();            
            while (line != null) {
                sb.append(line);
                line = in.readLine();
            }
            String content = sb.toString();        
            // URL decoding turns "+" into a space and "%C3%A4" into "ä".
            String decoded = URLDecoder.decode(content, "UTF-8");    
            // stored as UTF-8, the charset the body is read and decoded with
            byte[] bytes = decoded.getBytes(StandardCharsets.UTF_8);
            
            //abspeichern
            file.createNewFile();
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(bytes);
                os.flush();
            }
            is.close();
            //Antwort
            this.standardHeaderUndAntwort(exchange, 200, file.getAbsolutePath());
            }
    }

    /**
     * Pruefen, ob eine Datei innerhalb des Basisordners liegt
     * @param basis
     * @param datei
     * @return true, wenn die Datei im Basisordner liegt
     * @throws IOException 
     */
    public static boolean liegtInBasis(File basis, File datei) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the prefix test.
        String basisPfad = basis.getCanonicalPath();
        String dateiPfad = datei.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/srv/base2" from matching the base
        // "/srv/base".
        if (!basisPfad.endsWith(File.separator)) {
            basisPfad = basisPfad + File.separator;
        }
        // The second clause accepts the base folder itself, whose canonical path has no trailing
        // separator.
        return dateiPfad.startsWith(basisPfad) || (dateiPfad + File.separator).equals(basisPfad);
    }
}
