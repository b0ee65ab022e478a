/*
 * Stand-in for the app's server: the API behind data/network/ParentalService (34 endpoints), the
 * photo host behind DeviceView.photoUrl, the SMS gateway and the billing. A plain HTTP server on
 * 127.0.0.1 (port chosen at start) with in-memory state; every answer is computed from what the
 * app sent. The SMS gateway writes each code to System.out and keeps it for lastCode(phone).
 * Billing answers unpaid: the card page never confirms, auto-pay links nothing without a card and
 * scratch codes are refused, unless a test calls acceptScratchCode or confirmCardPayment.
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
    /** Access tokens live an hour, refresh tokens 30 days; SMS and link codes 10 minutes. */
    private static final long ACCESS_TTL = HOUR, REFRESH_TTL = 30 * DAY, CODE_TTL = 10 * MINUTE;
    /** A paid period; at its end the next one is charged from the balance, or the account is in debt. */
    private static final long PERIOD = 30 * DAY;
    /** A wrong SMS code may be typed this many times; then the code is dropped (error 135). */
    private static final int CODE_TRIES = 5;

    // Tariffs: alarms included per period, buttons included, and prices (UAH).
    private static final String[] TIERS = {"free", "lite", "full"};
    private static final int[] TIER_ALARMS = {1, 3, 10}, TIER_DEVICES = {1, 2, 5};
    private static final double[] ACCOUNT_PRICE = {99, 199, 399}, DEVICE_PRICE = {49, 39, 29}, ALARM_PRICE = {150, 120, 90};
    /** Alarm statuses (PATCH alarm/{id}/{status}) that end the alarm; any other one is only kept. */
    private static final List<String> CLOSING = Arrays.asList("closed", "close", "cancel", "canceled", "cancelled",
            "done", "finished", "completed", "off");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private long clockOffset;
    private int nextId = 1;

    private final Map<String, Account> accounts = new LinkedHashMap<>();  // by phone
    private final Map<String, Session> sessions = new HashMap<>();         // by access token
    private final Map<String, Code> codes = new HashMap<>();               // SMS codes by purpose
    private final Map<String, String> lastCodes = new HashMap<>();         // phone -> last SMS code
    private final Map<String, Code> linkCodes = new HashMap<>();           // link code -> account
    private final Map<String, Double> scratchCodes = new HashMap<>();      // only tests add these
    private final Map<Integer, Alarm> alarms = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();            // by photo_path

    private static final class Account {
        int id;
        String phone, mode = "free", nextMode = "free", status = "new", demoAlarmAt;
        Integer mainDeviceId;
        long paidTo;
        double balance, alarmCharges, pendingOrderSum;
        int alarmsUsed, payedDevices, pendingOrder;
        boolean tariffSet, autoPay;
        final Map<String, App> apps = new LinkedHashMap<>();
        final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
        final List<JsonObject> cards = new ArrayList<>(), history = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>(), locations = new ArrayList<>();
        final List<String> diagnostics = new ArrayList<>(), verifiedPhones = new ArrayList<>();
    }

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
        int locations;
    }

    private static final class Session {
        String access, refresh;
        long accessExpires, refreshExpires;
        Account account;
        App app;
    }

    private static final class Code {
        String code;
        long expires;
        int tries;
        Account account;
    }

    private static final class Fail extends RuntimeException {
        final int http;
        final JsonObject body;

        Fail(int http, JsonObject body) {
            super(body.toString(), null, false, false);
            this.http = http;
            this.body = body;
        }
    }

    private static final class Req {
        String method, path, text = "";
        String[] seg;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] raw;
        String contentType;
        String auth;
    }

    // ---- public API: for tests and the app's start command ----

    /** Starts on 127.0.0.1 at a free port and returns the base URL, e.g. http://127.0.0.1:40123/. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return baseUrl();
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The last SMS code the gateway sent to this phone, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(normPhone(phone));
    }

    /** Makes pay/balance/scratch accept this code once, crediting amount. */
    public synchronized void acceptScratchCode(String code, double amount) {
        scratchCodes.put(code.trim(), amount);
    }

    /**
     * The bank confirms a card payment: the card is saved (default if it is the first one), the
     * amount credited and the tariff charged when the balance covers it. False for an unknown phone.
     */
    public synchronized boolean confirmCardPayment(String phone, String cardPan, double amount) {
        Account a = accounts.get(normPhone(phone));
        if (a == null) return false;
        JsonObject card = null;
        for (JsonObject c : a.cards) if (cardPan.equals(c.get("card_pan").getAsString())) card = c;
        if (card == null) {
            card = new JsonObject();
            card.addProperty("id", nextId++);
            card.addProperty("card_pan", cardPan);
            card.addProperty("card_type", cardPan.startsWith("4") ? "Visa" : cardPan.startsWith("5") ? "MasterCard" : "Card");
            card.addProperty("issuer_bank_name", "Stand-in bank");
            card.addProperty("is_default", a.cards.isEmpty());
            card.addProperty("count_unsuccessful_attempts", 0);
            a.cards.add(card);
        }
        card.addProperty("last_message", "Approved");
        card.addProperty("last_transaction_at", time(now()));
        a.pendingOrder = 0;
        JsonObject pay = new JsonObject();
        pay.addProperty("card_pan", cardPan);
        pay.addProperty("sum", money(amount));
        notify(a, "NOTIFICATION_PCVS_OK", null, wrap("payment", pay));
        credit(a, amount, "card");
        return true;
    }

    /** Adds a notification for the account (as a push the server sent); returns its id. */
    public synchronized String addNotification(String phone, String type, JsonObject data) {
        Account a = accounts.get(normPhone(phone));
        return a == null ? null : notify(a, type, null, data);
    }

    /** A physical button reports its battery level (found by IMEI). */
    public synchronized boolean setTrackerBattery(String imei, int level) {
        for (Account a : accounts.values()) {
            for (JsonObject d : a.devices.values()) {
                if (imei.equals(str(d, "imei"))) {
                    d.addProperty("battery", level);
                    return true;
                }
            }
        }
        return false;
    }

    /** Moves the server's clock forward (token, code and tariff expiry). */
    public synchronized void advanceTime(long millis) {
        clockOffset += millis;
    }

    /** What the server holds for a phone: account, devices, alarms, uploads, notifications, billing. */
    public synchronized JsonObject snapshot(String phone) {
        Account a = accounts.get(normPhone(phone));
        if (a == null) return null;
        tick(a);
        JsonObject o = new JsonObject();
        o.add("account", accountJson(a, a.apps.isEmpty() ? null : a.apps.values().iterator().next()));
        o.add("devices", devicesJson(a));
        JsonArray al = new JsonArray();
        for (Alarm x : alarms.values()) {
            if (x.account != a) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", x.id);
            j.addProperty("status", x.status);
            j.addProperty("comment", x.comment);
            j.add("location", x.location);
            al.add(j);
        }
        o.add("alarms", al);
        o.add("locations", gson.toJsonTree(a.locations));
        o.add("diagnostics", gson.toJsonTree(a.diagnostics));
        JsonObject push = new JsonObject();
        for (App p : a.apps.values()) push.addProperty(p.identifier, p.pushToken);
        o.add("push_tokens", push);
        o.add("notifications", gson.toJsonTree(a.notifications));
        o.add("payment_history", gson.toJsonTree(a.history));
        o.add("cards", gson.toJsonTree(a.cards));
        return o;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getPath();
        try {
            Req r = read(ex);
            Object res;
            synchronized (this) {
                res = route(r);
            }
            status = 200;
            if (res instanceof byte[]) {
                out = (byte[]) res;
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                out = gson.toJson((JsonElement) res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.http;
            out = gson.toJson(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = gson.toJson(error(0, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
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
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        r.raw = buf.toByteArray();
        if (r.contentType == null || !r.contentType.startsWith("multipart/")) {
            r.text = new String(r.raw, StandardCharsets.UTF_8);
            if (r.text.trim().length() > 0) {
                try {
                    JsonElement e = JsonParser.parseString(r.text);
                    if (e.isJsonObject()) r.body = e.getAsJsonObject();
                    else if (e.isJsonPrimitive()) r.text = e.getAsString();
                } catch (RuntimeException notJson) {
                    // kept as plain text
                }
            }
        }
        return r;
    }

    private boolean is(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.seg.length) return false;
        for (int i = 0; i < p.length; i++) {
            if (!p[i].equals("*") && !p[i].equals(r.seg[i])) return false;
        }
        r.args.clear();
        for (int i = 0; i < p.length; i++) if (p[i].equals("*")) r.args.add(r.seg[i]);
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
            notify(a, "NOTIFICATION_PAYMENT_SUBSCRIPTION_CANCEL", null, null);
            return ok(accountJson(a, s.app));
        }
        if (is(r, "GET", "payment/subscriptions")) return ok(gson.toJsonTree(a.cards));
        if (is(r, "POST", "payment/default-card")) return defaultCard(a, card(a, r), true);
        if (is(r, "DELETE", "payment/delete-card")) return defaultCard(a, card(a, r), false);
        if (is(r, "GET", "payment/history")) {
            JsonArray h = new JsonArray();
            for (int i = a.history.size() - 1; i >= 0; i--) h.add(a.history.get(i));
            return wrap("payment_history", h);
        }
        if (is(r, "GET", "pay/subscription/wayforpay")) return cardPage(a);
        if (is(r, "PATCH", "notifications/push/read")) {
            for (JsonObject n : a.notifications) if (n.get("read_at").isJsonNull()) n.addProperty("read_at", time(now()));
            return ok(null);
        }
        if (is(r, "GET", "notifications/push")) {
            JsonArray list = new JsonArray();
            for (int i = a.notifications.size() - 1; i >= 0; i--) list.add(a.notifications.get(i));
            return ok(wrap("notifications", list));
        }
        if (is(r, "GET", "notifications/push/unread/count")) {
            int unread = 0;
            for (JsonObject n : a.notifications) if (n.get("read_at").isJsonNull()) unread++;
            JsonObject c = new JsonObject();
            c.addProperty("notifications", unread);
            return ok(c);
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
        Code c = linkCodes.get(code);
        if (c == null || c.expires <= now()) throw fail(400, 1, "The code is wrong or expired");
        linkCodes.remove(code);
        return ok(login(c.account, r, true, false));
    }

    /** Signs the device in: its app record (master when signed in by the account's own SMS code), tokens. */
    private JsonObject login(Account a, Req r, boolean existed, boolean master) {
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
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) {
            if (it.next().app == app) it.remove();
        }
        JsonObject o = new JsonObject();
        o.add("tokens", tokens(newSession(a, app)));
        o.add("account", accountJson(a, app));
        o.add("devices", devicesJson(a));
        o.addProperty("exist_user", existed);
        return o;
    }

    private JsonObject refresh(Req r) {
        String token = str(r.body, "refresh_token");
        for (Session s : sessions.values()) {
            if (s.refresh.equals(token) && s.refreshExpires > now()) {
                sessions.remove(s.access);
                return ok(wrap("tokens", tokens(newSession(s.account, s.app))));
            }
        }
        throw fail(401, 4, "The refresh token is invalid or expired");
    }

    private Session newSession(Account a, App app) {
        Session s = new Session();
        s.access = randomHex();
        s.refresh = randomHex();
        s.accessExpires = now() + ACCESS_TTL;
        s.refreshExpires = now() + REFRESH_TTL;
        s.account = a;
        s.app = app;
        sessions.put(s.access, s);
        return s;
    }

    private JsonObject tokens(Session s) {
        JsonObject t = new JsonObject();
        t.addProperty("access_token", s.access);
        t.addProperty("access_token_expires_at", time(s.accessExpires));
        t.addProperty("refresh_token", s.refresh);
        return t;
    }

    private Session auth(Req r) {
        String h = r.auth == null ? "" : r.auth.trim();
        Session s = h.startsWith("Bearer ") ? sessions.get(h.substring(7).trim()) : null;
        if (s == null || s.accessExpires <= now()) {
            JsonObject e = new JsonObject();
            e.addProperty("status", false);
            e.addProperty("message", "Unauthenticated");
            throw new Fail(401, e);
        }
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
            if (++c.tries >= CODE_TRIES) {
                codes.remove(key);
                throw fail(400, 135, "Too many attempts");
            }
            throw fail(400, 1, "The code is wrong");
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
        JsonObject o = new JsonObject();
        o.addProperty("code", c.code);
        o.addProperty("expired_at", time(c.expires));
        return o;
    }

    // ---- buttons ----

    private JsonObject device(Account a, String id) {
        JsonObject d = null;
        try {
            d = a.devices.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
            // not a button id
        }
        if (d == null) throw fail(404, 12, "The button is not on this account");
        return d;
    }

    private JsonObject saveDevice(Account a, App app, JsonObject d, JsonObject b) {
        boolean create = d == null;
        String name = create ? need(b, "name") : b.has("name") ? need(b, "name") : str(d, "name");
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
        if (b.has("user_phone") && str(b, "user_phone") != null && !str(b, "user_phone").isEmpty()) phone(b, "user_phone");
        if (create) {
            d = new JsonObject();
            d.addProperty("id", nextId++);
            d.addProperty("created_at", time(now()));
            d.add("alarm_id", null);
            d.addProperty("battery", 0);
            d.add("photo_path", null);
            a.devices.put(d.get("id").getAsInt(), d);
        }
        d.addProperty("name", name);
        d.addProperty("virt_type", virt);
        d.addProperty("imei", virtual ? null : imei);
        for (String k : new String[]{"label", "user_phone", "additional_info"}) {
            if (b.has(k)) d.addProperty(k, str(b, k));
            else if (create) d.add(k, null);
        }
        if (virtual && (create || d.get("device_id").isJsonNull())) {
            // a virtual button is the phone that registers it
            JsonObject tech = app.tech != null && app.tech.isJsonObject() ? app.tech.getAsJsonObject() : new JsonObject();
            d.addProperty("device_id", app.id);
            d.addProperty("device_brand", str(tech, "vendor"));
            d.addProperty("device_model", str(tech, "model"));
            d.add("phone_technical_data", app.tech);
        } else if (!virtual) {
            for (String k : new String[]{"device_id", "device_brand", "device_model", "phone_technical_data"}) d.add(k, null);
        }
        if (create) notify(a, "NOTIFICATION_NEW_DEVICE", name, named(name));
        return d;
    }

    /** A virtual button is reachable while its phone holds a live session. */
    private JsonObject deviceJson(Account a, JsonObject d) {
        JsonObject o = d.deepCopy();
        boolean live = false;
        if ("virtual".equals(str(d, "virt_type")) && !d.get("device_id").isJsonNull()) {
            int appId = d.get("device_id").getAsInt();
            for (Session s : sessions.values()) {
                live |= s.account == a && s.app.id == appId && s.refreshExpires > now();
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
        if (!d.get("photo_path").isJsonNull()) photos.remove(str(d, "photo_path"));
        if (Integer.valueOf(id).equals(a.mainDeviceId)) a.mainDeviceId = null;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return ok(o);
    }

    private JsonObject setMain(Account a, App app, JsonObject d) {
        if (app.alarm != null) {
            throw a.mainDeviceId == null ? fail(400, 101, "Not during an alarm") : fail(400, 102, "Not during an alarm");
        }
        a.mainDeviceId = d.get("id").getAsInt();
        notify(a, "NOTIFICATION_MAIN_DEVICE", str(d, "name"), named(str(d, "name")));
        return ok(deviceJson(a, d));
    }

    /** Stores the multipart part "photo"; GET on the returned photo_path serves it back. */
    private JsonObject photo(Account a, JsonObject d, Req r) {
        String ct = r.contentType == null ? "" : r.contentType;
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw invalid("photo", "Send the photo as multipart/form-data");
        String boundary = "--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(r.raw, StandardCharsets.ISO_8859_1); // one char per byte
        for (int at = all.indexOf(boundary); at >= 0; ) {
            int next = all.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = all.substring(at + boundary.length(), next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).matches("(?is).*name=\"photo\".*")) {
                String head = part.substring(0, split).toLowerCase(Locale.ROOT);
                byte[] bytes = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (bytes.length == 0) throw invalid("photo", "The photo is empty");
                String ext = head.contains(".png") || head.contains("image/png") ? ".png" : ".jpg";
                String path = "/photos/" + d.get("id").getAsInt() + "-" + (nextId++) + ext;
                if (!d.get("photo_path").isJsonNull()) photos.remove(str(d, "photo_path"));
                photos.put(path, bytes);
                d.addProperty("photo_path", path);
                return ok(deviceJson(a, d));
            }
            at = next;
        }
        throw invalid("photo", "No part named photo");
    }

    private JsonObject changePhone(Account a, Req r) {
        String phone = phone(r.body, "new_phone");
        JsonObject d = r.body.has("device_id") && !r.body.get("device_id").isJsonNull()
                ? device(a, r.body.get("device_id").getAsString()) : null;
        for (Account o : accounts.values()) {
            for (JsonObject x : o.devices.values()) {
                if (o != a && phone.equals(normPhone(str(x, "user_phone")))) throw fail(400, 41, "The phone is used in another account");
            }
        }
        String key = "change:" + a.id + ":" + phone;
        String code = str(r.body, "code");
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

    /** Allowed while the tariff is paid (status "active"); alarms above the tariff's count are paid from the balance. */
    private JsonObject alarm(Account a, App app) {
        if (app.alarm != null) return ok(wrap("alarm_id", app.alarm.id));
        int t = tier(a.mode);
        double price = 0;
        if (!"active".equals(a.status)) return refused(Math.max(0, cost(a, t) - a.balance));
        if (a.alarmsUsed >= TIER_ALARMS[t]) {
            price = ALARM_PRICE[t];
            if (a.balance < price) return refused(price - a.balance);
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
        notify(a, "NOTIFICATION_DEVICE_ALARM", main == null ? null : str(main, "name"), named(main == null ? null : str(main, "name")));
        return ok(wrap("alarm_id", al.id));
    }

    private JsonObject refused(double needed) {
        JsonObject o = error(35, "The balance does not cover an alarm");
        o.addProperty("money", Math.round(needed * 100) / 100.0);
        return o;
    }

    private Alarm alarmOf(Account a, String id) {
        Alarm al = null;
        try {
            al = alarms.get(Integer.parseInt(id == null ? "" : id.trim()));
        } catch (NumberFormatException ignored) {
            // not an alarm id
        }
        if (al == null || al.account != a) throw fail(404, 0, "No such alarm on this account");
        return al;
    }

    private JsonObject alarmData(Account a, Req r) {
        Alarm al = alarmOf(a, need(r.body, "alarm_id"));
        if (r.body.has("location") && r.body.get("location").isJsonObject()) {
            JsonObject l = r.body.getAsJsonObject("location");
            setAlarmLocation(al, num(l, "lat"), num(l, "lon"), l.has("accuracy") ? num(l, "accuracy") : 0);
        }
        if (r.body.has("comment")) al.comment = str(r.body, "comment");
        return ok(null);
    }

    private void setAlarmLocation(Alarm al, double lat, double lon, double accuracy) {
        JsonObject g = new JsonObject();
        g.addProperty("id", "alarm-" + al.id + "-" + (++al.locations));
        g.addProperty("lat", lat);
        g.addProperty("lon", lon);
        g.addProperty("accuracy", accuracy);
        al.location = g;
    }

    private JsonObject alarmStatus(Account a, Req r) {
        Alarm al = alarmOf(a, r.args.get(0));
        al.status = r.args.get(1);
        if (CLOSING.contains(al.status.toLowerCase(Locale.ROOT)) && al.app.alarm == al) {
            al.app.alarm = null;
            String name = null;
            for (JsonObject d : a.devices.values()) {
                if (!d.get("alarm_id").isJsonNull() && d.get("alarm_id").getAsInt() == al.id) {
                    d.add("alarm_id", null);
                    name = str(d, "name");
                }
            }
            notify(a, "NOTIFICATION_DEVICE_ALARM_OFF", name, named(name));
        }
        JsonObject o = wrap("alarm_id", al.id);
        o.addProperty("status", al.status);
        return ok(o);
    }

    private JsonObject location(Account a, App app, Req r) {
        if (!r.body.has("location") || !r.body.get("location").isJsonObject()) throw invalid("location", "No location");
        JsonObject l = r.body.getAsJsonObject("location").deepCopy();
        num(l, "lat");
        num(l, "lon");
        l.addProperty("device_identifier", app.identifier);
        l.addProperty("received_at", time(now()));
        a.locations.add(l);
        if (app.alarm != null) setAlarmLocation(app.alarm, num(l, "lat"), num(l, "lon"), l.has("accuracy") ? num(l, "accuracy") : 0);
        return ok(null);
    }

    // ---- tariff and billing ----

    private static int tier(String mode) {
        int i = Arrays.asList(TIERS).indexOf(mode);
        return i < 0 ? 0 : i;
    }

    private static int extraDevices(Account a, int t) {
        return Math.max(0, a.devices.size() - TIER_DEVICES[t]);
    }

    /** A period's price: the account fee plus every button above the tariff's count. */
    private static double cost(Account a, int t) {
        return ACCOUNT_PRICE[t] + extraDevices(a, t) * DEVICE_PRICE[t];
    }

    private JsonObject pricing() {
        JsonObject modes = new JsonObject(), prices = new JsonObject();
        for (int t = 0; t < TIERS.length; t++) {
            JsonObject m = new JsonObject();
            m.addProperty("alarms_count", TIER_ALARMS[t]);
            m.addProperty("devices_count", TIER_DEVICES[t]);
            modes.add(TIERS[t], m);
            JsonObject p = new JsonObject();
            p.add("account", wrap("1_month", wrap("UAH", ACCOUNT_PRICE[t])));
            p.add("device", wrap("UAH", DEVICE_PRICE[t]));
            p.add("alarm", wrap("UAH", ALARM_PRICE[t]));
            prices.add(TIERS[t], p);
        }
        JsonObject o = wrap("modes", modes);
        o.add("prices", prices);
        return o;
    }

    /** Ends paid periods that are over: the next one is charged from the balance, or the account falls into debt. */
    private void tick(Account a) {
        while ("active".equals(a.status) && a.paidTo <= now()) {
            a.mode = a.nextMode;
            if (!charge(a, a.paidTo)) {
                a.status = "debt";
                notify(a, "NOTIFICATION_ACCOUNT_LICENSE_EXPIRED", null, null);
            }
        }
    }

    private boolean charge(Account a, long from) {
        int t = tier(a.mode);
        double total = cost(a, t);
        if (a.balance + 1e-9 < total) return false;
        a.balance -= total;
        a.status = "active";
        a.paidTo = from + PERIOD;
        a.alarmsUsed = 0;
        a.alarmCharges = 0;
        a.payedDevices = TIER_DEVICES[t] + extraDevices(a, t);
        history(a, "withdrawal", total, breakdown(ACCOUNT_PRICE[t], extraDevices(a, t), extraDevices(a, t) * DEVICE_PRICE[t], 0));
        notify(a, "NOTIFICATION_ACCOUNT_LICENSE_WAS_PAID", null, null);
        return true;
    }

    private void credit(Account a, double amount, String via) {
        a.balance += amount;
        JsonObject p = new JsonObject();
        p.addProperty("via", via);
        history(a, "replenishment", amount, p);
        if (!"active".equals(a.status)) charge(a, now());
    }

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
        credit(a, amount, "scratch");
        JsonObject o = ok(null);
        o.addProperty("money", a.balance);
        return o;
    }

    /** The card page: an order for the sum due. Nothing on it confirms; only confirmCardPayment does. */
    private JsonObject cardPage(Account a) {
        int t = tier("active".equals(a.status) ? a.nextMode : a.mode);
        a.pendingOrder = nextId++;
        a.pendingOrderSum = Math.max(1, cost(a, t) - a.balance);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Card payment</title></head><body>"
                + "<h3>Card payment</h3><p>Order " + a.pendingOrder + " for " + a.phone + ": " + money(a.pendingOrderSum)
                + " UAH</p><p id=\"state\">Waiting for the bank's confirmation.</p></body></html>";
        return wrap("html", html);
    }

    private JsonObject defaultCard(Account a) {
        for (JsonObject c : a.cards) if (c.get("is_default").getAsBoolean()) return c;
        return null;
    }

    private JsonObject card(Account a, Req r) {
        String id = need(r.body, "subscription_id");
        for (JsonObject c : a.cards) if (c.get("id").getAsString().equals(id.trim())) return c;
        throw invalid("subscription_id", "No such card on this account");
    }

    /** POST default-card (makeDefault) or DELETE delete-card; both answer the cards left. */
    private JsonObject defaultCard(Account a, JsonObject card, boolean makeDefault) {
        JsonObject pay = wrap("card_pan", card.get("card_pan").getAsString());
        if (makeDefault) {
            for (JsonObject c : a.cards) c.addProperty("is_default", c == card);
            notify(a, "NOTIFICATION_PAYMENT_CARD_DEFAULT_CHANGE", null, wrap("payment", pay));
        } else {
            a.cards.remove(card);
            if (card.get("is_default").getAsBoolean() && !a.cards.isEmpty()) a.cards.get(0).addProperty("is_default", true);
            if (a.cards.isEmpty()) a.autoPay = false;
            notify(a, "NOTIFICATION_PAYMENT_CARD_DELETED", null, wrap("payment", pay));
        }
        return ok(gson.toJsonTree(a.cards));
    }

    private void history(Account a, String type, double amount, JsonObject payload) {
        JsonObject h = new JsonObject();
        h.addProperty("id", nextId++);
        h.addProperty("created_at", time(now()));
        h.addProperty("amount", money(amount));
        h.addProperty("type", type);
        h.addProperty("balance", money(a.balance));
        h.add("payload", payload);
        a.history.add(h);
    }

    private static JsonObject breakdown(double account, int devicesCount, double devices, double alarms) {
        JsonObject p = new JsonObject();
        p.addProperty("account", money(account));
        p.addProperty("devices_count", String.valueOf(devicesCount));
        p.addProperty("devices", money(devices));
        p.addProperty("security_departures", money(alarms));
        return p;
    }

    // ---- account JSON ----

    private JsonObject accountJson(Account a, App app) {
        boolean active = "active".equals(a.status);
        int next = tier(active ? a.nextMode : a.mode);
        JsonObject card = defaultCard(a);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.add("name", null);
        o.addProperty("phone", a.phone);
        o.addProperty("mode", a.mode);
        o.addProperty("next_mode", a.nextMode);
        o.addProperty("status", a.status);
        o.addProperty("paid_to", a.paidTo == 0 ? null : time(a.paidTo));
        o.addProperty("cash_balance", a.balance);
        o.addProperty("security_departures_count", a.alarmsUsed);
        o.addProperty("payed_devices_count", a.payedDevices);
        o.addProperty("currency", "UAH");
        o.addProperty("alarm_enabled", active);
        o.addProperty("is_set_tariff", a.tariffSet);
        o.addProperty("card_pan", card == null ? null : card.get("card_pan").getAsString());
        o.add("default_payment_subscription", a.autoPay && card != null ? card : null);
        if (app != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", app.id);
            p.addProperty("user_id", a.id);
            p.addProperty("device_identifier", app.identifier);
            p.addProperty("os_type", app.osType);
            p.addProperty("main_device_id", a.mainDeviceId == null ? null : String.valueOf(a.mainDeviceId));
            p.addProperty("demo_alarm_at", a.demoAlarmAt);
            p.addProperty("master", app.master);
            p.addProperty("alarm_id", app.alarm == null ? null : String.valueOf(app.alarm.id));
            p.addProperty("alarm_last_comment", app.lastAlarm == null ? null : app.lastAlarm.comment);
            p.add("alarm_last_location", app.lastAlarm == null ? null : app.lastAlarm.location);
            p.add("phone_technical_data", app.tech);
            o.add("app", p);
        } else {
            o.add("app", null);
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", a.id);
        s.addProperty("sum", Math.max(0, cost(a, next) - a.balance));
        s.addProperty("cash_balance", a.balance);
        s.addProperty("paid_to", a.paidTo == 0 ? null : time(a.paidTo));
        s.addProperty("account", ACCOUNT_PRICE[next]);
        s.addProperty("devices", extraDevices(a, next) * DEVICE_PRICE[next]);
        s.addProperty("devices_count", extraDevices(a, next));
        s.addProperty("security_departures", a.alarmCharges);
        s.addProperty("security_departures_count", a.alarmsUsed);
        o.add("recommendation_sum", s);
        return o;
    }

    private String notify(Account a, String type, String deviceName, JsonObject data) {
        JsonObject n = new JsonObject();
        String id = String.valueOf(nextId++);
        n.addProperty("id", id);
        n.addProperty("created_at", time(now()));
        n.addProperty("type", type);
        n.add("read_at", null);
        n.addProperty("device_name", deviceName);
        n.add("data", data == null ? new JsonObject() : data);
        a.notifications.add(n);
        return id;
    }

    // ---- small helpers ----

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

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

    private String randomHex() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String normPhone(String p) {
        return p == null ? null : p.trim().replaceAll("(?!^\\+)[^0-9]", "");
    }

    /** A phone field: "+" and 10 to 15 digits once spaces, dashes and brackets are dropped. */
    private String phone(JsonObject b, String key) {
        String p = normPhone(str(b, key));
        if (p == null || !p.matches("\\+?\\d{10,15}")) throw invalid(key, "The phone is not valid");
        return p;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private String need(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null || v.trim().isEmpty()) throw invalid(key, "The field is required");
        return v;
    }

    private double num(JsonObject o, String key) {
        try {
            return o.get(key).getAsDouble();
        } catch (RuntimeException e) {
            throw invalid(key, "A number is required");
        }
    }

    private static JsonObject wrap(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static JsonObject named(String name) {
        return name == null ? new JsonObject() : wrap("name", name);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.add("data", data);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        if (code != 0) o.addProperty("error_code", code);
        o.addProperty("message", message);
        return o;
    }

    private static Fail fail(int http, int code, String message) {
        return new Fail(http, error(code, message));
    }

    /** Validation: 422 with error_code 2 and errors{field: [message]}. */
    private static Fail invalid(String field, String message) {
        JsonObject o = error(2, message);
        JsonArray list = new JsonArray();
        list.add(message);
        o.add("errors", wrap(field, list));
        return new Fail(422, o);
    }
}
