/*
 * Stand-in for the SDK's ad backend, which is an outside service and is not part of this
 * project. A plain local HTTP server (JDK com.sun.net.httpserver) on the loopback address and a
 * free port.
 * Point the SDK at it with the JVM system property tormera.backend.origin set to origin(); every
 * request the SDK sends then goes here whatever host its URL names.
 *
 * It serves:
 *   /api/v1/manifest/                the manifest from stubs/data/manifest.json ({{origin}} in it
 *                                    becomes this server's origin)
 *   /api/v1/server-timestamp/        {"server_timestamp": <this machine's clock, epoch ms>}
 *   /api/v1/analytics/               analytics batch uploads: recorded, answered {"status":"ok"}
 *   /api/v1/analytics/priority/      priority analytics uploads: recorded, answered {"status":"ok"}
 *   /postback/...                    ad tracker postbacks: recorded, answered 200
 *   /assets/<file>                   ad assets and icons from stubs/data/assets/
 * Every request is kept in memory (requests(), or the per-endpoint lists) for inspection.
 * answer(path, status, body, times) makes the next requests to a path get another answer, e.g. an
 * error status.
 */
package io.tormera.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public final class StubAdServer implements AutoCloseable {

    public static final String MANIFEST_PATH = "/api/v1/manifest/";
    public static final String SERVER_TIMESTAMP_PATH = "/api/v1/server-timestamp/";
    public static final String ANALYTICS_PATH = "/api/v1/analytics/";
    public static final String PRIORITY_ANALYTICS_PATH = "/api/v1/analytics/priority/";
    public static final String POSTBACK_PREFIX = "/postback/";
    public static final String ASSETS_PREFIX = "/assets/";

    /** One request as received: method, path, query (null when none), headers and body text. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a header, any case; null when absent. */
        public String header(String name) {
            List<String> values = headers.get(name.toLowerCase());
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer server;
    private final Path dataDir;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Answer> answers = new ConcurrentHashMap<>();

    private static final class Answer {
        final int status;
        final String body;
        final AtomicInteger times;

        Answer(int status, String body, int times) {
            this.status = status;
            this.body = body;
            this.times = new AtomicInteger(times);
        }
    }

    private StubAdServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the loopback address and a free port, serving the data in stubs/data. */
    public static StubAdServer start() throws IOException {
        return start(Paths.get("stubs", "data"));
    }

    /** Starts a server on the loopback address and a free port, serving manifest.json and assets/ of dataDir. */
    public static StubAdServer start(Path dataDir) throws IOException {
        return new StubAdServer(dataDir);
    }

    /** Scheme, host and port of this server, e.g. http://<loopback address>:41234. */
    public String origin() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<Request> manifestRequests() {
        return withPath(MANIFEST_PATH);
    }

    public List<Request> analyticsUploads() {
        return withPath(ANALYTICS_PATH);
    }

    public List<Request> priorityUploads() {
        return withPath(PRIORITY_ANALYTICS_PATH);
    }

    public List<Request> postbacks() {
        return requests().stream().filter(r -> r.path.startsWith(POSTBACK_PREFIX)).collect(Collectors.toList());
    }

    /** The next times requests to path (exact) are answered with status and body instead. */
    public void answer(String path, int status, String body, int times) {
        answers.put(path, new Answer(status, body, times));
    }

    private List<Request> withPath(String path) {
        return requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> headers = new TreeMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), values));
        byte[] raw = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
            raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                headers, new String(raw, StandardCharsets.UTF_8));
        requests.add(request);
        System.out.println("[stub ad server] " + request);

        Answer answer = answers.get(path);
        if (answer != null && answer.times.getAndDecrement() > 0) {
            respond(exchange, answer.status, "text/plain", answer.body.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(MANIFEST_PATH)) {
            String manifest = new String(Files.readAllBytes(dataDir.resolve("manifest.json")), StandardCharsets.UTF_8)
                    .replace("{{origin}}", origin());
            respond(exchange, 200, "application/json", manifest.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(SERVER_TIMESTAMP_PATH)) {
            respond(exchange, 200, "application/json",
                    ("{\"server_timestamp\": " + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(ANALYTICS_PATH) || path.equals(PRIORITY_ANALYTICS_PATH)) {
            respond(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(POSTBACK_PREFIX)) {
            respond(exchange, 200, "text/plain", new byte[0]);
        } else if (path.startsWith(ASSETS_PREFIX)) {
            Path assets = dataDir.resolve("assets").normalize();
            Path file = assets.resolve(path.substring(ASSETS_PREFIX.length())).normalize();
            if (file.startsWith(assets) && Files.isRegularFile(file)) {
                respond(exchange, 200, contentType(file), Files.readAllBytes(file));
            } else {
                respond(exchange, 404, "text/plain", new byte[0]);
            }
        } else {
            respond(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Runs the server until the process is stopped and prints its origin, e.g. for
     * -Dtormera.backend.origin=&lt;origin&gt;. Optional argument: the data directory.
     */
    public static void main(String[] args) throws Exception {
        StubAdServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println(server.origin());
        Thread.currentThread().join();
    }
}
