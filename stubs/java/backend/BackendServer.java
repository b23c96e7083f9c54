// Stand-in of the app's backend API (in-memory, for local runs and tests).
// This file: command line, TLS set-up, request parsing, routing and response helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private BackendServer() {}

    public static void main(String[] args) throws Exception {
        int port = 0;
        String keystore = null, storepass = "";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            int eq = a.startsWith("--") ? a.indexOf('=') : -1;
            String v = eq > 0 ? a.substring(eq + 1) : (i + 1 < args.length ? args[++i] : null);
            if (eq > 0) a = a.substring(0, eq);
            if (v == null) usage("missing value for " + a);
            try {
                switch (a) {
                    case "--port" -> port = Integer.parseInt(v);
                    case "--keystore" -> keystore = v;
                    case "--storepass" -> storepass = v;
                    default -> usage("unknown argument " + a);
                }
            } catch (NumberFormatException e) {
                usage("not a number for " + a + ": " + v);
            }
        }
        if (keystore == null) usage("--keystore is required");

        char[] pw = storepass.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        int bound = server.getAddress().getPort();
        Api api = new Api(bound);
        server.createContext("/", ex -> handle(ex, api, bound));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("LISTENING " + bound);
        Thread.currentThread().join(); // run until killed
    }

    private static void usage(String problem) {
        System.err.println("backend: " + problem);
        System.err.println("usage: BackendServer --keystore PATH [--storepass PW] [--port N]");
        System.exit(2);
    }

    /** Prints one line to stdout and flushes (tests read these lines). */
    static void log(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    private static void handle(HttpExchange ex, Api api, int port) {
        try {
            Req r = new Req(ex, port);
            int code = route(ex, r, api);
            log("REQ " + r.method + " " + r.path + " " + code);
        } catch (Throwable t) {
            log("ERROR " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + t);
            try {
                sendText(ex, 500, "Internal error\n");
            } catch (Throwable ignored) {
                // headers may already be sent
            }
        } finally {
            ex.close();
        }
    }

    private static int route(HttpExchange ex, Req r, Api api) throws IOException {
        if (r.path.startsWith("/download/")) return Content.download(ex, r);
        if (r.path.startsWith("/pages/")) return Content.page(ex, r);
        if (!Api.PATHS.contains(r.path)) return sendText(ex, 404, "Not found: " + r.path + "\n");
        if (!r.method.equals("GET") && !r.method.equals("POST")) return sendText(ex, 405, "Use GET or POST\n");
        Api.Answer a = api.handle(r);
        ex.getResponseHeaders().set("Set-Cookie", "sid=" + a.sid() + "; Path=/");
        return send(ex, 200, "application/json; charset=utf-8", a.json().getBytes(StandardCharsets.UTF_8));
    }

    static int sendText(HttpExchange ex, int code, String text) throws IOException {
        return send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a complete answer. */
    static int send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        return code;
    }

    /** One parsed request: params from query string and form body, headers, session id, client address. */
    static final class Req {
        final String method, path, ip, host;
        final Headers headers;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();
        String sid;

        Req(HttpExchange ex, int port) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getPath();
            if (p == null || p.isEmpty()) p = "/";
            while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p;
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            if (h("Content-Type").toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            ip = ex.getRemoteAddress().getAddress().getHostAddress();
            host = h("Host").isEmpty() ? "127.0.0.1:" + port : h("Host");
            List<String> cookies = headers.get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        c = c.trim();
                        if (sid == null && c.startsWith("sid=") && c.length() > 4) sid = c.substring(4);
                    }
                }
            }
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s; // malformed %-escape: keep the raw text
            }
        }

        /** Header value, trimmed, or "" when absent. */
        String h(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** Parameter value, or "" when absent. */
        String p(String name) {
            return params.getOrDefault(name, "");
        }

        /** Host header without the port (brackets of an IPv6 literal removed). */
        String hostName() {
            if (host.startsWith("[")) {
                int end = host.indexOf(']');
                return end > 0 ? host.substring(1, end) : host.substring(1);
            }
            int colon = host.lastIndexOf(':');
            return colon >= 0 ? host.substring(0, colon) : host;
        }
    }
}
