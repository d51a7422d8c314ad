/*
 * Starts one server per test class through Server.main, on a free port, over an empty folder
 * inside a JUnit temporary directory. senden sends requests with an optional text body and returns
 * the response as text.
 */
package de.torredex.httpserver;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * startet den Server wie die README auf einem freien Port und einem Ordner im temporaeren Ordner.
 */
abstract class ServerTestBasis {
    @TempDir
    static Path temp;
    static Path ordner;
    static String url;

    @BeforeAll
    static void starten() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ordner = Files.createDirectory(temp.resolve("basis"));
        // main returns after start, so the server keeps running in the background for all tests of
        // the class.
        Server.main(new String[] {ordner.toString(), String.valueOf(port)});
        // Ends in "/" so that tests can append relative paths such as "sub/b.jpg".
        url = "http://localhost:" + port + "/";
    }

    static HttpResponse<String> senden(String methode, String pfad, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url + pfad))
                .method(methode, body == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(body))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}
