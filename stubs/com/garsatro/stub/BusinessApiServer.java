// Stand-in for the vendor's business API server (BuildConfig.BASE_URL, the /api/* calls of
// com.garsatro.photomaster.net.http.APIFunctions): device login, bindUser, baseInfo, getConfig
// (type "price"), shareConfig, order, suggestion, logout, cancel. Served over HTTPS with the self-signed
// certificate in data/api-server.p12. It answers from its own data and state: the price list and
// share text from data/vip_config.json; users by device id, their tokens and bind state kept while
// it runs; orders are created unpaid and stay so; nobody is ever VIP; suggestions are stored.
// Every answer is the envelope {error_code, msg, data} (0 = success, 10001 = token invalid).
package com.garsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's business API from vip_config.json, and keeps users, orders and suggestions in
 * memory while it runs. Login, getConfig and shareConfig need no token. Every other known path
 * needs a token that matches a logged-in user, else it answers code 10001. Login creates a
 * device's user and token once. Logout clears only the binding, and cancel forgets the user.
 * Orders store the price item, but none is ever paid, and user info always reports no VIP time.
 */
public class BusinessApiServer extends StubServer {
    public static final int OK = 0;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;
    /** The code the app reads as an invalid token (BaseModel.isUnauthorized: 401 or 10001). */
    public static final int TOKEN_INVALID = 10001;
    private static final char[] KEY_PASSWORD = "stubpass".toCharArray();

    private final SecureRandom random = new SecureRandom();
    private final JsonObject config;
    private final Map<String, User> usersByDevice = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Suggestion> suggestions = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextOrderId = 1;

