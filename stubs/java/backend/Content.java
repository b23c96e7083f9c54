// Stand-in of the app's backend API (in-memory, for local runs and tests).
// This file: non-JSON content (downloads with byte ranges, HTML pages) and multipart upload parsing.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Content {
    static final int DOWNLOAD_SIZE = 262144;
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

    private Content() {}

    /** GET /download/NAME: deterministic bytes, with single-range support ("bytes=first-" or "bytes=first-last"). */
    static int download(HttpExchange ex, BackendServer.Req r) throws IOException {
        String name = r.path.substring("/download/".length());
        if (name.isEmpty()) return BackendServer.sendText(ex, 404, "Not found: " + r.path + "\n");
        if (!r.method.equals("GET")) return BackendServer.sendText(ex, 405, "Use GET\n");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0, to = DOWNLOAD_SIZE - 1, code = 200;
        String range = r.h("Range").replace(" ", "");
        if (range.toLowerCase(Locale.ROOT).startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6);
            int dash = spec.indexOf('-');
            try {
                if (dash < 0) throw new NumberFormatException(spec);
                String b = spec.substring(dash + 1);
                long first = Long.parseLong(spec.substring(0, dash));
                long last = b.isEmpty() ? DOWNLOAD_SIZE - 1 : Math.min(Long.parseLong(b), DOWNLOAD_SIZE - 1);
                if (first >= DOWNLOAD_SIZE || first > last) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + DOWNLOAD_SIZE);
                    return BackendServer.send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                }
                from = (int) first;
                to = (int) last;
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + DOWNLOAD_SIZE);
            } catch (NumberFormatException e) {
                // malformed Range header: ignored, the whole file is sent
            }
        }
        int seed = name.hashCode();
        byte[] body = new byte[to - from + 1];
        for (int i = from; i <= to; i++) body[i - from] = (byte) ((i * 31 + seed) & 0xff);
        return BackendServer.send(ex, code, "application/octet-stream", body);
    }

    /** /pages/agreement, /pages/home, /pages/problem: small HTML pages. */
    static int page(HttpExchange ex, BackendServer.Req r) throws IOException {
        String[] p = switch (r.path) {
            case "/pages/agreement" -> new String[] {"User Agreement", "By using this app you agree to use it lawfully."};
            case "/pages/home" -> new String[] {"Home", "Welcome to the app's home page."};
            case "/pages/problem" -> new String[] {"Help", "If you cannot connect, try another node or reinstall the app."};
            default -> null;
        };
        if (p == null) return BackendServer.sendText(ex, 404, "Not found: " + r.path + "\n");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + p[0] + "</title></head>\n"
                + "<body><h1>" + p[0] + "</h1>\n<p>" + p[1] + "</p></body></html>\n";
        return BackendServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Parses a multipart/form-data body; returns [{"name": filename, "size": bytes}] for each part named "files". */
    static List<Map<String, Object>> upload(BackendServer.Req r) {
        String type = r.h("Content-Type");
        Matcher m = BOUNDARY.matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) {
            throw new Api.Fail("Expected a multipart/form-data upload");
        }
        String delim = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
        String body = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte: indexes are byte offsets
        List<Map<String, Object>> files = new ArrayList<>();
        int pos = body.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (body.startsWith("--", start)) break; // closing delimiter
            int headersEnd = body.indexOf("\r\n\r\n", start);
            if (headersEnd < 0) break;
            int next = body.indexOf("\r\n" + delim, headersEnd + 4);
            if (next < 0) break;
            String headers = body.substring(start, headersEnd);
            if ("files".equals(attribute(headers, "name"))) {
                String filename = attribute(headers, "filename");
                files.add(Api.map("name", filename == null ? "" : filename, "size", next - (headersEnd + 4)));
            }
            pos = next + 2;
        }
        if (files.isEmpty()) throw new Api.Fail("No file uploaded");
        return files;
    }

    /** A Content-Disposition attribute, quoted or not (decoded as UTF-8), or null. */
    private static String attribute(String headers, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
        if (!m.find()) return null;
        String v = m.group(1) != null ? m.group(1) : m.group(2);
        return new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
