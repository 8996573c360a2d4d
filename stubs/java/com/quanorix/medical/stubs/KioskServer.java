// Stand-in for the vendor's kiosk API and content servers: answers from files in stubs/data, on 127.0.0.1 only.
package com.quanorix.medical.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reached through the JVM proxy settings, so requests usually come in proxy form
 * ("GET http://content.example/Resources/x"); getPath() of such a URI is still the path.
 * The code check always refuses and nothing is ever reported as bought.
 */
public final class KioskServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final Path data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private KioskServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "kiosk-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts on an ephemeral port of 127.0.0.1 and points http.proxyHost/http.proxyPort at it. */
    public static KioskServer start() {
        try {
            KioskServer s = new KioskServer(Paths.get(System.getProperty("kiosk.stub.data", "stubs/data")).toAbsolutePath().normalize());
            s.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server; the proxy properties are left as they are. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request's raw path and query, in the order received. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
            Map<String, String> q = query(uri.getRawQuery());
            switch (path) {
                case "/api/data":
                    json(ex, file("api", "data_" + number(q.get("app_id")) + ".json"), "[]");
                    break;
                case "/api/colors":
                    json(ex, file("api", "colors_" + number(q.get("app_id")) + ".json"), "{}");
                    break;
                case "/api/leaflets":
                    json(ex, file("api", "leaflets.json"), "[]");
                    break;
                case "/api/code":
                    send(ex, 200, "application/json; charset=utf-8",
                            "{\"status\":-1,\"msg\":\"Invalid code\",\"validDueDate\":\"\"}".getBytes(StandardCharsets.UTF_8));
                    break;
                case "/api/purchase":
                case "/api/log":
                    send(ex, 200, "application/json; charset=utf-8", "{\"status\":0}".getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    resource(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private void resource(HttpExchange ex, String path) throws IOException {
        Path root = data.resolve("Resources");
        Path f = path.startsWith("/Resources/") ? root.resolve(path.substring("/Resources/".length())).normalize() : null;
        if (f == null || !f.startsWith(root) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("pdf") ? "application/pdf" : ext.equals("jpg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                : ext.equals("mp4") ? "video/mp4" : ext.equals("mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    private Path file(String dir, String name) {
        return data.resolve(dir).resolve(name);
    }

    private static void json(HttpExchange ex, Path f, String absent) throws IOException {
        byte[] body = Files.isRegularFile(f) ? Files.readAllBytes(f) : absent.getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Digits only, so a query value never names a file outside api/. */
    private static String number(String s) {
        return s != null && s.matches("\\d{1,9}") ? s : "none";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }
}
