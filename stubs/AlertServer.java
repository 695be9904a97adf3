// Stand-in for the app's alert service (the server behind AlertService), written for this project
// from the app's calls: it keeps registrations and price configs per push token, in memory.
// JDK only. Start: java stubs/AlertServer.java [port]   (default 8080, loopback)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlertServer {
    private static final String BASE = "/api/v1/binanceservice/";
    private static final String[] CONFIG_FIELDS = {"symbol", "low_price", "high_price",
            "low_price_message", "high_price_message", "time_interval", "show_decimal"};

    /** token -> its token_id */
    private static final Map<String, Integer> tokenIds = new LinkedHashMap<>();
    /** token -> symbol -> config */
    private static final Map<String, Map<String, Map<String, Object>>> configs = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", AlertServer::handle);
        server.start();
        System.out.println("Alert service stand-in on http://localhost:" + port + "/");
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        if (!path.startsWith(BASE) || path.indexOf('/', BASE.length()) < 0) {
            send(ex, 404, "{\"message\":\"Not found\"}");
            return;
        }
        String action = path.substring(BASE.length(), path.indexOf('/', BASE.length()));
        String token = path.substring(path.indexOf('/', BASE.length()) + 1);
        boolean registered = tokenIds.containsKey(token);
        boolean post = ex.getRequestMethod().equals("POST");
        if (post && action.equals("register")) {
            if (registered) {
                send(ex, 200, result("TOKEN_EXISTS"));
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            tokenIds.put(token, tokenIds.size() + 1);
            configs.put(token, new LinkedHashMap<>());
            System.out.println("registered " + token + " for " + query.get("username") + " on " + query.get("device_name"));
            send(ex, 200, result("OK"));
        } else if (post && action.equals("unregister")) {
            if (registered) {
                tokenIds.remove(token);
                configs.remove(token);
            }
            send(ex, 200, result(registered ? "OK" : "TOKEN_NOT_FOUND"));
        } else if (!post && action.equals("check-register")) {
            send(ex, 200, result(registered ? "OK" : "TOKEN_NOT_FOUND"));
        } else if (!registered && (action.equals("get-configs") || action.startsWith("update-config"))) {
            send(ex, 404, "{\"message\":\"This device is not registered\"}");
        } else if (!post && action.equals("get-configs")) {
            StringBuilder out = new StringBuilder("[");
            for (Map<String, Object> config : configs.get(token).values()) {
                out.append(out.length() > 1 ? "," : "").append("{\"token_id\":").append(tokenIds.get(token));
                for (String field : CONFIG_FIELDS) {
                    out.append(",\"").append(field).append("\":").append(toJson(config.get(field)));
                }
                out.append("}");
            }
            send(ex, 200, out.append("]").toString());
        } else if (post && (action.equals("update-configs") || action.equals("update-config"))) {
            Object parsed;
            try {
                parsed = new Json(body).value();
            } catch (RuntimeException e) {
                send(ex, 400, "{\"message\":\"Bad JSON: " + e.getMessage() + "\"}");
                return;
            }
            List<?> list = parsed instanceof List ? (List<?>) parsed : List.of(parsed);
            for (Object item : list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> config = (Map<String, Object>) item;
                configs.get(token).put((String) config.get("symbol"), config);
            }
            send(ex, 200, result("OK"));
        } else {
            send(ex, 404, "{\"message\":\"Not found\"}");
        }
    }

    private static String result(String code) {
        return "{\"code\":\"" + code + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String toJson(Object value) {
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return Long.toString(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small JSON reader: objects become maps, arrays lists, numbers doubles. */
    private static class Json {
        private final String text;
        private int pos;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skip();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                while (!next('}')) {
                    skip();
                    String key = string();
                    expect(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("unexpected '" + c + "' at " + pos);
            }
            return Double.valueOf(text.substring(start, pos));
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c = text.charAt(pos++); c != '"'; c = text.charAt(pos++)) {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else if ("nrtbf".indexOf(c) >= 0) {
                        c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private boolean next(char c) {
            skip();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!next(c)) {
                throw new IllegalArgumentException("expected '" + c + "' at " + pos);
            }
        }

        private void skip() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
