/*
 * Stand-in for the vendor's pay backend (outside: its user check and its billing), two paths on
 * the shared VendorServer, both form POSTs answered with JSON:
 * - /pay/user/verify (token, userId, deviceId): accepted when the account stand-in issued that
 *   login (AccountServer.accountOf), with the account name and a new session; refused (403) else.
 * - /pay/order (userId, subject, productId, amount, extraData, extParam, createTime, roleId,
 *   zoneId): a new order id and the pay data that the Alipay and WeChat stand-ins are handed.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayServer {
    /** Each order made, by its order id: the fields of its request. */
    public static final Map<String, Map<String, String>> orders =
            new ConcurrentHashMap<String, Map<String, String>>();
    private static final AtomicInteger lastOrder = new AtomicInteger(1000);

    private PayServer() {
    }

    public static void start() throws IOException {
        VendorServer.handle("/pay/user/verify", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String account = AccountServer.accountOf(form.get("token"), form.get("userId"));
                String reply = account == null ? "{\"valid\":false}"
                        : "{\"valid\":true,\"userId\":" + JSONObject.quote(form.get("userId"))
                        + ",\"userName\":" + JSONObject.quote(account)
                        + ",\"token\":\"" + UUID.randomUUID() + "\",\"sessionKey\":\"" + UUID.randomUUID() + "\"}";
                VendorServer.reply(exchange, account != null ? 200 : 403, "application/json",
                        reply.getBytes("UTF-8"));
            }
        });
        VendorServer.handle("/pay/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                String orderId = "P" + lastOrder.incrementAndGet();
                orders.put(orderId, form);
                String payData = form.get("extParam") + "&order_id=" + orderId + "&amount="
                        + form.get("amount") + "&subject=" + URLEncoder.encode(form.get("subject"), "UTF-8");
                String reply = "{\"orderId\":\"" + orderId + "\",\"payData\":" + JSONObject.quote(payData) + "}";
                VendorServer.reply(exchange, 200, "application/json", reply.getBytes("UTF-8"));
            }
        });
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(VendorServer.readBody(exchange), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
