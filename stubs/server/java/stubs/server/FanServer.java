package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The replacement for the app's backend, its CDN and the streamhub API: one loopback HTTP server.
 * Requests arrive as http://127.0.0.1:port/host/path?query (the host's URL routing puts the original
 * host first), so routes are chosen by host and path. Every answer is computed from the catalog
 * (stubs/server/catalog.json) and the request; users and what they do are kept in memory.
 */
public final class FanServer {

    /** A request: the original host and path, the query, the JSON body and the identity headers. */
    static final class Req {
        String method;
        String host;
        String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        JsonElement body = JsonNull.INSTANCE;
        String deviceToken;
        String userToken;

        String q(String name, String def) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? def : v.get(0);
        }

        List<String> qs(String name) {
            List<String> v = query.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        JsonObject json() {
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        int param(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new HttpError(404, "Not found: " + params.get(name));
            }
        }
    }

    /** A non-JSON answer (images). */
    static final class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An error answer: status plus a JSON body {status_code, status_message, errors}. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        HttpError(int status, String message) {
            this(status, message, null);
        }

        HttpError(int status, String message, JsonObject errors) {
            super(message);
            this.status = status;
            this.body = J.o("status_code", status, "status_message", message, "errors", errors);
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String service;
        final String[] pattern;
        final Handler handler;

        Route(String method, String service, String pattern, Handler handler) {
            this.method = method;
            this.service = service;
            this.pattern = pattern.substring(1).split("/");
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger inFlight = new AtomicInteger();
    private final AtomicLong lastDone = new AtomicLong(System.nanoTime());
    private final Catalog catalog;
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService executor;

    /** Loads the catalog from dir (the folder holding catalog.json and images/). */
    public FanServer(File dir) throws IOException {
        catalog = new Catalog(dir, System.currentTimeMillis());
        new Routes(this, catalog, store).register();
    }

    void route(String method, String service, String pattern, Handler handler) {
        routes.add(new Route(method, service, pattern, handler));
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "fan-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The requests answered so far, as "METHOD host/path?query -> status". */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** Requests being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** Milliseconds since the last answer was sent. */
    public long quietMillis() {
        return (System.nanoTime() - lastDone.get()) / 1000000L;
    }

    /**
     * Publishes a new value of one device-configuration field (e.g. "lastvalidappversion"), as the
     * backend's operators would; returns the value it replaces.
     */
    public String setConfig(String key, String value) {
        synchronized (store) {
            com.google.gson.JsonElement old = catalog.config().get(key);
            catalog.config().addProperty(key, value);
            return old == null || old.isJsonNull() ? null : old.getAsString();
        }
    }

    /** The folder of catalog.json and images/. */
    public File dir() {
        return catalog.dir;
    }

    private void exchange(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        int status = 500;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = parse(ex);
            Object answer;
            try {
                synchronized (store) {
                    answer = dispatch(r);
                }
                status = 200;
            } catch (HttpError e) {
                status = e.status;
                answer = e.body;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer = J.o("status_code", 500, "status_message", String.valueOf(e));
            }
            byte[] bytes;
            if (answer instanceof Raw) {
                bytes = ((Raw) answer).bytes;
                ex.getResponseHeaders().set("Content-Type", ((Raw) answer).contentType);
                ex.getResponseHeaders().set("Cache-Control", "max-age=86400");
            } else {
                bytes = J.GSON.toJson(J.tree(answer)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.getResponseHeaders().set("Cache-Control", "no-cache");
            }
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            log.add(line.substring(0, line.indexOf(' ') + 1) + line.substring(line.indexOf(' ') + 2) + " -> " + status);
            lastDone.set(System.nanoTime());
            inFlight.decrementAndGet();
            ex.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        r.host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        r.path = slash < 0 ? "/" : path.substring(slash);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
        r.deviceToken = ex.getRequestHeaders().getFirst("device_token");
        r.userToken = ex.getRequestHeaders().getFirst("user_token");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString("UTF-8").trim();
        if (!body.isEmpty()) {
            try {
                r.body = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                r.body = JsonNull.INSTANCE;
                r.method = "BAD";
            }
        }
        return r;
    }

    /** The service of a host, or null; the service's path prefix is removed from the request's path. */
    private String service(Req r) {
        String service;
        String prefix = "";
        if (r.host.equals(catalog.imageHost)) {
            service = "img";
        } else if (r.host.startsWith("api-android.") || r.host.startsWith("serv-api-dev.")) {
            service = "api";
            prefix = "/3.1";
        } else if (r.host.startsWith("api.streamhub.") || r.host.startsWith("api-dev.streamhub.")) {
            service = "fan";
            prefix = "/1.0";
        } else if (r.host.equals("cdn.example")) {
            service = "cdn";
        } else if (r.host.equals("static.example")) {
            service = "static";
        } else if (r.host.equals("s3.amazonaws.com")) {
            service = "s3";
            prefix = "/content-cdn.example";
        } else {
            return null;
        }
        if (r.path.startsWith(prefix + "/")) {
            r.path = r.path.substring(prefix.length());
        }
        return service;
    }

    private Object dispatch(Req r) {
        if (r.method.equals("BAD")) {
            throw new HttpError(400, "The request body is not JSON");
        }
        String service = service(r);
        boolean pathKnown = false;
        String[] segments = r.path.substring(1).split("/");
        for (Route route : routes) {
            r.params.clear();
            if (route.service.equals(service) && match(route.pattern, 0, segments, 0, r.params)) {
                pathKnown = true;
                if (route.method.equals(r.method)) {
                    return route.handler.handle(r);
                }
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, "No route for " + r.method + " " + r.host + r.path);
    }

    /** Matches path segments: "{x}" takes one segment, "{x*}" one or more (e.g. a type "tv/series"). */
    private static boolean match(String[] pattern, int p, String[] path, int s, Map<String, String> params) {
        if (p == pattern.length) {
            return s == path.length;
        }
        if (s == path.length) {
            return false;
        }
        String part = pattern[p];
        if (part.startsWith("{") && part.endsWith("*}")) {
            String name = part.substring(1, part.length() - 2);
            for (int end = path.length; end > s; end--) {
                if (match(pattern, p + 1, path, end, params)) {
                    params.put(name, String.join("/", java.util.Arrays.copyOfRange(path, s, end)));
                    return true;
                }
            }
            return false;
        }
        if (part.startsWith("{")) {
            if (match(pattern, p + 1, path, s + 1, params)) {
                params.put(part.substring(1, part.length() - 1), path[s]);
                return true;
            }
            return false;
        }
        return part.equals(path[s]) && match(pattern, p + 1, path, s + 1, params);
    }

    /** Runs the server alone: java stubs.server.FanServer [dir] [port]. */
    public static void main(String[] args) throws Exception {
        FanServer server = new FanServer(new File(args.length > 0 ? args[0] : "stubs/server"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("FanServer on http://127.0.0.1:" + port + "/<host><path>");
        Thread.currentThread().join();
    }
}
