/*
 * Stand-in for the app's server (data/network/ParentalService), its photo host, SMS gateway and
 * billing: an HTTP server on 127.0.0.1 with in-memory state, every answer computed from what the
 * app sent. The SMS gateway logs each code to System.out and keeps it for lastCode(phone). Billing
 * answers unpaid (the card page never confirms, scratch codes are refused) unless a test calls
 * acceptScratchCode or confirmCardPayment.
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public final class StubServer {

    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    /** Access tokens live an hour, refresh tokens 30 days, SMS and link codes 10 minutes. */
    private static final long ACCESS_TTL = HOUR, REFRESH_TTL = 30 * DAY, CODE_TTL = 10 * MINUTE;
    /** A paid period. At its end the next one is charged from the balance, or the account is in debt. */
    private static final long PERIOD = 30 * DAY;
    /** Wrong tries allowed for an SMS code; then it is dropped (error 135). */
    private static final int CODE_TRIES = 5;

    // Tariffs: alarms and buttons included per period, and prices in UAH.
    private static final String[] TIERS = {"free", "lite", "full"};
    private static final int[] TIER_ALARMS = {1, 3, 10}, TIER_DEVICES = {1, 2, 5};
    private static final double[] ACCOUNT_PRICE = {99, 199, 399}, DEVICE_PRICE = {49, 39, 29}, ALARM_PRICE = {150, 120, 90};
    /** Statuses of PATCH alarm/{id}/{status} that end an alarm; any other one is only kept. */
    private static final List<String> CLOSING = Arrays.asList("closed", "canceled", "cancelled", "done", "finished");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private long clockOffset;
    private int nextId = 1;

    private final Map<String, Account> accounts = new LinkedHashMap<>();  // by phone
    private final Map<String, Session> sessions = new HashMap<>();         // by access token
    private final Map<String, Code> codes = new HashMap<>();               // SMS codes by purpose
    private final Map<String, String> lastCodes = new HashMap<>();         // phone -> last SMS code
    private final Map<String, Code> linkCodes = new HashMap<>();           // by code
    private final Map<String, Double> scratchCodes = new HashMap<>();      // only tests add these
    private final Map<Integer, Alarm> alarms = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();            // by photo_path

    private static final class Account {
        int id, alarmsUsed, payedDevices;
        String phone, mode = "free", nextMode = "free", status = "new", demoAlarmAt;
        Integer mainDeviceId;
        long paidTo;
        double balance, alarmCharges;
        boolean tariffSet, autoPay;
        final Map<String, App> apps = new LinkedHashMap<>();            // by device identifier
        final Map<Integer, JsonObject> devices = new LinkedHashMap<>(); // buttons, as sent
        final List<JsonObject> cards = new ArrayList<>(), history = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>(), locations = new ArrayList<>();
        final List<String> diagnostics = new ArrayList<>(), verifiedPhones = new ArrayList<>();
    }

    /** One phone signed in to an account. */
    private static final class App {
        int id;
        String identifier, osType, pushToken;
        boolean master;
        JsonElement tech;
        Alarm alarm, lastAlarm;
    }

    private static final class Alarm {
        int id;
        App app;
        Account account;
        String status = "active", comment;
        JsonObject location;
    }

    private static final class Session {
        String access, refresh;
        long accessExpires, refreshExpires;
        Account account;
        App app;
    }

    /** An SMS code or a link code. */
    private static final class Code {
        String code;
        long expires;
        int tries;
        Account account;
    }

    /** An error answer, thrown and then written as it is. */
    private static final class Fail extends RuntimeException {
        final int http;
        final JsonObject body;

        Fail(int http, JsonObject body) {
            super(null, null, false, false);
            this.http = http;
            this.body = body;
        }
    }

    private static final class Req {
        String method, path, contentType, auth, text = "";
        String[] seg;
        byte[] raw;
        JsonObject body = new JsonObject();
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
    }

    // ---- public API, for tests and the app's start command ----

    /** Starts on 127.0.0.1 at a free port; returns the base URL, e.g. http://127.0.0.1:40123 (photo paths start with /). */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        // started from a daemon thread, its dispatcher is a daemon: a missed stop() can't hold the JVM
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        HttpServer h = http;
        http = null;
        // not under the lock: stopping waits for a request in progress, and that needs the lock
        if (h != null) h.stop(0);
    }

    /** The last SMS code the gateway sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(normPhone(phone));
    }

    /** Makes pay/balance/scratch accept this code once, crediting amount; kept as the app sends it, lowercased and trimmed. */
    public synchronized void acceptScratchCode(String code, double amount) {
        scratchCodes.put(code.toLowerCase(Locale.ROOT).trim(), amount);
    }

    /** The bank confirms a card payment (the subscription page): the card is kept (default if first), the subscription is on and the amount credited. */
    public synchronized boolean confirmCardPayment(String phone, String cardPan, double amount) {
        Account a = accounts.get(normPhone(phone));
        if (a == null) return false;
        JsonObject card = null;
        for (JsonObject c : a.cards) if (cardPan.equals(str(c, "card_pan"))) card = c;
        if (card == null) {
            String type = cardPan.startsWith("4") ? "Visa" : cardPan.startsWith("5") ? "MasterCard" : "Card";
            card = obj("id", nextId++, "card_pan", cardPan, "card_type", type, "issuer_bank_name", "Stand-in bank",
                    "is_default", a.cards.isEmpty(), "count_unsuccessful_attempts", 0);
            a.cards.add(card);
        }
        card.addProperty("last_message", "Approved");
        card.addProperty("last_transaction_at", time(now()));
        a.autoPay = true;
        credit(a, amount);
        return true;
    }

    /** Adds a notification for the account, as if the server had pushed it; returns its id. */
    public synchronized String addNotification(String phone, String type, JsonObject data) {
        Account a = accounts.get(normPhone(phone));
        return a == null ? null : notify(a, type, null, data);
    }

    /** Moves the server's clock forward (token, code and tariff expiry). */
    public synchronized void advanceTime(long millis) {
        clockOffset += millis;
    }

    /** What the server holds for a phone: account (first app), buttons, uploads, notifications. */
    public synchronized JsonObject snapshot(String phone) {
        Account a = accounts.get(normPhone(phone));
        if (a == null) return null;
        tick(a);
        JsonObject push = new JsonObject();
        for (App p : a.apps.values()) push.addProperty(p.identifier, p.pushToken);
        return obj("account", accountJson(a, a.apps.isEmpty() ? null : a.apps.values().iterator().next()),
                "devices", devicesJson(a), "locations", gson.toJsonTree(a.locations), "push_tokens", push,
                "diagnostics", gson.toJsonTree(a.diagnostics), "notifications", gson.toJsonTree(a.notifications),
                "verified_phones", gson.toJsonTree(a.verifiedPhones));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String path = ex.getRequestURI().getPath();
        Object res;
        try {
            Req r = read(ex);
            synchronized (this) {
                res = route(r);
            }
        } catch (Fail f) {
            status = f.http;
            res = f.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            res = error(0, String.valueOf(e));
        }
        byte[] out = res instanceof byte[] ? (byte[]) res : gson.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", !(res instanceof byte[]) ? "application/json; charset=utf-8"
                : path.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        r.seg = r.path.split("/");
        String q = ex.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        r.raw = buf.toByteArray();
        if (r.contentType != null && r.contentType.startsWith("multipart/")) return r;
        r.text = new String(r.raw, StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(r.text);
            if (e.isJsonObject()) r.body = e.getAsJsonObject();
            else if (e.isJsonPrimitive()) r.text = e.getAsString(); // a plain-text body sent as a JSON string
        } catch (RuntimeException notJson) {
            // kept as plain text
        }
        return r;
    }

    /** Matches method and path; "*" takes any one segment into r.args. */
    private boolean is(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.seg.length) return false;
        r.args.clear();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) r.args.add(r.seg[i]);
            else if (!p[i].equals(r.seg[i])) return false;
        }
        return true;
    }

    private Object route(Req r) {
        if (r.method.equals("GET") && r.path.startsWith("photos/")) {
            byte[] b = photos.get("/" + r.path);
            if (b == null) throw fail(404, 0, "No such photo");
            return b;
        }
        if (is(r, "POST", "v2/login/one")) return loginOne(r);
        if (is(r, "POST", "v2/login/two")) return loginTwo(r);
        if (is(r, "POST", "v2/login/code")) return loginCode(r);
        if (is(r, "POST", "token/refresh")) return refresh(r);
        if (is(r, "GET", "payment/settings")) return pricing();

        Session s = auth(r);
        Account a = s.account;
        tick(a);
        if (is(r, "GET", "v2/me")) return ok(accountJson(a, s.app));
        if (is(r, "GET", "v2/devices")) return ok(devicesJson(a));
        if (is(r, "POST", "devices/alarm/demo")) {
            a.demoAlarmAt = time(now());
            return ok(null);
        }
        if (is(r, "POST", "devices/alarm")) return alarm(a, s.app);
        if (is(r, "POST", "devices/alarm/user-data")) return alarmData(a, r);
        if (is(r, "PATCH", "alarm/*/*")) return alarmStatus(a, r);
        if (is(r, "POST", "devices/change-phone")) return changePhone(a, r);
        if (is(r, "POST", "devices")) return ok(deviceJson(a, saveDevice(a, s.app, null, r.body)));
        if (is(r, "PATCH", "devices/*")) return ok(deviceJson(a, saveDevice(a, s.app, device(a, r.args.get(0)), r.body)));
        if (is(r, "DELETE", "devices/*")) return deleteDevice(a, device(a, r.args.get(0)));
        if (is(r, "PATCH", "devices/*/set-main")) return setMain(a, s.app, device(a, r.args.get(0)));
        if (is(r, "POST", "devices/*/photo")) return photo(a, device(a, r.args.get(0)), r);
        if (is(r, "PATCH", "mode")) return mode(a, r);
        if (is(r, "POST", "pay/balance/scratch")) return scratch(a, r);
        if (is(r, "GET", "payment/auto-pay")) {
            if (defaultCard(a) == null) throw fail(400, 24, "No card to pay with");
            a.autoPay = true;
            return ok(null);
        }
        if (is(r, "GET", "payment/cancel-subscription")) {
            a.autoPay = false;
            return ok(accountJson(a, s.app));
        }
        if (is(r, "GET", "payment/subscriptions")) return ok(gson.toJsonTree(a.cards));
        if (is(r, "POST", "payment/default-card")) return updateCards(a, card(a, r), true);
        if (is(r, "DELETE", "payment/delete-card")) return updateCards(a, card(a, r), false);
        if (is(r, "GET", "payment/history")) return obj("payment_history", newestFirst(a.history));
        if (is(r, "GET", "pay/subscription/wayforpay")) return cardPage(a);
        if (is(r, "PATCH", "notifications/push/read")) {
            for (JsonObject n : a.notifications) if (n.get("read_at").isJsonNull()) n.addProperty("read_at", time(now()));
            return ok(null);
        }
        if (is(r, "GET", "notifications/push")) return ok(obj("notifications", newestFirst(a.notifications)));
        if (is(r, "GET", "notifications/push/unread/count")) {
            int unread = 0;
            for (JsonObject n : a.notifications) if (n.get("read_at").isJsonNull()) unread++;
            return ok(obj("notifications", unread));
        }
        if (is(r, "POST", "user-app/location")) return location(a, s.app, r);
        if (is(r, "POST", "user-app/diagnostic")) {
            if (r.text.trim().isEmpty()) throw invalid("report", "The report is empty");
            a.diagnostics.add(r.text);
            return ok(null);
        }
        if (is(r, "POST", "push-token")) {
            s.app.pushToken = str(r.body, "push_token");
            return ok(null);
        }
        if (is(r, "GET", "v2/user/login-code")) return linkCode(a);
        if (is(r, "GET", "v2/logout")) {
            sessions.remove(s.access);
            App app = a.apps.get(r.query.get("device_identifier"));
            if (app != null) app.pushToken = null;
            return ok(null);
        }
        throw fail(404, 0, "No route " + r.method + " " + r.path);
    }

    // ---- sign-in and tokens ----

    private JsonObject loginOne(Req r) {
        String phone = phone(r.body, "phone");
        need(r.body, "device_identifier");
        sendCode("login:" + phone, phone, null);
        return ok(null);
    }

    private JsonObject loginTwo(Req r) {
        String phone = phone(r.body, "phone");
        checkCode("login:" + phone, need(r.body, "code"));
        Account a = accounts.get(phone);
        boolean existed = a != null;
        if (a == null) {
            a = new Account();
            a.id = nextId++;
            a.phone = phone;
            accounts.put(phone, a);
        }
        return ok(login(a, r, existed, true));
    }

    private JsonObject loginCode(Req r) {
        String code = need(r.body, "code").trim();
        Code c = linkCodes.remove(code);
        if (c == null || c.expires <= now()) throw fail(400, 1, "The code is wrong or expired");
        return ok(login(c.account, r, true, false));
    }

    /** Signs a phone in: its app record (master when it signed in with the account's own SMS code) and tokens. */
    private JsonObject login(Account a, Req r, boolean existed, boolean master) {
        tick(a);
        String id = need(r.body, "device_identifier");
        App app = a.apps.get(id);
        if (app == null) {
            app = new App();
            app.id = nextId++;
            app.identifier = id;
            a.apps.put(id, app);
        }
        app.master = master;
        app.osType = str(r.body, "device_type");
        if (r.body.has("phone_technical_data")) app.tech = r.body.get("phone_technical_data");
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) if (it.next().app == app) it.remove();
        return obj("tokens", tokens(newSession(a, app)), "account", accountJson(a, app), "devices", devicesJson(a),
                "exist_user", existed);
    }

    private JsonObject refresh(Req r) {
        String token = str(r.body, "refresh_token");
        for (Session s : sessions.values()) {
            if (s.refresh.equals(token) && s.refreshExpires > now()) {
                sessions.remove(s.access);
                return ok(obj("tokens", tokens(newSession(s.account, s.app))));
            }
        }
        throw fail(401, 4, "The refresh token is invalid or expired");
    }

    private Session newSession(Account a, App app) {
        Session s = new Session();
        s.access = digits(32);
        s.refresh = digits(32);
        s.accessExpires = now() + ACCESS_TTL;
        s.refreshExpires = now() + REFRESH_TTL;
        s.account = a;
        s.app = app;
        sessions.put(s.access, s);
        return s;
    }

    private JsonObject tokens(Session s) {
        return obj("access_token", s.access, "access_token_expires_at", time(s.accessExpires), "refresh_token", s.refresh);
    }

    /** The session of the "Bearer ..." header; 401 when it is missing, unknown or expired. */
    private Session auth(Req r) {
        String h = r.auth == null ? "" : r.auth.trim();
        Session s = h.startsWith("Bearer ") ? sessions.get(h.substring(7).trim()) : null;
        if (s == null || s.accessExpires <= now()) throw new Fail(401, obj("status", false, "message", "Unauthenticated"));
        return s;
    }

    /** The SMS gateway: a new 6-digit code for this purpose, written to the log. */
    private void sendCode(String key, String phone, Account a) {
        Code c = new Code();
        c.code = digits(6);
        c.expires = now() + CODE_TTL;
        c.account = a;
        codes.put(key, c);
        lastCodes.put(phone, c.code);
        System.out.println("[server] SMS to " + phone + ": code " + c.code);
    }

    private void checkCode(String key, String given) {
        Code c = codes.get(key);
        if (c == null || c.expires <= now()) throw fail(400, 1, "The code is wrong or expired");
        if (!c.code.equals(given.trim())) {
            if (++c.tries < CODE_TRIES) throw fail(400, 1, "The code is wrong");
            codes.remove(key);
            throw fail(400, 135, "Too many attempts");
        }
        codes.remove(key);
    }

    private JsonObject linkCode(Account a) {
        linkCodes.values().removeIf(c -> c.account == a || c.expires <= now());
        Code c = new Code();
        do {
            c.code = digits(6);
        } while (linkCodes.containsKey(c.code));
        c.expires = now() + CODE_TTL;
        c.account = a;
        linkCodes.put(c.code, c);
        return obj("code", c.code, "expired_at", time(c.expires));
    }

    // ---- buttons ----

    private JsonObject device(Account a, String id) {
        JsonObject d = id.matches("\\d{1,9}") ? a.devices.get(Integer.parseInt(id)) : null;
        if (d == null) throw fail(404, 12, "The button is not on this account");
        return d;
    }

    /** POST devices (d null) or PATCH devices/{id}: a physical button needs a 15-digit IMEI no other button has. */
    private JsonObject saveDevice(Account a, App app, JsonObject d, JsonObject b) {
        boolean create = d == null;
        String name = create || b.has("name") ? need(b, "name") : str(d, "name");
        String virt = b.has("virt_type") ? str(b, "virt_type") : create ? "physical" : str(d, "virt_type");
        boolean virtual = "virtual".equals(virt);
        String imei = b.has("imei") ? str(b, "imei") : create ? null : str(d, "imei");
        if (!virtual) {
            if (imei == null || !imei.trim().matches("\\d{15}")) throw fail(400, 103, "No tracker has this IMEI");
            imei = imei.trim();
            for (Account o : accounts.values()) {
                for (JsonObject x : o.devices.values()) {
                    if (x != d && imei.equals(str(x, "imei"))) throw fail(400, 104, "This IMEI is already added");
                }
            }
        }
        if (str(b, "user_phone") != null && !str(b, "user_phone").trim().isEmpty()) phone(b, "user_phone");
        if (create) {
            d = obj("id", nextId++, "created_at", time(now()), "alarm_id", null, "battery", 0, "photo_path", null,
                    "label", null, "user_phone", null, "additional_info", null, "device_id", null);
            a.devices.put(d.get("id").getAsInt(), d);
        }
        d.addProperty("name", name);
        d.addProperty("virt_type", virt);
        d.addProperty("imei", virtual ? null : imei);
        for (String k : new String[]{"label", "user_phone", "additional_info"}) if (b.has(k)) d.addProperty(k, str(b, k));
        if (virtual && d.get("device_id").isJsonNull()) {
            // a virtual button is the phone that registers it
            JsonObject tech = app.tech != null && app.tech.isJsonObject() ? app.tech.getAsJsonObject() : new JsonObject();
            d.addProperty("device_id", app.id);
            d.addProperty("device_brand", str(tech, "vendor"));
            d.addProperty("device_model", str(tech, "model"));
            d.add("phone_technical_data", app.tech);
        } else if (!virtual) {
            for (String k : new String[]{"device_id", "device_brand", "device_model", "phone_technical_data"}) d.add(k, null);
        }
        if (create) notify(a, "App\\Notifications\\NewDevice", name, null);
        return d;
    }

    /** A virtual button is reachable while its phone holds a live session. */
    private JsonObject deviceJson(Account a, JsonObject d) {
        JsonObject o = d.deepCopy();
        boolean live = false;
        if ("virtual".equals(str(d, "virt_type"))) {
            for (Session s : sessions.values()) {
                live |= s.account == a && String.valueOf(s.app.id).equals(str(d, "device_id")) && s.refreshExpires > now();
            }
        }
        o.addProperty("access_token_status", live);
        return o;
    }

    private JsonArray devicesJson(Account a) {
        JsonArray list = new JsonArray();
        for (JsonObject d : a.devices.values()) list.add(deviceJson(a, d));
        return list;
    }

    private JsonObject deleteDevice(Account a, JsonObject d) {
        int id = d.get("id").getAsInt();
        if (!d.get("alarm_id").isJsonNull()) throw fail(400, 102, "The button has an alarm in progress");
        a.devices.remove(id);
        photos.remove(str(d, "photo_path"));
        if (Integer.valueOf(id).equals(a.mainDeviceId)) a.mainDeviceId = null;
        return ok(obj("id", id));
    }

    private JsonObject setMain(Account a, App app, JsonObject d) {
        if (app.alarm != null) throw fail(400, a.mainDeviceId == null ? 101 : 102, "Not during an alarm");
        a.mainDeviceId = d.get("id").getAsInt();
        return ok(deviceJson(a, d));
    }

    /** Keeps the multipart part "photo"; GET on the answered photo_path serves it back. */
    private JsonObject photo(Account a, JsonObject d, Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw invalid("photo", "Send the photo as multipart/form-data");
        String boundary = "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        String all = new String(r.raw, StandardCharsets.ISO_8859_1); // one char per byte
        for (int at = all.indexOf(boundary), next; at >= 0; at = next) {
            next = all.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = all.substring(at + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? "" : part.substring(0, split).toLowerCase(Locale.ROOT);
            if (!head.contains("name=\"photo\"")) continue;
            byte[] bytes = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (bytes.length == 0) throw invalid("photo", "The photo is empty");
            String path = "/photos/" + d.get("id").getAsInt() + "-" + (nextId++) + (head.contains("png") ? ".png" : ".jpg");
            photos.remove(str(d, "photo_path"));
            photos.put(path, bytes);
            d.addProperty("photo_path", path);
            return ok(deviceJson(a, d));
        }
        throw invalid("photo", "No part named photo");
    }

    /** Without a code: an SMS code to new_phone. With it: the button (or the account) gets the phone. */
    private JsonObject changePhone(Account a, Req r) {
        String phone = phone(r.body, "new_phone"), deviceId = str(r.body, "device_id");
        JsonObject d = deviceId == null ? null : device(a, deviceId);
        for (Account o : accounts.values()) {
            for (JsonObject x : o.devices.values()) {
                if (o != a && phone.equals(normPhone(str(x, "user_phone")))) throw fail(400, 41, "The phone is used in another account");
            }
        }
        String key = "change:" + a.id + ":" + phone, code = str(r.body, "code");
        if (code == null) {
            sendCode(key, phone, a);
            return ok(null);
        }
        checkCode(key, code);
        if (d == null) {
            if (!a.verifiedPhones.contains(phone)) a.verifiedPhones.add(phone);
            return ok(null);
        }
        d.addProperty("user_phone", phone);
        return ok(deviceJson(a, d));
    }

    // ---- alarms and locations ----

    /** Needs a paid tariff ("active"); alarms above its count cost ALARM_PRICE. Else error_code 35, money: the sum missing. */
    private JsonObject alarm(Account a, App app) {
        if (app.alarm != null) return ok(obj("alarm_id", app.alarm.id));
        int t = tier(a.mode);
        double price = a.alarmsUsed >= TIER_ALARMS[t] ? ALARM_PRICE[t] : 0;
        double missing = !"active".equals(a.status) ? cost(a, t) - a.balance : price - a.balance;
        if (!"active".equals(a.status) || a.balance < price) {
            JsonObject o = error(35, "The balance does not cover an alarm");
            o.addProperty("money", Math.round(Math.max(0, missing) * 100) / 100.0);
            return o;
        }
        Alarm al = new Alarm();
        al.id = nextId++;
        al.app = app;
        al.account = a;
        alarms.put(al.id, al);
        app.alarm = al;
        app.lastAlarm = al;
        a.alarmsUsed++;
        if (price > 0) {
            a.balance -= price;
            a.alarmCharges += price;
            history(a, "withdrawal", price, breakdown(0, 0, 0, price));
        }
        JsonObject main = a.mainDeviceId == null ? null : a.devices.get(a.mainDeviceId);
        if (main != null) main.addProperty("alarm_id", al.id);
        String name = main == null ? null : str(main, "name");
        notify(a, "App\\Notifications\\Alarm", name, null);
        return ok(obj("alarm_id", al.id));
    }

    private Alarm alarmOf(Account a, String id) {
        Alarm al = id != null && id.trim().matches("\\d{1,9}") ? alarms.get(Integer.parseInt(id.trim())) : null;
        if (al == null || al.account != a) throw fail(404, 0, "No such alarm on this account");
        return al;
    }

    private JsonObject alarmData(Account a, Req r) {
        Alarm al = alarmOf(a, need(r.body, "alarm_id"));
        if (r.body.has("location") && r.body.get("location").isJsonObject()) fix(al, r.body.getAsJsonObject("location"));
        if (r.body.has("comment")) al.comment = str(r.body, "comment");
        return ok(null);
    }

    private void fix(Alarm al, JsonObject l) {
        al.location = obj("id", "fix-" + (nextId++), "lat", num(l, "lat"), "lon", num(l, "lon"),
                "accuracy", l.has("accuracy") ? num(l, "accuracy") : 0);
    }

    private JsonObject alarmStatus(Account a, Req r) {
        Alarm al = alarmOf(a, r.args.get(0));
        al.status = r.args.get(1);
        if (CLOSING.contains(al.status.toLowerCase(Locale.ROOT)) && al.app.alarm == al) {
            al.app.alarm = null;
            String name = null;
            for (JsonObject d : a.devices.values()) {
                if (String.valueOf(al.id).equals(str(d, "alarm_id"))) {
                    d.add("alarm_id", null);
                    name = str(d, "name");
                }
            }
            notify(a, "App\\Notifications\\AlarmOff", name, null);
        }
        return ok(obj("alarm_id", al.id, "status", al.status));
    }

    /** Kept per account; while the phone has an alarm, it is also the alarm's last location. */
    private JsonObject location(Account a, App app, Req r) {
        if (!r.body.has("location") || !r.body.get("location").isJsonObject()) throw invalid("location", "No location");
        JsonObject l = r.body.getAsJsonObject("location").deepCopy();
        num(l, "lat");
        num(l, "lon");
        l.addProperty("device_identifier", app.identifier);
        l.addProperty("received_at", time(now()));
        a.locations.add(l);
        if (app.alarm != null) fix(app.alarm, l);
        return ok(null);
    }

    // ---- tariff and billing ----

    private static int tier(String mode) {
        return Math.max(0, Arrays.asList(TIERS).indexOf(mode));
    }

    private static int extraDevices(Account a, int t) {
        return Math.max(0, a.devices.size() - TIER_DEVICES[t]);
    }

    /** A period's price: the account fee plus each button above the tariff's count. */
    private static double cost(Account a, int t) {
        return ACCOUNT_PRICE[t] + extraDevices(a, t) * DEVICE_PRICE[t];
    }

    private JsonObject pricing() {
        JsonObject modes = new JsonObject(), prices = new JsonObject();
        for (int t = 0; t < TIERS.length; t++) {
            modes.add(TIERS[t], obj("alarms_count", TIER_ALARMS[t], "devices_count", TIER_DEVICES[t]));
            prices.add(TIERS[t], obj("account", obj("1_month", obj("UAH", ACCOUNT_PRICE[t])),
                    "device", obj("UAH", DEVICE_PRICE[t]), "alarm", obj("UAH", ALARM_PRICE[t])));
        }
        return obj("modes", modes, "prices", prices);
    }

    /** Ends paid periods that are over: the next one (in next_mode) is charged, or the account is in debt. */
    private void tick(Account a) {
        while ("active".equals(a.status) && a.paidTo <= now()) {
            a.mode = a.nextMode;
            if (!charge(a, a.paidTo)) {
                a.status = "debt";
                notify(a, "App\\Notifications\\Pay", null, obj("payment", obj("type", "expired")));
            }
        }
    }

    private boolean charge(Account a, long from) {
        int t = tier(a.mode), extra = extraDevices(a, t);
        double total = cost(a, t);
        if (a.balance + 1e-9 < total) return false;
        a.balance -= total;
        a.status = "active";
        a.paidTo = from + PERIOD;
        a.alarmsUsed = 0;
        a.alarmCharges = 0;
        a.payedDevices = TIER_DEVICES[t] + extra;
        history(a, "withdrawal", total, breakdown(ACCOUNT_PRICE[t], extra, extra * DEVICE_PRICE[t], 0));
        notify(a, "App\\Notifications\\Pay", null, obj("payment", obj("type", "paid", "sum", money(total))));
        return true;
    }

    /** A top-up: no history row, as those list a charge's parts (tariff, extra buttons, alarms) and a top-up has none. */
    private void credit(Account a, double amount) {
        a.balance += amount;
        if (!"active".equals(a.status)) charge(a, now());
    }

    /** While paid, the new mode starts with the next period; otherwise at once. */
    private JsonObject mode(Account a, Req r) {
        String m = need(r.body, "mode");
        if (!Arrays.asList(TIERS).contains(m)) throw invalid("mode", "Unknown mode");
        a.tariffSet = true;
        a.nextMode = m;
        if (!"active".equals(a.status)) {
            a.mode = m;
            charge(a, now());
        }
        return ok(null);
    }

    private JsonObject scratch(Account a, Req r) {
        Double amount = scratchCodes.remove(need(r.body, "code").trim());
        if (amount == null) throw fail(400, 25, "The scratch code is not valid");
        credit(a, amount);
        JsonObject o = ok(null);
        o.addProperty("money", a.balance);
        return o;
    }

    /** The card page: an order for the sum due. Nothing on it confirms; only confirmCardPayment does. */
    private JsonObject cardPage(Account a) {
        double sum = Math.max(1, cost(a, tier("active".equals(a.status) ? a.nextMode : a.mode)) - a.balance);
        return obj("html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Card payment</title></head><body>"
                + "<h3>Card payment</h3><p>Order " + (nextId++) + " for " + a.phone + ": " + money(sum) + " UAH</p>"
                + "<p id=\"state\">Waiting for the bank's confirmation.</p></body></html>");
    }

    private JsonObject defaultCard(Account a) {
        for (JsonObject c : a.cards) if (c.get("is_default").getAsBoolean()) return c;
        return null;
    }

    private JsonObject card(Account a, Req r) {
        String id = need(r.body, "subscription_id").trim();
        for (JsonObject c : a.cards) if (c.get("id").getAsString().equals(id)) return c;
        throw invalid("subscription_id", "No such card on this account");
    }

    /** POST default-card or DELETE delete-card; both answer the cards left. */
    private JsonObject updateCards(Account a, JsonObject card, boolean makeDefault) {
        if (makeDefault) {
            for (JsonObject c : a.cards) c.addProperty("is_default", c == card);
        } else {
            a.cards.remove(card);
            if (card.get("is_default").getAsBoolean() && !a.cards.isEmpty()) a.cards.get(0).addProperty("is_default", true);
            a.autoPay &= !a.cards.isEmpty();
        }
        return ok(gson.toJsonTree(a.cards));
    }

    private void history(Account a, String type, double amount, JsonObject payload) {
        a.history.add(obj("id", nextId++, "created_at", time(now()), "amount", money(amount), "type", type,
                "balance", money(a.balance), "payload", payload));
    }

    private static JsonObject breakdown(double account, int devicesCount, double devices, double alarms) {
        return obj("account", money(account), "devices_count", String.valueOf(devicesCount), "devices", money(devices),
                "security_departures", money(alarms));
    }

    // ---- account ----

    private JsonObject accountJson(Account a, App app) {
        boolean active = "active".equals(a.status);
        int next = tier(active ? a.nextMode : a.mode);
        JsonObject card = defaultCard(a);
        String paidTo = a.paidTo == 0 ? null : time(a.paidTo);
        JsonObject appJson = app == null ? null : obj("id", app.id, "user_id", a.id, "device_identifier", app.identifier,
                "os_type", app.osType, "main_device_id", a.mainDeviceId == null ? null : String.valueOf(a.mainDeviceId),
                "demo_alarm_at", a.demoAlarmAt, "master", app.master,
                "alarm_id", app.alarm == null ? null : String.valueOf(app.alarm.id),
                "alarm_last_comment", app.lastAlarm == null ? null : app.lastAlarm.comment,
                "alarm_last_location", app.lastAlarm == null ? null : app.lastAlarm.location,
                "phone_technical_data", app.tech);
        JsonObject sum = obj("id", a.id, "sum", Math.max(0, cost(a, next) - a.balance), "cash_balance", a.balance,
                "paid_to", paidTo, "account", ACCOUNT_PRICE[next], "devices", extraDevices(a, next) * DEVICE_PRICE[next],
                "devices_count", extraDevices(a, next), "security_departures", a.alarmCharges,
                "security_departures_count", a.alarmsUsed);
        return obj("id", a.id, "name", null, "phone", a.phone, "mode", a.mode, "next_mode", a.nextMode,
                "status", a.status, "paid_to", paidTo, "cash_balance", a.balance, "security_departures_count", a.alarmsUsed,
                "payed_devices_count", a.payedDevices, "currency", "UAH", "alarm_enabled", active,
                "is_set_tariff", a.tariffSet, "card_pan", card == null ? null : str(card, "card_pan"),
                "default_payment_subscription", a.autoPay ? card : null, "app", appJson, "recommendation_sum", sum);
    }

    /** data defaults to {name: deviceName}, which data/model/NotificationItem reads. */
    private String notify(Account a, String type, String deviceName, JsonObject data) {
        String id = String.valueOf(nextId++);
        a.notifications.add(obj("id", id, "created_at", time(now()), "type", type, "read_at", null, "device_name",
                deviceName, "data", data != null ? data : deviceName == null ? new JsonObject() : obj("name", deviceName)));
        return id;
    }

    // ---- small helpers ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Server times are UTC, "yyyy-MM-dd HH:mm:ss", as the app parses them. */
    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** Drops spaces, dashes and brackets: "+380 (50) 123-45-67" is "+380501234567". */
    private static String normPhone(String p) {
        return p == null ? null : p.trim().replaceAll("(?!^\\+)[^0-9]", "");
    }

    private String phone(JsonObject b, String key) {
        String p = normPhone(str(b, key));
        if (p == null || !p.matches("\\+?\\d{10,15}")) throw invalid(key, "The phone is not valid");
        return p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw invalid(key, "The field is required");
        return v;
    }

    private static double num(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            throw invalid(key, "A number is required");
        }
    }

    /** obj("a", 1, "b", "x", "c", null) is {"a":1,"b":"x","c":null}. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray newestFirst(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) a.add(list.get(i));
        return a;
    }

    private static JsonObject ok(JsonElement data) {
        return obj("status", true, "data", data);
    }

    private static JsonObject error(int code, String message) {
        return code == 0 ? obj("status", false, "message", message) : obj("status", false, "error_code", code, "message", message);
    }

    private static Fail fail(int http, int code, String message) {
        return new Fail(http, error(code, message));
    }

    /** A field the server can't take: 422, error_code 2 and errors{field: [message]}. */
    private static Fail invalid(String field, String message) {
        JsonObject o = error(2, message);
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", obj(field, list));
        return new Fail(422, o);
    }
}
