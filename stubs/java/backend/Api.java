// Stand-in of the app's backend API (in-memory, for local runs and tests).
// This file: the JSON API paths and all in-memory state (sessions, users, devices, SMS codes, orders).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class Api {
    static final Set<String> PATHS = Set.of("/activate", "/config", "/accounts/login", "/accounts/userinfo",
            "/accounts/bind", "/accounts/unbind", "/accounts/send_sms_code", "/accounts/sms_code_login",
            "/accounts/reset_password", "/accounts/oauth_login", "/accounts/update_position", "/common/heartbeat",
            "/common/city", "/city_list", "/pay/config", "/pay/create", "/pay/verify", "/start_free_use",
            "/app_update", "/common/upload");
    private static final List<Map<String, Object>> PLANS = List.of(
            map("title", "1 Month VIP", "tag", "month", "product_id", "vip_month", "tip", "$9.99 per month"),
            map("title", "1 Year VIP", "tag", "year", "product_id", "vip_year", "tip", "$59.99 per year"));
    private static final List<String> CITIES = List.of("Tokyo", "Singapore", "Frankfurt", "New York", "London");
    private static final String[][] NODES = {{"Japan", "jp-1"}, {"Singapore", "sg-1"}, {"United States", "us-1"}};
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final long SMS_VALID_MS = 10 * 60 * 1000;

    record Answer(String sid, String json) {}

    private record Result(boolean ok, String msg, Object data) {}

    private record Code(String code, long expires) {}

    /** A failure answer ({@code success:false}) carrying its message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    private static final class Session {
        final String id;
        User user;

        Session(String id) {
            this.id = id;
        }
    }

    private static final class User {
        final int uid;
        final long created = System.currentTimeMillis();
        String email, phone, salt, hash, city = "", longitude = "", latitude = "";
        boolean vip;
        long lastHeartbeat;

        User(int uid) {
            this.uid = uid;
        }
    }

    /** A device-id: its channel, its guest user and its one free trial, whoever logs in on it. */
    private static final class Device {
        String channel;
        User guest;
        Long freeStart; // null while the trial is unused
    }

    private static final class Order {
        final String no, productId;
        final User owner;
        boolean paid;

        Order(String no, String productId, User owner) {
            this.no = no;
            this.productId = productId;
            this.owner = owner;
        }
    }

    private static final long TRIAL_SECONDS = 3600;
    private static final int LATEST_VERSION = 2;
    private final int port;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> oauthUsers = new HashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUid = 10001, orderCounter;

    Api(int port) {
        this.port = port;
    }

    /** Answers one API request (path must be in {@link #PATHS}); all state access happens under one lock. */
    Answer handle(BackendServer.Req r) {
        synchronized (lock) {
            Session s = r.sid == null ? null : sessions.get(r.sid);
            if (s == null) {
                s = new Session(randomHex(16));
                sessions.put(s.id, s);
            }
            Result res;
            try {
                res = dispatch(r, s);
            } catch (Fail f) {
                res = new Result(false, f.getMessage(), null);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("success", res.ok());
            out.put("msg", res.msg());
            out.put("data", res.data());
            return new Answer(s.id, BackendServer.GSON.toJson(out));
        }
    }

    private Result dispatch(BackendServer.Req r, Session s) {
        long now = System.currentTimeMillis();
        switch (r.path) {
            case "/activate": {
                String dev = required(r.h("device-id"), "Missing device-id");
                String channel = r.h("channel").isEmpty() ? "none" : r.h("channel");
                devices.computeIfAbsent(dev, k -> new Device()).channel = channel;
                return ok("Activated", map("channel_code", channel + "-" + sha256(dev).substring(0, 8)));
            }
            case "/config":
                return ok("ok", map("node_list", nodes(r), "pay_config", PLANS,
                        "agreement", "https://" + r.host + "/pages/agreement",
                        "home_page", "https://" + r.host + "/pages/home",
                        "problem_page", "https://" + r.host + "/pages/problem"));
            case "/accounts/login": {
                String dev = required(r.h("device-id"), "Missing device-id");
                Device d = devices.computeIfAbsent(dev, k -> new Device());
                if (d.channel == null) d.channel = r.h("channel").isEmpty() ? "none" : r.h("channel");
                if (d.guest == null) d.guest = newUser();
                s.user = d.guest;
                return ok("Login successful", userJson(s.user, r));
            }
            case "/accounts/userinfo":
                return ok("ok", userJson(need(s), r));
            case "/accounts/bind": {
                String email = r.p("email").trim().toLowerCase(Locale.ROOT), password = r.p("password");
                if (!EMAIL.matcher(email).matches()) throw new Fail("Please enter a valid email address");
                if (password.length() < 6) throw new Fail("Password must be at least 6 characters");
                User u = users.stream().filter(x -> email.equals(x.email)).findFirst().orElse(null);
                if (u != null) {
                    if (!passwordMatches(u, password)) throw new Fail("Incorrect email or password");
                    s.user = u;
                    return ok("Login successful", userJson(u, r));
                }
                u = s.user != null && s.user.email == null ? s.user : newUser();
                u.email = email;
                setPassword(u, password);
                s.user = u;
                return ok("Registered successfully", userJson(u, r));
            }
            case "/accounts/unbind": {
                need(s);
                User guest = newUser();
                String dev = r.h("device-id");
                if (!dev.isEmpty()) devices.computeIfAbsent(dev, k -> new Device()).guest = guest;
                s.user = guest;
                return ok("Unbound", userJson(guest, r));
            }
            case "/accounts/send_sms_code": {
                String phone = required(r.p("phone").trim(), "Please enter the phone number");
                String code = String.format("%06d", random.nextInt(1_000_000));
                smsCodes.put(phone, new Code(code, now + SMS_VALID_MS));
                BackendServer.log("SMS " + phone + " " + code);
                return ok("Code sent", null);
            }
            case "/accounts/sms_code_login": {
                String phone = required(r.p("phone").trim(), "Please enter the phone number");
                checkCode(phone, r.p("sms_code").trim(), now);
                smsCodes.remove(phone);
                User u = find(phone);
                if (u == null) {
                    u = newUser();
                    u.phone = phone;
                }
                s.user = u;
                return ok("Login successful", userJson(u, r));
            }
            case "/accounts/reset_password": {
                String phone = required(r.p("phone").trim(), "Please enter the phone number"),
                        password = r.p("password");
                checkCode(phone, r.p("sms_code").trim(), now);
                User u = find(phone);
                if (u == null) throw new Fail("No account found for " + phone);
                if (password.length() < 6) throw new Fail("Password must be at least 6 characters");
                smsCodes.remove(phone);
                setPassword(u, password);
                return ok("Password reset", null);
            }
            case "/accounts/oauth_login": {
                String from = required(r.p("oauth_from").trim(), "Missing oauth_from");
                String code = required(r.p("code").trim(), "Missing code");
                User u = oauthUsers.computeIfAbsent(from + "\n" + code, k -> newUser());
                s.user = u;
                return ok("Login successful", userJson(u, r));
            }
            case "/accounts/update_position": {
                User u = need(s);
                u.city = r.p("city").trim();
                u.longitude = r.p("longitude").trim();
                u.latitude = r.p("latitude").trim();
                return ok("ok", map("city", u.city));
            }
            case "/common/heartbeat": {
                User u = need(s);
                u.lastHeartbeat = now;
                if (!r.p("city").trim().isEmpty()) u.city = r.p("city").trim();
                return ok("ok", map("server_time", now));
            }
            case "/common/city":
                return ok("ok", map("city", s.user == null ? "" : s.user.city));
            case "/city_list":
                return ok("ok", CITIES);
            case "/pay/config":
                return ok("ok", PLANS);
            case "/pay/create": {
                User u = need(s);
                String product = r.p("product_id").trim();
                if (PLANS.stream().noneMatch(p -> p.get("product_id").equals(product))) throw new Fail("Unknown product");
                String no = "YB" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now))
                        + String.format("%04d", ++orderCounter);
                orders.put(no, new Order(no, product, u));
                return ok("Order created", map("order_no", no, "product_id", product));
            }
            case "/pay/verify": {
                User u = need(s);
                Order o = orders.get(r.p("order_no").trim());
                if (o == null || o.owner != u) throw new Fail("Order not found");
                if (o.paid) throw new Fail("Order already paid");
                if (!receiptMatches(r.p("receipt"), o.productId)) throw new Fail("Invalid receipt");
                if (!signatureMatches(r.p("receipt"), required(r.p("sign_data").trim(), "Missing sign_data"))) {
                    throw new Fail("Invalid signature");
                }
                o.paid = true;
                u.vip = true;
                return ok("Payment verified", userJson(u, r));
            }
            case "/start_free_use": {
                User u = need(s);
                Device d = devices.computeIfAbsent(required(r.h("device-id"), "Missing device-id"), k -> new Device());
                if (d.freeStart != null) throw new Fail("The free trial has been used");
                d.freeStart = now;
                return ok("Free trial started", userJson(u, r));
            }
            case "/app_update": {
                int current;
                try {
                    current = Integer.parseInt(r.h("version-code"));
                } catch (NumberFormatException e) {
                    current = 0;
                }
                String name = LATEST_VERSION + ".0";
                return ok("ok", map("can_update", LATEST_VERSION > current ? 1 : 0, "version_code", LATEST_VERSION,
                        "version_name", name, "title", "New version " + name,
                        "content", "Faster connections and bug fixes.",
                        "url", "https://" + r.host + "/download/yurbovpn-" + LATEST_VERSION + ".apk"));
            }
            case "/common/upload":
                return ok("Uploaded", Content.upload(r));
            default:
                throw new IllegalStateException("no handler for " + r.path);
        }
    }

    private List<Map<String, Object>> nodes(BackendServer.Req r) {
        String ovpn = String.join("\n", "client", "dev tun", "proto tcp", "remote " + r.hostName() + " " + port,
                "resolv-retry infinite", "nobind", "cipher AES-256-GCM") + "\n";
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] n : NODES) {
            list.add(map("region", n[0], "name", n[1], "icon", "", "ip", "127.0.0.1", "pass", "", "ovpn", ovpn));
        }
        return list;
    }

    private Map<String, Object> userJson(User u, BackendServer.Req r) {
        // The trial is the requesting device's. remain_free_seconds counts from the trial's start (the
        // app keeps that time); free_expired tells when it has run out.
        Device d = devices.get(r.h("device-id"));
        Long freeStart = d == null ? null : d.freeStart;
        long used = freeStart == null ? 0 : (System.currentTimeMillis() - freeStart) / 1000;
        return map("uid", u.uid, "email", u.email, "is_vip", u.vip ? 1 : 0, "free_used", freeStart != null ? 1 : 0,
                "free_expired", freeStart != null && used >= TRIAL_SECONDS ? 1 : 0, "remain_free_seconds", TRIAL_SECONDS,
                "country", "US", "ip", r.ip,
                "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(u.created)));
    }

    private User newUser() {
        User u = new User(nextUid++);
        users.add(u);
        return u;
    }

    /** The user whose email or phone equals the given account name. */
    private User find(String account) {
        for (User u : users) {
            if (account.equalsIgnoreCase(u.email == null ? "" : u.email) || account.equals(u.phone)) return u;
        }
        return null;
    }

    private static User need(Session s) {
        if (s.user == null) throw new Fail("Please login first");
        return s.user;
    }

    private void checkCode(String phone, String code, long now) {
        Code c = smsCodes.get(phone);
        if (code.isEmpty() || c == null || !c.code().equals(code) || c.expires() < now) {
            throw new Fail("Invalid or expired verification code");
        }
    }

    private static boolean receiptMatches(String receipt, String productId) {
        try {
            JsonElement e = JsonParser.parseString(receipt);
            if (!e.isJsonObject()) return false;
            JsonObject o = e.getAsJsonObject();
            return o.has("productId") && o.get("productId").isJsonPrimitive()
                    && productId.equals(o.get("productId").getAsString());
        } catch (JsonParseException | IllegalStateException e) {
            return false;
        }
    }

    /** The billing stand-in's signature: Base64 of SHA-256 over the receipt's text. */
    private static boolean signatureMatches(String receipt, String signData) {
        return MessageDigest.isEqual(signData.getBytes(StandardCharsets.US_ASCII),
                Base64.getEncoder().encode(digest(receipt)));
    }

    private void setPassword(User u, String password) {
        u.salt = randomHex(16);
        u.hash = sha256(u.salt + password);
    }

    private static boolean passwordMatches(User u, String password) {
        return u.hash != null && MessageDigest.isEqual(u.hash.getBytes(StandardCharsets.US_ASCII),
                sha256(u.salt + password).getBytes(StandardCharsets.US_ASCII));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String s) {
        return HexFormat.of().formatHex(digest(s));
    }

    private static byte[] digest(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(String value, String failMsg) {
        if (value.isEmpty()) throw new Fail(failMsg);
        return value;
    }

    private static Result ok(String msg, Object data) {
        return new Result(true, msg, data);
    }

    /** Insertion-ordered map from alternating keys and values (values may be null). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
