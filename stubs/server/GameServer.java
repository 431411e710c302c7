// Plain stand-in for the game's server, which cannot be had here: it serves the config, takes the
// app's reports and serves files, only for the requests this app makes.
// Run alone from the project folder: java stubs/server/GameServer.java PORT [DIR]  (DIR defaults to
// stubs/server; the app reaches it with the Java system property fishing.server=http://127.0.0.1:PORT)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

    private static final Map<String, String[]> REQUIRED = Map.of(
            "/app/api/insert_callback.php", new String[]{"requestId", "userId", "package", "page", "sign"},
            "/app/api/plus_coin_sign.php", new String[]{"userId", "package", "time", "sign"},
            "/app/api/reward_fail.php", new String[]{"userId", "package", "errorCode", "request_id", "time", "sign"});

    public final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final File dir;

    private GameServer(HttpServer http, File dir) {
        this.http = http;
        this.dir = dir;
    }

    public static GameServer start(int port, String dir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        GameServer server = new GameServer(http, new File(dir));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && REQUIRED.containsKey(path)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                form.put("_path", path);
                posts.add(form);
                System.out.println("GameServer POST " + form);
                for (String field : REQUIRED.get(path)) {
                    if (!form.containsKey(field)) {
                        send(ex, 400, "{\"code\":1,\"msg\":\"missing " + field + "\"}", "application/json");
                        return;
                    }
                }
                send(ex, 200, "{\"code\":0}", "application/json");
            } else if ("GET".equals(ex.getRequestMethod()) && path.equals("/app/api/config1.php")) {
                sendFile(ex, new File(dir, "config1.json"), "application/json");
            } else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/") && !path.contains("..")) {
                sendFile(ex, new File(dir, path.substring(1)), "application/octet-stream");
            } else {
                send(ex, 404, "not found", "text/plain");
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "not found", "text/plain");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String dir = args.length > 1 ? args[1] : "stubs/server";
        GameServer server = start(port, dir);
        System.out.println("GameServer on http://127.0.0.1:" + server.port() + " serving " + new File(dir).getAbsolutePath());
    }
}