    public BusinessApiServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(dataDir().resolve("vip_config.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** A user known by its device id. */
    public static final class User {
        public final long id;
        public final String deviceId;
        public String token;
        public String nickname;
        public String avatar;
        public String mobile;
        public String account;
        public String loginType = "skip";

        User(long id, String deviceId) {
            this.id = id;
            this.deviceId = deviceId;
            this.nickname = "用户" + id;
        }

        public boolean isBound() {
            return !"skip".equals(loginType);
        }
    }

    /** An order; the stand-in has no payment channel, so it stays unpaid. */
    public static final class Order {
        public final long orderId;
        public final String orderSn;
        public final long userId;
        public final String configId;
        public final String payType;
        public final String amount;
        /**
         * Always false, because no path in this class marks an order paid.
         */
        public final boolean paid = false;

        Order(long orderId, String orderSn, long userId, String configId, String payType, String amount) {
            this.orderId = orderId;
            this.orderSn = orderSn;
            this.userId = userId;
            this.configId = configId;
            this.payType = payType;
            this.amount = amount;
        }
    }

    /** A stored feedback message with its optional image. */
    public static final class Suggestion {
        public final long userId;
        public final String message;
        public final String imageName;
        public final int imageBytes;

        Suggestion(long userId, String message, String imageName, int imageBytes) {
            this.userId = userId;
            this.message = message;
            this.imageName = imageName;
            this.imageBytes = imageBytes;
        }
    }

    public synchronized User user(String deviceId) {
        return usersByDevice.get(deviceId);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Suggestion> suggestions() {
        return new ArrayList<>(suggestions);
    }

    @Override
    protected String scheme() {
        return "https";
    }

    @Override
    protected HttpServer create(InetSocketAddress address) throws IOException {
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        return server;
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(dataDir().resolve("api-server.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load the stand-in's key", e);
        }
    }

    @Override
    protected synchronized Reply serve(Request r) {
        switch (r.path) {
            case "/api/login":
                return login(r);
            case "/api/getConfig":
                return getConfig(r);
            case "/api/shareConfig":
                return envelope(OK, "ok", config.get("share"));
            default:
                break;
        }
        User user = userOf(r);
        switch (r.path) {
            case "/api/bindUser":
                return user == null ? invalidToken() : bind(r, user);
            case "/api/baseInfo":
                return user == null ? invalidToken() : envelope(OK, "ok", userInfo(user));
            case "/api/order":
                return user == null ? invalidToken() : order(r, user);
            case "/api/suggestion":
                return user == null ? invalidToken() : suggestion(r, user);
            case "/api/logout":
                if (user == null) {
                    return invalidToken();
                }
                // The device keeps its user and token; only the binding ends.
                user.loginType = "skip";
                user.account = null;
                user.mobile = null;
                user.avatar = null;
                user.nickname = "用户" + user.id;
                return envelope(OK, "已退出", null);
            case "/api/cancel":
                if (user == null) {
                    return invalidToken();
                }
                // User ids are never reused, so a later login from the same device creates a new
                // user with the next id and a fresh token.
                usersByDevice.remove(user.deviceId);
                usersByToken.remove(user.token);
                return envelope(OK, "账号已注销", null);
            default:
                return Reply.text(404, "no such api: " + r.path);
        }
    }

    private Reply login(Request r) {
        String deviceId = r.param("device_id");
        if (isEmpty(deviceId) || !"1".equals(r.param("device_type"))) {
            return envelope(BAD_REQUEST, "缺少设备信息", null);
        }
        User user = usersByDevice.get(deviceId);
        if (user == null) {
            user = new User(nextUserId++, deviceId);
            usersByDevice.put(deviceId, user);
        }
        // A device keeps its token across logins: the app logs in again on every 我的 tab start
        // without storing the answer and goes on with the token it holds.
        if (user.token == null) {
            user.token = hex(16);
            usersByToken.put(user.token, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("nickname", user.nickname);
        data.addProperty("token", user.token);
        // The invite code is the user id in base 36, uppercased. For example, id 10001 is 7·1296 +
        // 25·36 + 29, which gives 7PT.
        data.addProperty("invite", Long.toString(user.id, 36).toUpperCase());
        return envelope(OK, "登录成功", data);
    }

    private Reply getConfig(Request r) {
        String type = r.param("type");
        if ("price".equals(type)) {
            return envelope(OK, "ok", config.get("price"));
        }
        return envelope(BAD_REQUEST, "不支持的配置类型: " + type, null);
    }

    private Reply bind(Request r, User user) {
        String code = r.param("code");
        String mobile = r.param("mobile");
        String account = r.param("account");
        if ("mobile".equals(code)) {
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                return envelope(BAD_REQUEST, "手机号格式错误", null);
            }
            account = mobile;
        } else if (!"qq".equals(code) && !"wx".equals(code) || isEmpty(account)) {
            return envelope(BAD_REQUEST, "绑定参数错误", null);
        }
        user.loginType = code;
        user.account = account;
        if (!isEmpty(mobile)) {
            user.mobile = mobile;
        }
        if (!isEmpty(r.param("nickname"))) {
            user.nickname = r.param("nickname");
        }
        if (!isEmpty(r.param("avatar"))) {
            user.avatar = r.param("avatar");
        }
        return envelope(OK, "绑定成功", userInfo(user));
    }

    private Reply order(Request r, User user) {
        String payType = r.param("pay_type");
        if (!"wx".equals(payType) && !"ali".equals(payType)) {
            return envelope(BAD_REQUEST, "不支持的支付方式", null);
        }
        JsonObject item = priceItem(r.param("config_id"));
        if (item == null) {
            return envelope(NOT_FOUND, "套餐不存在", null);
        }
        long id = nextOrderId++;
        // An order number joins SR, the current time in milliseconds and the order id, so two
        // orders in the same millisecond still differ.
        String sn = "SR" + System.currentTimeMillis() + id;
        String amount = item.get("price").getAsString();
        orders.add(new Order(id, sn, user.id, r.param("config_id"), payType, amount));
        JsonObject data = new JsonObject();
        if ("ali".equals(payType)) {
            data.addProperty("link", "out_trade_no=" + sn + "&total_amount=" + amount
                    + "&subject=" + URLEncoder.encode(item.get("title").getAsString(), StandardCharsets.UTF_8));
        } else {
            data.addProperty("appid", "wx-stand-in");
            data.addProperty("partnerid", "stand-in");
            data.addProperty("prepayid", "wx" + sn);
            data.addProperty("package", "Sign=WXPay");
            data.addProperty("noncestr", hex(8));
            data.addProperty("timestamp", Long.toString(System.currentTimeMillis() / 1000));
            // The sign is the uppercase MD5 hex of the JSON text of the fields added above, so any
            // field added after this line is left out of what is signed.
            data.addProperty("sign", md5(data.toString()));
        }
        return envelope(OK, "下单成功", data);
    }

    private Reply suggestion(Request r, User user) {
        Part message = r.part("message");
        String text = message == null ? r.param("message") : message.text().trim();
        if (text != null && text.startsWith("\"")) {
            // A message sent as a quoted JSON string is unescaped through Gson before the empty
            // check.
            text = gson.fromJson(text, String.class);
        }
        if (isEmpty(text)) {
            return envelope(BAD_REQUEST, "反馈内容不能为空", null);
        }
        Part image = null;
        for (Part p : r.parts) {
            if (p.fileName != null) {
                image = p;
            }
        }
        suggestions.add(new Suggestion(user.id, text, image == null ? null : image.fileName,
                image == null ? 0 : image.data.length));
        return envelope(OK, "感谢您的反馈", null);
    }

    private JsonObject priceItem(String configId) {
        JsonArray list = config.getAsJsonArray("price");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("config_id").getAsString().equals(configId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("nickname", user.nickname);
        data.addProperty("avatar", user.avatar);
        data.addProperty("mobile", user.mobile);
        data.addProperty("login_type", user.loginType);
        data.addProperty("status", "1");
        data.add("vip_expire_date", null);
        data.addProperty("available_times", 0);
        return data;
    }

    private User userOf(Request r) {
        String token = r.param("token");
        if (isEmpty(token)) {
            token = r.header("token");
        }
        return token == null ? null : usersByToken.get(token);
    }

    private Reply invalidToken() {
        return envelope(TOKEN_INVALID, "登录已失效，请重新登录", null);
    }

    private Reply envelope(int code, String msg, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("error_code", code);
        body.addProperty("msg", msg);
        body.add("data", data);
        return json(body);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        // Each byte becomes two zero-padded hex digits, so hex(16) always gives 32 characters,
        // even when the leading bytes are zero.
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        // The literal text null counts as empty, as do null and the empty string.
        return s == null || s.isEmpty() || "null".equals(s);
    }
}
