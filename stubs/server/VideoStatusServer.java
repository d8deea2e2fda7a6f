/*
 * Stand-in for the app's online video-status server, which cannot be reached here. A POST (the
 * app sends form fields package and password) answers {"data":{"posts":[{"file_name":...}]}}
 * with the *_transparent.mp4 files of its folder, in name order, as addresses on this server; a
 * GET serves any file of the folder. Run: java stubs/server/VideoStatusServer.java <folder> <port>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class VideoStatusServer {
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    exchange.getRequestBody().readAllBytes();
                    String[] names = folder.list((dir, name) -> name.endsWith("_transparent.mp4"));
                    Arrays.sort(names);
                    StringBuilder json = new StringBuilder("{\"data\":{\"posts\":[");
                    for (int i = 0; i < names.length; i++) {
                        json.append(i > 0 ? "," : "").append("{\"file_name\":\"http://")
                                .append(exchange.getRequestHeaders().getFirst("Host"))
                                .append('/').append(names[i]).append("\"}");
                    }
                    send(exchange, 200, "application/json", json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                    if (file.isFile()) {
                        send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
