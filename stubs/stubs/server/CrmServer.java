/*
 * Stand-in for the vendor's CRM server (danmaku submit and the content.lua report), which is
 * outside and can't be had here. It adds its paths to the shared VendorServer: POST /danmaku/submit
 * reads the multipart form, checks that it is complete and keeps each scrawl image, served back at
 * GET /danmaku/image/<n>; GET /lua/content.lua records the report's query.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class CrmServer {
    /** Each accepted or refused submit's text fields, in arrival order. */
    public static final List<Map<String, String>> submits =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The scrawl images kept, by number; image n is served at /danmaku/image/n. */
    public static final List<byte[]> images = Collections.synchronizedList(new ArrayList<byte[]>());
    /** The query of each content.lua report, in arrival order. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private CrmServer() {
    }

    public static void start() throws IOException {
        VendorServer.handle("/danmaku/submit", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                submit(exchange);
            }
        });
        VendorServer.handle("/danmaku/image/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int n = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                if (n < images.size()) {
                    VendorServer.reply(exchange, 200, "image/png", images.get(n));
                } else {
                    VendorServer.reply(exchange, 404, "text/plain", new byte[0]);
                }
            }
        });
        VendorServer.handle("/lua/content.lua", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reports.add(exchange.getRequestURI().getRawQuery());
                VendorServer.reply(exchange, 200, "text/plain", new byte[0]);
            }
        });
    }

    private static void submit(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = contentType.indexOf("boundary=");
        Map<String, String> fields = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        if (b >= 0) {
            parse(VendorServer.readBody(exchange), contentType.substring(b + 9).trim(), fields, files);
        }
        submits.add(fields);
        JSONObject data = new JSONObject();
        String missing = missingField(fields, files);
        try {
            if (missing != null) {
                data.put("errno", 1).put("errmsg", "missing " + missing);
            } else {
                data.put("errno", 0);
                if ("2".equals(fields.get("type"))) {
                    data.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                            + "/danmaku/image/" + images.size());
                    images.add(files.get("graffiti"));
                }
            }
            byte[] body = new JSONObject().put("errno", 0).put("data", data).toString()
                    .getBytes(StandardCharsets.UTF_8);
            VendorServer.reply(exchange, 200, "application/json", body);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** The first field that a complete request of its type lacks, or null. */
    private static String missingField(Map<String, String> fields, Map<String, byte[]> files) {
        for (String name : new String[] {"channel", "player", "aid", "registerId", "type"}) {
            if (isEmpty(fields.get(name))) {
                return name;
            }
        }
        String type = fields.get("type");
        String[] needed = "1".equals(type) ? new String[] {"words", "x", "y"}
                : "3".equals(type) ? new String[] {"propnum"} : new String[0];
        for (String name : needed) {
            if (isEmpty(fields.get(name))) {
                return name;
            }
        }
        if ("2".equals(type)) {
            byte[] image = files.get("graffiti");
            return image == null || image.length == 0 ? "graffiti" : null;
        }
        return needed.length == 0 ? "type" : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Splits a multipart body at its boundary; parts end with LF or CRLF. */
    private static void parse(byte[] body, String boundary, Map<String, String> fields,
            Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start = skipLineEnd(body, start);
            int headerEnd = start;
            while (headerEnd < next && !(body[headerEnd] == '\n' && (body[headerEnd + 1] == '\n'
                    || body[headerEnd + 1] == '\r' && body[headerEnd + 2] == '\n'))) {
                headerEnd++;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = skipLineEnd(body, headerEnd + 1);
            int contentEnd = next;
            if (contentEnd > contentStart && body[contentEnd - 1] == '\n') {
                contentEnd--;
                if (contentEnd > contentStart && body[contentEnd - 1] == '\r') {
                    contentEnd--;
                }
            }
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (headers.contains("filename=")) {
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int skipLineEnd(byte[] body, int i) {
        if (i < body.length && body[i] == '\r') {
            i++;
        }
        return i < body.length && body[i] == '\n' ? i + 1 : i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
