/*
 * Stand-in for the vendor's account server (a sign-in service), which is outside and can't be had
 * here. It adds POST /account/<action> to the shared VendorServer and speaks the protocol that
 * com.ixbevan.login.core fixes: the body is the hex of RSA blocks under this stand-in's own key pair
 * (RsaHelper holds its public modulus), the plain text a JSON of "key" and the call's fields; the
 * reply is {"code","text","data"}, data being the account's JSON XOR-ed with the key, in URL-safe
 * Base64. Accounts, tickets and mailed codes live in memory, in the JVM's system properties so that
 * every Robolectric sandbox sees the same ones.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class AccountServer {
    private static final String MODULUS = "143608820533479029643988531388345778802363155340078630023007758136172220505532274573993702909657707330103179010724394014059892638930606726505126438998910375224847708389368035764696393987870049217277473336713620199245872414657731250212274153333681052216531532570286090192735638924502155697137993415903865863299";
    private static final String PRIVATE_EXPONENT = "34720566418251906933625254128939970781748389403902313085959960444751038862171885967086229497894721648007764643253856953366479986326128196003383255656159642873055423992040945369815774068797198392954446295451111258440652330025242961864497211626226982147670742644524115613889075633837767546746553399422019047633";

    private static final Random RANDOM = new Random();

    private AccountServer() {
    }

    /** users: id to record; tickets: ticket to its user id; mails: address to the last code sent. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> table(String name) {
        java.util.Properties shared = System.getProperties();
        synchronized (shared) {
            String key = AccountServer.class.getName() + "." + name;
            Object table = shared.get(key);
            if (table == null) {
                table = new HashMap<String, Map<String, String>>();
                shared.put(key, table);
            }
            return (Map<String, Map<String, String>>) table;
        }
    }

    public static void start() {
        try {
            VendorServer.handle("/account/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String path = exchange.getRequestURI().getPath();
                    JSONObject reply;
                    try {
                        JSONObject request = new JSONObject(decrypt(new String(VendorServer.readBody(exchange), StandardCharsets.ISO_8859_1)));
                        synchronized (table("users")) {
                            reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
                        }
                    } catch (Exception e) {
                        reply = failure("请求无效");
                    }
                    VendorServer.reply(exchange, 200, "application/json; charset=utf-8",
                            reply.toString().getBytes(StandardCharsets.UTF_8));
                }
            });
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account name of the user whose successful login issued this ticket (text) and user id (token), or null. */
    public static synchronized String accountOf(String text, String token) {
        synchronized (table("users")) {
            Map<String, String> ticket = table("tickets").get(text);
            Map<String, String> user = ticket == null || !ticket.get("id").equals(token) ? null : table("users").get(token);
            return user == null ? null : user.get("account");
        }
    }

    /** The last code mailed to an address, as its owner would read it, or null. */
    public static synchronized String mailedCode(String mail) {
        synchronized (table("users")) {
            Map<String, String> sent = table("mails").get(mail);
            return sent == null ? null : sent.get("code");
        }
    }

    private static String decrypt(String hex) throws Exception {
        BigInteger modulus = new BigInteger(MODULUS);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new RSAPrivateKeySpec(modulus, new BigInteger(PRIVATE_EXPONENT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        int blockHex = modulus.bitLength() / 8 * 2;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < hex.length(); i += blockHex) {
            String block = hex.substring(i, i + blockHex);
            byte[] bytes = new byte[block.length() / 2];
            for (int j = 0; j < bytes.length; j++) {
                bytes[j] = (byte) Integer.parseInt(block.substring(2 * j, 2 * j + 2), 16);
            }
            plain.write(cipher.doFinal(bytes));
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> find(String name) {
        for (Map<String, String> user : table("users").values()) {
            if (user.get("account").equals(name) || (!user.get("mail").isEmpty() && user.get("mail").equals(name))) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, String> create(String account, String password, String type) {
        Map<String, String> user = new HashMap<String, String>();
        String id = String.valueOf(10000 + table("users").size());
        user.put("id", id);
        user.put("account", account == null ? "guest" + id : account);
        user.put("password", password);
        user.put("type", type);
        user.put("mail", "");
        user.put("voucher", Long.toHexString(RANDOM.nextLong()));
        table("users").put(id, user);
        return user;
    }

    private static JSONObject answer(String action, JSONObject request) throws Exception {
        String name = request.optString("name");
        Map<String, String> user = find(name);
        if ("quick".equals(action)) {
            return login(request, create(null, "", "temp"));
        } else if ("login".equals(action)) {
            user = find(request.optString("account"));
            if (user == null || user.get("password").isEmpty() || !user.get("password").equals(request.optString("password"))) {
                return failure("帐号或密码错误");
            }
            return login(request, user);
        } else if ("register".equals(action)) {
            String account = request.optString("account");
            if (account.isEmpty() || request.optString("password").isEmpty()) {
                return failure("请输入帐号和密码");
            }
            if (find(account) != null) {
                return failure("帐号已存在");
            }
            return login(request, create(account, request.optString("password"), "username"));
        } else if ("auto".equals(action)) {
            user = table("users").get(request.optString("token"));
            if (user == null || !user.get("voucher").equals(request.optString("voucher"))) {
                return failure("登录已失效，请重新登录");
            }
            return login(request, user);
        } else if (user == null) {
            return failure("帐号不存在");
        } else if ("bindmail".equals(action)) {
            String mail = request.optString("mail");
            Map<String, String> owner = find(mail);
            if (!mail.contains("@") || (owner != null && owner != user)) {
                return failure("邮箱无效或已被绑定");
            }
            if ("temp".equals(user.get("type"))) {
                if (request.optString("password").isEmpty()) {
                    return failure("请设置一个密码");
                }
                user.put("password", request.optString("password"));
                user.put("type", "mail");
            }
            user.put("mail", mail);
            return success(request, user, "");
        } else if ("modifypwd".equals(action)) {
            if (!user.get("password").equals(request.optString("oldPassword")) || request.optString("newPassword").isEmpty()) {
                return failure("原密码错误");
            }
            user.put("password", request.optString("newPassword"));
            user.put("voucher", Long.toHexString(RANDOM.nextLong()));
            return success(request, user, "");
        } else if ("findpwd".equals(action)) {
            if (user.get("mail").isEmpty() || !user.get("mail").equals(request.optString("mail"))) {
                return failure("邮箱与帐号不符");
            }
            Map<String, String> sent = new HashMap<String, String>();
            sent.put("code", String.valueOf(100000 + RANDOM.nextInt(900000)));
            table("mails").put(user.get("mail"), sent);
            user.put("code", sent.get("code"));
            return success(request, user, "");
        } else if ("resetpwd".equals(action)) {
            if (!request.optString("vcode").equals(user.get("code")) || request.optString("newPassword").isEmpty()) {
                return failure("验证码错误");
            }
            user.remove("code");
            user.put("password", request.optString("newPassword"));
            user.put("voucher", Long.toHexString(RANDOM.nextLong()));
            return login(request, user);
        }
        return failure("未知请求");
    }

    /** A login issues a session ticket, the reply's text, for the user's id, data's token. */
    private static JSONObject login(JSONObject request, Map<String, String> user) throws Exception {
        String ticket = Long.toHexString(RANDOM.nextLong());
        Map<String, String> issued = new HashMap<String, String>();
        issued.put("id", user.get("id"));
        table("tickets").put(ticket, issued);
        return success(request, user, ticket);
    }

    private static JSONObject success(JSONObject request, Map<String, String> user, String text) throws Exception {
        JSONObject data = new JSONObject();
        data.put("account", user.get("account"));
        data.put("mail", user.get("mail"));
        data.put("type", user.get("type"));
        data.put("username", user.get("account"));
        data.put("token", user.get("id"));
        data.put("voucher", user.get("voucher"));
        data.put("valid", "1");
        data.put("time", System.currentTimeMillis());
        String key = request.getString("key");
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ key.charAt(i % key.length()));
        }
        JSONObject reply = new JSONObject();
        reply.put("code", 1);
        reply.put("text", text);
        reply.put("data", Base64.getUrlEncoder().withoutPadding().encodeToString(bytes));
        return reply;
    }

    private static JSONObject failure(String text) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", 0);
            reply.put("text", text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }
}
