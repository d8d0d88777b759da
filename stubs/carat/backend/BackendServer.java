// Stands in for the app's backend (ChannelConfig.SERVER_URL + "/api/v1") and the file store its
// upload tokens point to: a small HTTP server on a loopback port (JDK com.sun.net.httpserver),
// holding users, codes, tokens, diamonds, gifts, files and orders in memory. It serves only the
// endpoints the app calls, answering in the app's envelope {"code":0,"msg":"","data":...} with its
// error codes (604 not logged in, 611 refresh refused, 613 access token expired). The SMS of a
// verification code is a device: the server prints the code. A new user has no diamonds; an order
// stays unpaid until a test calls markOrderPaid, which credits the order's diamonds to its user.
// One server per JVM: BackendServer.get(); the run points the app at url().
package carat.backend;

import cn.quavatro.carat.business.im.entity.DiamondEntity;
import cn.quavatro.carat.business.im.entity.GiftEntity;
import cn.quavatro.carat.business.im.entity.RongCloudTokenEntity;
import cn.quavatro.carat.business.im.entity.SendGiftEntity;
import cn.quavatro.carat.business.login.entity.UserEntity;
import cn.quavatro.carat.common.entity.BaseResponseEntity;
import cn.quavatro.carat.common.entity.ConfigEntity;
import cn.quavatro.carat.common.entity.ServiceInfoEntity;
import cn.quavatro.carat.common.payment.PaymentCreateEntity;
import cn.quavatro.carat.common.payment.PaymentStatusEntity;
import cn.quavatro.carat.common.upload.entity.UploadTokenHeader;
import cn.quavatro.carat.common.upload.entity.UploadTokenResponseEntity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.rong.imlib.RongCloudServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer implements HttpHandler {

    public static final String API = "/api/v1";
    public static final int NOT_LOGGED_IN = 604;
    public static final int REFRESH_REFUSED = 611;
    public static final int TOKEN_EXPIRED = 613;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;

    private static BackendServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, UserEntity> usersByPhone = new HashMap<>();
    private final Map<String, UserEntity> users = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, Integer> diamonds = new HashMap<>();
    private final List<GiftEntity> gifts = new ArrayList<>();
    private final Map<String, SentGift> sentGifts = new HashMap<>();
    private final Map<String, String> uploadAuth = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Diamonds each goods id buys. */
    private final Map<Integer, Integer> goods = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int failUploads;
    private Map<String, String> lastQuery = Collections.emptyMap();
    private int nextId = 1000;

    private static final class SentGift {
        String from;
        String to;
        GiftEntity gift;
        SendGiftEntity answer;
        boolean answered;
    }

    private static final class Order {
        String uid;
        int diamonds;
        int state;
    }

    public static synchronized BackendServer get() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
        return instance;
    }

    private BackendServer() throws IOException {
        String[][] giftRows = {{"1", "Rose", "1"}, {"2", "Kiss", "10"}, {"3", "Diamond ring", "520"}};
        for (String[] row : giftRows) {
            GiftEntity gift = new GiftEntity();
            gift.id = Integer.parseInt(row[0]);
            gift.name = row[1];
            gift.diamond = Integer.parseInt(row[2]);
            gifts.add(gift);
        }
        goods.put(11, 100);
        goods.put(12, 600);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.start();
        for (GiftEntity gift : gifts) {
            gift.coverUrl = url() + "/files/gift" + gift.id;
        }
    }

    /** The base URL, http://127.0.0.1:port. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    // ---- test-only controls ----

    /** The last verification code sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Makes the user's current access token expire, so the next call with it gets 613. */
    public synchronized void expireAccessToken(String uid) {
        expiredTokens.add(users.get(uid).access_token);
    }

    /** The next n uploads fail (answered 500 with an error envelope). */
    public synchronized void failNextUploads(int n) {
        failUploads = n;
    }

    /** The bytes stored under an effect_url, or null. */
    public synchronized byte[] file(String effectUrl) {
        return files.get(effectUrl.substring(effectUrl.lastIndexOf('/') + 1));
    }

    /** The order is paid: its diamonds go to its user. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        order.state = 1;
        diamonds.put(order.uid, diamondsOf(order.uid) + order.diamonds);
    }

    /** The query parameters of the last request. */
    public synchronized Map<String, String> lastQuery() {
        return lastQuery;
    }

    // ---- serving ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Object[] answer;
            synchronized (this) {
                lastQuery = query(exchange.getRequestURI().getRawQuery());
                answer = route(exchange, body);
            }
            int status = (Integer) answer[0];
            byte[] out = answer[1] instanceof byte[] ? (byte[]) answer[1] : ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer[1] instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } finally {
            exchange.close();
        }
    }

    private Object[] route(HttpExchange exchange, byte[] raw) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("PUT") && path.startsWith("/upload/")) {
            return upload(path.substring("/upload/".length()), exchange.getRequestHeaders().getFirst("Authorization"), raw);
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            byte[] bytes = files.get(path.substring("/files/".length()));
            return bytes == null ? new Object[]{404, ""} : new Object[]{200, bytes};
        }
        if (!path.startsWith(API)) {
            return new Object[]{404, ""};
        }
        path = path.substring(API.length());
        JsonObject body = raw.length == 0 ? new JsonObject() : new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        System.out.println("[backend] " + method + " " + API + path + " " + new String(raw, StandardCharsets.UTF_8));
        BaseResponseEntity<Object> envelope;
        try {
            envelope = answer(method, path, body);
        } catch (RuntimeException e) {
            envelope = error(BAD_REQUEST, "bad request: " + e);
        }
        return new Object[]{200, gson.toJson(envelope)};
    }

    private BaseResponseEntity<Object> answer(String method, String path, JsonObject body) {
        Matcher m;
        if (method.equals("GET") && path.equals("/serviceinfo/info")) {
            ServiceInfoEntity info = new ServiceInfoEntity();
            info.host = url();
            return ok(info);
        }
        if (method.equals("GET") && path.equals("/system/config")) {
            ConfigEntity config = new ConfigEntity();
            config.look_remind = "";
            config.like_remind = "";
            config.auto_withdraw_content = "";
            config.withdraw = 1;
            return ok(config);
        }
        if (method.equals("POST") && path.equals("/verification_code")) {
            String phone = str(body, "phone");
            if (phone.isEmpty()) {
                return error(BAD_REQUEST, "phone required");
            }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("[backend] SMS to " + phone + ": verification code " + code);
            return ok(null);
        }
        if (method.equals("POST") && path.equals("/login")) {
            return login(str(body, "phone"), str(body, "verification_code"));
        }
        if (method.equals("GET") && path.equals("/gifts")) {
            return ok(gifts);
        }
        if ((m = match("/users/([^/]+)/access_token/refresh", path)) != null && method.equals("POST")) {
            return refresh(m.group(1), str(body, "a"), str(body, "b"));
        }
        if ((m = match("/payment/order/([^/]+)", path)) != null && method.equals("GET")) {
            Order order = orders.get(m.group(1));
            if (order == null) {
                return error(NOT_FOUND, "no such order");
            }
            PaymentStatusEntity status = new PaymentStatusEntity();
            status.state = order.state;
            return ok(status);
        }

        // everything below acts for the logged-in user named by the query's uid and access_token
        String uid = lastQuery.get("uid");
        String token = lastQuery.get("access_token");
        UserEntity me = uid == null ? null : users.get(uid);
        if (token != null && expiredTokens.contains(token)) {
            return error(TOKEN_EXPIRED, "access token expired");
        }
        if (me == null || token == null || !token.equals(me.access_token)) {
            return error(NOT_LOGGED_IN, "please log in");
        }
        if (method.equals("POST") && path.equals("/logout")) {
            me.access_token = newToken();
            me.refresh_token = newToken();
            return ok(null);
        }
        if (method.equals("POST") && path.equals("/payment/alipay")) {
            Integer bought = goods.get(body.has("goods_id") ? body.get("goods_id").getAsInt() : -1);
            if (bought == null) {
                return error(NOT_FOUND, "no such goods");
            }
            String orderId = String.valueOf(nextId++);
            Order placed = new Order();
            placed.uid = me.uid;
            placed.diamonds = bought;
            orders.put(orderId, placed);
            PaymentCreateEntity order = new PaymentCreateEntity();
            order.order_id = orderId;
            order.order_info = "out_trade_no=" + orderId + "&goods_id=" + str(body, "goods_id") + "&manner=" + str(body, "manner");
            order.sign = Integer.toHexString(order.order_info.hashCode());
            return ok(order);
        }
        if ((m = match("/users/([^/]+)", path)) != null && method.equals("GET")) {
            UserEntity user = users.get(m.group(1));
            if (user == null) {
                return error(NOT_FOUND, "no such user");
            }
            return ok(user == me ? copy(me, true) : copy(user, false));
        }
        if ((m = match("/users/([^/]+)/gifts/([^/]+)", path)) != null && method.equals("POST")) {
            return replyGift(me, m.group(2), body.has("accept") ? body.get("accept").getAsInt() : -1);
        }
        if ((m = match("/users/([^/]+)/gifts", path)) != null && method.equals("POST")) {
            return sendGift(me, m.group(1), body.has("gift_id") ? body.get("gift_id").getAsInt() : -1);
        }
        if ((m = match("/users/([^/]+)/(wealth|messages/token|files/upload_token)", path)) != null) {
            if (!m.group(1).equals(me.uid)) {
                return error(NOT_LOGGED_IN, "not your account");
            }
            if (m.group(2).equals("wealth") && method.equals("GET")) {
                DiamondEntity wealth = new DiamondEntity();
                wealth.diamond = diamondsOf(me.uid);
                return ok(wealth);
            }
            if (m.group(2).equals("messages/token") && method.equals("POST")) {
                RongCloudTokenEntity im = new RongCloudTokenEntity();
                im.uid = me.uid;
                im.token = RongCloudServer.getToken(me.uid);
                return ok(im);
            }
            if (m.group(2).equals("files/upload_token") && method.equals("POST")) {
                return uploadToken(body.has("resource") ? body.getAsJsonArray("resource") : new JsonArray());
            }
        }
        return error(NOT_FOUND, "no such api: " + method + " " + path);
    }

    private BaseResponseEntity<Object> login(String phone, String code) {
        String sent = codes.get(phone);
        if (sent == null || code.isEmpty() || Integer.parseInt(sent) != (int) Double.parseDouble(code)) {
            return error(BAD_REQUEST, "wrong verification code");
        }
        codes.remove(phone);
        UserEntity user = usersByPhone.get(phone);
        if (user == null) {
            user = new UserEntity();
            user.uid = String.valueOf(nextId++);
            user.nickname = "user" + user.uid;
            user.avatar = url() + "/files/avatar" + user.uid;
            usersByPhone.put(phone, user);
            users.put(user.uid, user);
        }
        user.access_token = newToken();
        user.refresh_token = newToken();
        return ok(copy(user, true));
    }

    private BaseResponseEntity<Object> refresh(String uid, String accessToken, String refreshToken) {
        UserEntity user = users.get(uid);
        if (user == null || !refreshToken.equals(user.refresh_token) || !accessToken.equals(user.access_token)) {
            return error(REFRESH_REFUSED, "refresh refused");
        }
        expiredTokens.remove(user.access_token);
        user.access_token = newToken();
        user.refresh_token = newToken();
        return ok(copy(user, true));
    }

    private BaseResponseEntity<Object> sendGift(UserEntity me, String target, int giftId) {
        GiftEntity gift = null;
        for (GiftEntity g : gifts) {
            if (g.id == giftId) {
                gift = g;
            }
        }
        if (gift == null || !users.containsKey(target)) {
            return error(NOT_FOUND, "no such gift or user");
        }
        if (diamondsOf(me.uid) < gift.diamond) {
            return error(BAD_REQUEST, "not enough diamonds");
        }
        diamonds.put(me.uid, diamondsOf(me.uid) - gift.diamond);
        SentGift sent = new SentGift();
        sent.from = me.uid;
        sent.to = target;
        sent.gift = gift;
        sent.answer = new SendGiftEntity();
        sent.answer.id = String.valueOf(nextId++);
        sent.answer.gift_id = gift.id;
        sent.answer.name = gift.name;
        sent.answer.cover_url = gift.coverUrl;
        sent.answer.type = gift.type;
        sentGifts.put(sent.answer.id, sent);
        return ok(sent.answer);
    }

    /** accept 1 gives the diamonds to the receiver, 0 returns them to the sender. */
    private BaseResponseEntity<Object> replyGift(UserEntity me, String id, int accept) {
        SentGift sent = sentGifts.get(id);
        if (sent == null || !sent.to.equals(me.uid) || (accept != 0 && accept != 1)) {
            return error(NOT_FOUND, "no such gift");
        }
        if (sent.answered) {
            return error(BAD_REQUEST, "gift already answered");
        }
        sent.answered = true;
        String owner = accept == 1 ? sent.to : sent.from;
        diamonds.put(owner, diamondsOf(owner) + sent.gift.diamond);
        return ok(sent.answer);
    }

    private BaseResponseEntity<Object> uploadToken(JsonArray resources) {
        if (resources.size() == 0) {
            return error(BAD_REQUEST, "no resource");
        }
        List<UploadTokenResponseEntity> addresses = new ArrayList<>();
        for (JsonElement element : resources) {
            JsonObject resource = element.getAsJsonObject();
            String id = "f" + (nextId++);
            String auth = newToken();
            uploadAuth.put(id, auth);
            UploadTokenResponseEntity address = new UploadTokenResponseEntity();
            address.md5 = str(resource, "md5");
            address.method = "PUT";
            address.url = url() + "/upload/" + id;
            address.effect_url = url() + "/files/" + id;
            address.headers = new UploadTokenHeader();
            address.headers.authorization = new ArrayList<>(Arrays.asList(auth));
            address.headers.type = new ArrayList<>(Arrays.asList("image".equals(str(resource, "type")) ? "image/jpeg" : "application/octet-stream"));
            addresses.add(address);
        }
        return ok(addresses);
    }

    private Object[] upload(String id, String authorization, byte[] bytes) {
        if (authorization == null || !authorization.equals(uploadAuth.get(id))) {
            return new Object[]{403, gson.toJson(error(NOT_LOGGED_IN, "bad upload token"))};
        }
        System.out.println("[backend] PUT /upload/" + id + " (" + bytes.length + " bytes)" + (failUploads > 0 ? " failed" : ""));
        if (failUploads > 0) {
            failUploads--;
            return new Object[]{500, gson.toJson(error(500, "upload failed"))};
        }
        files.put(id, bytes);
        return new Object[]{200, ""};
    }

    // ---- helpers ----

    private int diamondsOf(String uid) {
        Integer count = diamonds.get(uid);
        return count == null ? 0 : count;
    }

    private UserEntity copy(UserEntity user, boolean withTokens) {
        UserEntity copy = gson.fromJson(gson.toJson(user), UserEntity.class);
        if (!withTokens) {
            copy.access_token = "";
            copy.refresh_token = "";
        }
        return copy;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static BaseResponseEntity<Object> ok(Object data) {
        BaseResponseEntity<Object> envelope = new BaseResponseEntity<>();
        envelope.code = 0;
        envelope.msg = "";
        envelope.data = data;
        return envelope;
    }

    private static BaseResponseEntity<Object> error(int code, String msg) {
        BaseResponseEntity<Object> envelope = new BaseResponseEntity<>();
        envelope.code = code;
        envelope.msg = msg;
        return envelope;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
