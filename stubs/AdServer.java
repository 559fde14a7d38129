// A plain stand-in for the ad server, for trying the library here: it is not the real server.
// It serves ads, the ad config and asset files from a folder, takes user profiles and tracking
// hits, and prints one line per request.
//
// Run: java stubs/AdServer.java <port> <folder>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
    private static Path folder;

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        folder = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("ad server stand-in on http://127.0.0.1:" + port + ", serving " + folder);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(method + " " + exchange.getRequestURI() + (method.equals("POST") ? " " + body : ""));

        if (method.equals("POST") && path.equals("/api/adprofile/v1/add/")) {
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/api/adservice/v1/ad/")) {
            sendFile(exchange, folder.resolve(queryValue(query, "adtype") + ".json"), 404);
        } else if (path.equals("/api/adconfig/v1/get/")) {
            sendFile(exchange, folder.resolve("config.json"), 404);
        } else {
            // Ad assets, or else a tracking hit, which gets an empty 200.
            sendFile(exchange, folder.resolve(path.substring(1)), 200);
        }
    }

    private static String queryValue(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    /** Sends the file, or an empty reply with missingCode when there is no such file in the folder. */
    private static void sendFile(HttpExchange exchange, Path file, int missingCode) throws IOException {
        file = file.normalize();
        if (file.startsWith(folder) && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, missingCode, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        exchange.close();
    }
}
