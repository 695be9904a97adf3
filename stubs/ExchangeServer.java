// Stand-in for the exchange's REST API (the server behind BinanceService), written for this
// project from the app's calls. It reads its API key pair, prices and orders from a data file on
// every request, so a run can change an order while the app runs, and checks the API-key header,
// the HMAC-SHA256 signature and the timestamp of signed requests. JDK only.
// Start: java stubs/ExchangeServer.java [port] [data file]   (defaults 8081, stubs/exchange-data.txt)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class ExchangeServer {
    private static Path dataFile;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        dataFile = Path.of(args.length > 1 ? args[1] : "stubs/exchange-data.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ExchangeServer::handle);
        server.start();
        System.out.println("Exchange stand-in on http://localhost:" + port + " reading " + dataFile);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        System.out.println(ex.getRequestMethod() + " " + path + "?" + rawQuery);
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Map<String, String> keys = new LinkedHashMap<>();
        Map<String, String> prices = new LinkedHashMap<>();
        Map<String, String[]> orders = new LinkedHashMap<>();
        for (String line : Files.readAllLines(dataFile)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("key") && f.length == 3) {
                keys.put(f[1], f[2]);
            } else if (f[0].equals("price") && f.length == 3) {
                prices.put(f[1], f[2]);
            } else if (f[0].equals("order") && f.length == 10) {
                orders.put(f[1], f);
            }
        }

        if (path.equals("/api/v1/time")) {
            send(ex, 200, "{\"serverTime\":" + System.currentTimeMillis() + "}");
            return;
        }
        // A request without a symbol gets the -1121 error in this stub, whereas the exchange's
        // ticker price endpoint returns the prices of all symbols in that case.
        if (path.equals("/api/v3/ticker/price")) {
            String symbol = query.get("symbol");
            if (prices.containsKey(symbol)) {
                send(ex, 200, "{\"symbol\":\"" + symbol + "\",\"price\":\"" + prices.get(symbol) + "\"}");
            } else {
                send(ex, 400, error(-1121, "Invalid symbol."));
            }
            return;
        }
        // This stub answers any HTTP method on /api/v3/order as an order lookup. On the exchange,
        // POST on this path places an order and DELETE cancels one.
        if (!path.equals("/api/v3/openOrders") && !path.equals("/api/v3/order")) {
            send(ex, 404, error(-1000, "Unknown path " + path));
            return;
        }

        // Signed endpoints
        String secret = keys.get(ex.getRequestHeaders().getFirst("X-MBX-APIKEY"));
        if (secret == null) {
            send(ex, 401, error(-2015, "Invalid API-key, IP, or permissions for action."));
            return;
        }
        int at = rawQuery.indexOf("signature=");
        String signed = at > 0 ? rawQuery.substring(0, at - 1) : rawQuery;
        if (at < 0 || !hmacSha256(secret, signed).equals(query.get("signature"))) {
            send(ex, 400, error(-1022, "Signature for this request is not valid."));
            return;
        }
        long now = System.currentTimeMillis();
        long timestamp;
        long recvWindow;
        try {
            timestamp = Long.parseLong(query.get("timestamp"));
            recvWindow = Long.parseLong(query.getOrDefault("recvWindow", "5000"));
        } catch (NumberFormatException e) {
            send(ex, 400, error(-1102, "Mandatory parameter 'timestamp' was not sent, was empty/null, or malformed."));
            return;
        }
        if (timestamp > now + 1000 || now - timestamp > recvWindow) {
            send(ex, 400, error(-1021, "Timestamp for this request is outside of the recvWindow."));
            return;
        }
        if (path.equals("/api/v3/openOrders")) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (String[] order : orders.values()) {
                boolean open = order[5].equals("NEW") || order[5].equals("PARTIALLY_FILLED");
                if (open && (!query.containsKey("symbol") || order[2].equals(query.get("symbol")))) {
                    out.add(orderJson(order));
                }
            }
            send(ex, 200, out.toString());
        } else {
            String[] order = orders.get(query.get("orderId"));
            if (order != null && order[2].equals(query.get("symbol"))) {
                send(ex, 200, orderJson(order));
            } else {
                send(ex, 400, error(-2013, "Order does not exist."));
            }
        }
    }

    /** A data line: order orderId symbol side type status price origQty executedQty clientOrderId */
    private static String orderJson(String[] f) {
        return "{\"symbol\":\"" + f[2] + "\",\"orderId\":" + f[1] + ",\"clientOrderId\":\"" + f[9]
                + "\",\"price\":\"" + f[6] + "\",\"origQty\":\"" + f[7] + "\",\"executedQty\":\"" + f[8]
                + "\",\"status\":\"" + f[5] + "\",\"type\":\"" + f[4] + "\",\"side\":\"" + f[3] + "\"}";
    }

    private static String error(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    private static String hmacSha256(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
