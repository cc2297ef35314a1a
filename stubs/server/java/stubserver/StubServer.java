// Stand-in for the app's web server: answers the app's HTTPS calls on 127.0.0.1 from in-memory state seeded by data.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all the app's hosts (the host name is ignored). A request is routed by, in order:
 * "<path>?task=<task>" (e.g. "lpri/index.php?task=downloadpdf.generateAppPDF"), then "<task>"
 * (e.g. "userfunctions.androidloginNumber"), then "<path>" (e.g. "qa/questions.php"), then a file under
 * images/.
 * Every handler runs while holding the Store's lock, so handlers need no locking of their own.
 */
public final class StubServer {

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** Route table; each area file adds its routes in its register method. */
    public static final Map<String, Handler> routes = new ConcurrentHashMap<>();

    static {
        Accounts.register(routes);
        Schools.register(routes);
        Notifications.register(routes);
        Payments.register(routes);
        ContentRoutes.register(routes);
        QaRoutes.register(routes);
        DownloadRoutes.register(routes);
    }

    /** A parsed request: path without the leading slash, query and form parameters (URL-decoded). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Store store;

        Request(String method, String path, Map<String, String> query, Map<String, String> form, Store store) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.store = store;
        }

        /** A form field, else a query parameter, else "". Values are trimmed. */
        public String get(String name) {
            String v = form.containsKey(name) ? form.get(name) : query.get(name);
            return v == null ? "" : v.trim();
        }

        public boolean has(String name) {
            return form.containsKey(name) || query.containsKey(name);
        }
    }

    /** A reply: JSON, or bytes with their content type. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            // JsonElement.toString keeps members whose value is JSON null.
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Builds a JSON object from name/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    public static JsonObject json(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String k = (String) pairs[i];
            Object v = pairs[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    /** {"error":true,"message":...} */
    public static Reply error(String message) {
        return Reply.json(json("error", true, "message", message));
    }

    /** {"error":false,"message":...} plus the given pairs. */
    public static Reply ok(String message, Object... pairs) {
        JsonObject o = json(pairs);
        JsonObject r = json("error", false, "message", message);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) r.add(e.getKey(), e.getValue());
        return Reply.json(r);
    }

    private static StubServer running;

    private final HttpsServer server;
    private final ExecutorService executor;
    public volatile Store store;

    private StubServer(HttpsServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts once in this JVM on port 443, where the app's host names lead; later calls return it. */
    public static synchronized StubServer ensureStarted() {
        try {
            if (running == null) running = start(443);
            return running;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seeds the running server afresh from data.json. */
    public static synchronized void reset() {
        try {
            running.store = Store.load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on the address in stubserver.address (127.0.0.1 by default) with fresh state from data.json (port 0 picks a free port). */
    public static StubServer start(int port) throws Exception {
        String ksPath = System.getProperty("stubserver.keystore", "target/stub-keystore.p12");
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ksPath)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        Store store = Store.load();
        HttpsServer http = HttpsServer.create(new InetSocketAddress(System.getProperty("stubserver.address", "127.0.0.1"), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        StubServer s = new StubServer(http, executor, store);
        http.createContext("/", s::serve);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] raw = ex.getRequestBody().readAllBytes();
            Map<String, String> form = (type == null || type.contains("x-www-form-urlencoded"))
                    ? parse(new String(raw, StandardCharsets.UTF_8)) : new HashMap<>();
            String task = query.get("task");
            Handler h = task == null ? null : routes.get(path + "?task=" + task);
            if (h == null && task != null) h = routes.get(task);
            if (h == null) h = routes.get(path);
            if (h == null && path.startsWith("images/")) h = StubServer::image;
            Reply reply = Reply.notFound();
            Store store = this.store;
            if (h == null) {
                System.err.println("Stand-in server: no route for " + ex.getRequestMethod() + " " + ex.getRequestURI());
            } else {
                synchronized (store) {
                    reply = h.handle(new Request(ex.getRequestMethod(), path, query, form, store));
                }
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    /** A picture under images/ beside data.json (placeholder art), else 404. */
    private static Reply image(Request req) throws Exception {
        Path file = Store.dataFile().resolveSibling(req.path);
        return Files.isRegularFile(file) ? Reply.bytes("image/png", Files.readAllBytes(file)) : Reply.notFound();
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Stand-in server listening on https://127.0.0.1:" + s.port() + "/");
    }
}
