// Replacement of the games API server, for the start and the tests: on 127.0.0.1 it answers
// getgamesv2/<category> and getgames/<category> with the games of stubs/gamesapi/games.json, and
// serves the thumbnails under stubs/gamesapi/thumbs that the data names.
package gamesapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GamesServer {

    private static final File DATA = new File(System.getProperty("gamesapi.data", "stubs/gamesapi"));
    private static HttpServer server;
    private static int port;

    /**
     * Starts the server, on the port it had before if it was stopped, and points the app at it
     * through the system property cardgames.api.url. Does nothing while it runs.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        final String base = "http://127.0.0.1:" + port + "/";
        final JSONObject games = new JSONObject(new String(Files.readAllBytes(new File(DATA, "games.json").toPath()), StandardCharsets.UTF_8));
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                JSONArray category = path.length == 4 && (path[2].equals("getgamesv2") || path[2].equals("getgames"))
                        ? games.optJSONArray(path[3]) : null;
                if (category == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONArray results = new JSONArray();
                try {
                    for (int i = 0; i < category.length(); i++) {
                        JSONObject game = new JSONObject(category.getJSONObject(i).toString());
                        game.put("thumb", base + game.getString("thumb"));
                        results.put(game);
                    }
                    send(exchange, 200, "application/json", new JSONObject().put("results", results).toString().getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/thumbs/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File image = new File(new File(DATA, "thumbs"), new File(exchange.getRequestURI().getPath()).getName());
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        System.setProperty("cardgames.api.url", base + "api/");
    }

    /**
     * Stops the server; connections to its port are refused until start() runs again.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
