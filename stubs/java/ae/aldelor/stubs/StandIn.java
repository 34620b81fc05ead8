// The local stand-in server. It stands in for every outside service the app calls, on one loopback port:
//   open.er-api.com and latest.currency-api.pages.dev (currency rates, see Rates),
//   translate.googleapis.com and api.mymemory.translated.net (translation, see Translator),
//   vendor.example (the licence server, see LicenceServer; it always refuses),
//   generativelanguage.googleapis.com (Gemini, see Gemini).
// start() binds a free loopback port and sets the system properties the services read their base
// addresses from; main() runs it on its own (port as the first argument, 0 or none for a free one).
package ae.aldelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandIn {

    /** The settings (system properties) that hold the services' base addresses. */
    public static final String[] PROPERTIES = {
        "aldelor.rates.url", "aldelor.rates.fallback.url",
        "aldelor.translate.url", "aldelor.translate.fallback.url",
        "aldelor.licence.url", "aldelor.gemini.url",
    };

    private static StandIn running;

    private final HttpServer server;
    private final Rates rates = new Rates();
    private final Translator translator = new Translator();
    private final LicenceServer licence = new LicenceServer();
    private final Gemini gemini = new Gemini();
    /** Requests answered, path and query, newest last (tests read it). */
    public final java.util.List<String> log = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    private StandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The running stand-in (started once), with every service pointed at it. */
    public static synchronized StandIn start() {
        if (running == null) {
            try {
                running = new StandIn(0);
            } catch (IOException e) {
                throw new IllegalStateException("the stand-in server did not start", e);
            }
        }
        pointServicesAt(running.base());
        return running;
    }

    /** Stops the stand-in; the services keep pointing at its now closed port. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Points every service at [base] (e.g. "http://127.0.0.1:8080"). */
    public static void pointServicesAt(String base) {
        for (String p : PROPERTIES) System.setProperty(p, base);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        try {
            StandIn s = new StandIn(port);
            System.out.println("stand-in server at " + s.base());
            for (String p : PROPERTIES) System.out.println("  -D" + p + "=" + s.base());
        } catch (IOException e) {
            System.err.println("the stand-in server did not start: " + e);
            System.exit(1);
        }
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            log.add(path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery()));
            Reply r;
            if (path.startsWith("/v6/latest/")) r = rates.openErApi(path.substring("/v6/latest/".length()));
            else if (path.startsWith("/v1/currencies/")) r = rates.currencyApi(path.substring("/v1/currencies/".length()));
            else if (path.equals("/translate_a/single")) r = translator.google(query);
            else if (path.equals("/get")) r = translator.myMemory(query);
            else if (path.startsWith("/api/licence/")) r = licence.answer(ex.getRequestMethod(), path, body(ex));
            else if (path.startsWith("/v1beta/models/")) r = gemini.generate(ex.getRequestMethod(), path, key(ex, query), body(ex));
            else if (path.equals("/$discovery/rest") || path.equals("/%24discovery/rest")) r = gemini.discovery(query);
            else r = new Reply(404, "{\"error\":\"no such path: " + path.replace("\"", "") + "\"}");
            send(ex, r);
        } catch (RuntimeException e) {
            send(ex, new Reply(500, "{\"error\":" + Json.quote(String.valueOf(e)) + "}"));
        } finally {
            ex.close();
        }
    }

    private static String key(HttpExchange ex, Map<String, String> query) {
        String k = ex.getRequestHeaders().getFirst("x-goog-api-key");
        if (k == null) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) k = auth.substring(7);
        }
        return k != null ? k : query.get("key");
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, Reply r) throws IOException {
        byte[] bytes = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One answer: status, JSON body. */
    static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body) {
            this(status, body, "application/json; charset=utf-8");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }
}
