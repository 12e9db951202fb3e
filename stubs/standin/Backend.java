// A stand-in for the DallaTor app's backend, for local runs and tests: a small HTTP server (the JDK's
// com.sun.net.httpserver) answering every URL of Utils/Urls.java that a class of the app calls, with
// replies computed from the request and its own state. Accounts, codes, tokens, wallet ledger,
// installs, recharges, notifications and feedback live in memory; the catalogue (brands, deals,
// offers, trending apps, contest, operators, amounts, invite text, app version) is read at start
// from the JSON file named by the system property standin.data (default stubs/standin/catalogue.json).
// Beside it, video.mp4 is the placeholder clip it serves at /video.mp4; an install's link is its own
// /click/ address, which redirects to the item's store page.
// The SMS gateway is a stand-in too: each SMS is printed as "SMS to <mobile> from ZAPCSH: <text>".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    private static final Map<Integer, Backend> RUNNING = new HashMap<>();
    private static final String APP = "/zccomapp/servicev205/";
    private static final String WEB = "/zccomweb/Appv205/";
    private static final int PER_PAGE = 10;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    /** A refusal: the reply says status "0" with this message, in the shape the caller reads. */
    private static class Refused extends Exception {
        Refused(String msg) { super(msg); }
    }

    private static class User {
        String uid, name, mobile, email, gender = "", state = "", city = "", rcode, referrer, code;
        boolean active;
        final List<JSONObject> ledger = new ArrayList<>();        // oldest first, row 0 = opening
        final List<JSONObject> notes = new ArrayList<>();         // newest first
        final List<Install> installs = new ArrayList<>();         // newest first
        final List<JSONObject> dealViews = new ArrayList<>();     // newest first
        final List<JSONObject> recharges = new ArrayList<>();     // newest first
        final List<JSONObject> feedback = new ArrayList<>();
    }

    private static class Install {
        String kind;          // "offer" or "special"
        int id;
        JSONObject item;      // the catalogue row
        String state = "pending", started, reported = "", settled = "";
    }

    private final HttpServer server;
    private final JSONObject cat;
    private final String base, imgBase;
    private final byte[] video;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> uid
    private final Map<String, String> sms = new HashMap<>();      // mobile -> last text
    private int nextUid = 1, nextNote = 1, nextRow = 1, nextTxn = 1;

    public static synchronized Backend start(int port) {
        Backend b = RUNNING.get(port);
        if (b == null) {
            try {
                b = new Backend(port);
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in could not start on port " + port + ": " + e, e);
            }
            RUNNING.put(port, b);
        }
        return b;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** The text of the last SMS sent to that mobile, or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    private Backend(int port) throws Exception {
        Path data = Paths.get(System.getProperty("standin.data", "stubs/standin/catalogue.json"));
        cat = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        video = Files.readAllBytes(data.resolveSibling("video.mp4"));
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        imgBase = base + "img/";
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            if (path.equals("/video.mp4")) {
                send(ex, 200, "video/mp4", video);
                return;
            }
            String[] click = path.split("/");   // /click/offer/ID or /click/special/ID: off to its store page
            if (click.length == 4 && click[1].equals("click")) {
                int id = toInt(click[3], -1);
                JSONObject item = click[2].equals("special") ? app(id) : offer(id);
                if (item != null) {
                    ex.getResponseHeaders().set("Location", item.optString("a_url"));
                    send(ex, 302, "text/plain", new byte[0]);
                    return;
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject req = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            Object reply;
            synchronized (this) {
                reply = route(path, param(ex.getRequestURI().getRawQuery(), "r"), req);
            }
            if (reply == null) {
                send(ex, 404, "application/json", ("{\"status\":\"0\",\"msg\":\"no such service: " + path + "\"}")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":\"0\",\"msg\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("application") ? "; charset=utf-8" : ""));
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) return "";
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** The reply (JSONObject or JSONArray) for a request, or null for an unknown URL. */
    private Object route(String path, String r, JSONObject req) throws Exception {
        int a = path.indexOf(APP), w = path.indexOf(WEB);
        String file = a >= 0 ? path.substring(a + APP.length()) : null;
        String name = w >= 0 ? path.substring(w + WEB.length()) : null;
        if (file == null && name == null) return null;
        String action = file != null ? (file.startsWith("service") || file.startsWith("recharge") ? r : file) : name;
        int page = 1;
        if (name != null && name.contains("/page:")) {
            action = name.substring(0, name.indexOf("/page:"));
            page = Math.max(1, toInt(name.substring(name.indexOf("/page:") + 6), 1));
        }
        try {
            User u = session(req);
            if (file != null && file.startsWith("service")) return service(action, req, u);
            if (file != null && file.startsWith("recharge")) return recharge(action, req, u);
            if (file != null) return account(file, req, u);
            return web(action, page, req, u);
        } catch (Refused e) {
            return refusal(action, e.getMessage());
        }
    }

    /** A refusal in the shape the caller of that action reads. */
    private static Object refusal(String action, String msg) throws Exception {
        switch (action) {
            case "offerbyID": case "startinstall": case "SpecialofferbyId": case "startspecialoffer":
            case "userTransactionlimit": case "userApplimit":
                return new JSONArray().put(new JSONObject().put("status", "0").put("msg", msg));
            case "common":
                return new JSONObject().put("status", new JSONObject().put("status", "0")).put("msg", msg);
            case "appVersion":
                return new JSONObject().put("key", "version").put("status", "0").put("msg", msg);
            case "userBalance":
                return new JSONObject().put("key", "balance").put("status", "0").put("msg", msg);
            default:
                return new JSONObject().put("status", "0").put("active", "0").put("msg", msg);
        }
    }

    /** The user of the request's token; null when it carries none; refused when it is unknown or not that user's. */
    private User session(JSONObject req) throws Refused {
        String token = str(req, "token");
        if (token == null) return null;
        String uid = tokens.get(token);
        String claimed = str(req, req.has("uid") ? "uid" : "id");
        if (uid == null || (claimed != null && !claimed.equals(uid))) throw new Refused("Session expired, please login again");
        return users.get(uid);
    }

    private static User need(User u) throws Refused {
        if (u == null) throw new Refused("Please login again");
        return u;
    }

    // ---------------------------------------------------------------- accounts

    private Object account(String file, JSONObject req, User u) throws Exception {
        switch (file) {
            case "register1.9.13.php": {
                String mobile = str(req, "mobile");
                if (mobile == null || mobile.isEmpty()) throw new Refused("Please enter your mobile number");
                if (byMobile(mobile) != null) throw new Refused("This mobile number is already registered, please login");
                User n = new User();
                n.uid = String.valueOf(nextUid++);
                n.name = orEmpty(str(req, "username"));
                n.email = orEmpty(str(req, "email"));
                n.mobile = mobile;
                n.rcode = "DT" + (1000 + Integer.parseInt(n.uid));
                String ref = str(req, "refralid");
                for (User o : users.values()) if (ref != null && o.rcode.equalsIgnoreCase(ref)) n.referrer = o.uid;
                n.ledger.add(new JSONObject().put("id", 0).put("type", "opening").put("amount", 0).put("new_total", 0)
                        .put("description", "Opening balance").put("time", now()));
                users.put(n.uid, n);
                String token = newToken(n);
                sendCode(n);
                return new JSONObject().put("status", "1").put("active", "0").put("msg", "Verification code sent to " + mobile)
                        .put("uid", n.uid).put("rcode", n.rcode).put("token", token);
            }
            case "oauth.php": {
                User n = byMobile(orEmpty(str(req, "mobile")));
                if (n == null) throw new Refused("This mobile number is not registered, please sign up");
                sendCode(n);
                return new JSONObject().put("status", "1").put("active", n.active ? "1" : "0")
                        .put("msg", "Verification code sent to " + n.mobile).put("uid", n.uid);
            }
            case "resend.php": {
                User n = u != null ? u : users.get(orEmpty(str(req, "uid")));
                if (n == null) throw new Refused("Unknown user, please sign up again");
                sendCode(n);
                return new JSONObject().put("status", "1").put("active", "0").put("msg", "Verification code sent again to " + n.mobile);
            }
            default:
                return null;
        }
    }

    private Object verification(JSONObject req, User u) throws Exception {
        User n = u != null ? u : users.get(orEmpty(str(req, "uid")));
        if (n == null) throw new Refused("Unknown user, please sign up again");
        if (n.code == null) throw new Refused("No verification code is pending, please resend it");
        if (!n.code.equals(str(req, "vcode"))) throw new Refused("Wrong verification code");
        n.code = null;
        boolean first = !n.active;
        n.active = true;
        if (first && n.referrer != null) {
            User ref = users.get(n.referrer);
            int amount = toInt(cat.getJSONObject("invite").optString("refral_amount"), 0);
            if (ref != null && amount > 0) credit(ref, amount, "Referral bonus: " + (n.name.isEmpty() ? n.mobile : n.name) + " joined DallaTor");
        }
        return new JSONObject().put("status", "1").put("active", "1").put("msg", "Mobile number verified")
                .put("uid", n.uid).put("rcode", n.rcode).put("token", newToken(n)).put("name", n.name)
                .put("email", n.email).put("gender", n.gender).put("state", n.state).put("city", n.city).put("phone", n.mobile);
    }

    private User byMobile(String mobile) {
        for (User o : users.values()) if (o.mobile.equals(mobile)) return o;
        return null;
    }

    private String newToken(User n) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        tokens.put(s.toString(), n.uid);
        return s.toString();
    }

    /** The SMS gateway stand-in: a new 4-digit code (never the one it replaces), printed as the SMS that carries it. */
    private void sendCode(User n) {
        String old = n.code;
        do {
            n.code = String.valueOf(1000 + rnd.nextInt(9000));
        } while (n.code.equals(old));
        String text = "Your DallaTor verification code is " + n.code;
        sms.put(n.mobile, text);
        System.out.println("SMS to " + n.mobile + " from ZAPCSH: " + text);
        System.out.flush();
    }

    // ---------------------------------------------------------------- service.1.9.8.php?r=

    private Object service(String r, JSONObject req, User u) throws Exception {
        switch (r) {
            case "verification":
                return verification(req, u);
            case "updateProfile": {
                need(u);
                for (String k : new String[]{"name", "city", "state", "gender", "email"}) {
                    String v = str(req, k);
                    if (v == null) continue;
                    switch (k) {
                        case "name": u.name = v; break;
                        case "city": u.city = v; break;
                        case "state": u.state = v; break;
                        case "gender": u.gender = v; break;
                        default: u.email = v;
                    }
                }
                return new JSONObject().put("status", "1").put("type", "upd").put("msg", "Profile updated")
                        .put("name", u.name).put("email", u.email).put("phone", u.mobile).put("state", u.state)
                        .put("city", u.city).put("gender", u.gender);
            }
            case "feedback": {
                need(u);
                String message = orEmpty(str(req, "message"));
                if (message.isEmpty()) throw new Refused("Please write your message");
                u.feedback.add(new JSONObject().put("type", orEmpty(str(req, "type"))).put("message", message).put("time", now()));
                return new JSONObject().put("status", "1").put("msg", "Thank you, your message was received");
            }
            case "common": {
                JSONArray apps = new JSONArray(), non = new JSONArray();
                JSONArray s = cat.getJSONArray("specialApps"), n = cat.getJSONArray("nonIncent");
                for (int i = 0; i < s.length(); i++) apps.put(copy(s.getJSONObject(i)).put("status", "1"));
                for (int i = 0; i < n.length(); i++) non.put(offerRow(n.getJSONObject(i)).put("status", "1"));
                return new JSONObject().put("status", new JSONObject().put("status", "1"))
                        .put("specialapp", new JSONObject().put("surl", imgBase).put("data", apps).put("non-incent", non));
            }
            case "offerbyID": {
                JSONObject o = offer(toInt(str(req, "pid"), -1));
                if (o == null) throw new Refused("Offer not found");
                JSONObject info = new JSONObject().put("type", "info").put("offer_id", o.getInt("offer_id"));
                for (String k : new String[]{"product_name", "off_cate", "description", "sp_step", "payout_money", "steps",
                        "payrupee_later", "payrupee_current", "waiting_value", "app_package", "product_type",
                        "bonus_type", "bonus_value", "bonus_desc", "payout_type"})
                    info.put(k, o.optString(k));
                info.put("payout_coins", o.optString("payout_coin")).put("logo_img", imgBase + o.optString("logo_img"));
                return new JSONArray().put(new JSONObject().put("status", "1")).put(info);
            }
            case "startinstall":
            case "startspecialoffer": {
                need(u);
                boolean special = r.equals("startspecialoffer");
                int id = toInt(str(req, special ? "pid" : "offer"), -1);
                JSONObject item = special ? app(id) : offer(id);
                if (item == null) throw new Refused(special ? "App not found" : "Offer not found");
                Install in = install(u, special ? "special" : "offer", id);
                if (in != null && !in.state.equals("pending")) throw new Refused("You have already completed this offer");
                if (in == null) {
                    in = new Install();
                    in.kind = special ? "special" : "offer";
                    in.id = id;
                    in.item = item;
                    in.started = now();
                    u.installs.add(0, in);
                }
                String label = item.optString(special ? "app_name" : "product_name");
                return new JSONArray().put(new JSONObject().put("status", "1")).put(new JSONObject()
                        .put(special ? "type2" : "type", "url").put("msg", "Install " + label + " and open it once")
                        .put("a_url", base + "click/" + in.kind + "/" + id));
            }
            case "SpecialofferbyId": {
                JSONObject a = app(toInt(str(req, "pid"), -1));
                if (a == null) throw new Refused("App not found");
                JSONObject d = new JSONObject().put("type2", "detail").put("app_id", a.getInt("app_id"));
                for (String k : new String[]{"app_name", "type", "description", "app_price", "package", "category"})
                    d.put(k, a.optString(k));
                d.put("logo_img", imgBase + a.optString("logo_img"));
                return new JSONArray().put(new JSONObject().put("status", "1")).put(d);
            }
            case "updstatus": {
                need(u);
                int pid = toInt(str(req, "pid"), -1);
                Install in = installFor(u, pid, str(req, "type"));
                if (in == null) throw new Refused("No install of this offer was started");
                if (!in.state.equals("pending")) return new JSONObject().put("status", "1").put("msg", "Install already reported");
                in.state = "reported";
                in.reported = orEmpty(str(req, "instime"));
                int amount = in.kind.equals("offer") ? toInt(in.item.optString("payrupee_current"), 0) : 0;
                if (amount > 0) credit(u, amount, "Installed " + in.item.optString("product_name"));
                return new JSONObject().put("status", "1").put("msg", "Install reported").put("credited", amount);
            }
            case "compinstall": {
                need(u);
                String status = orEmpty(str(req, "status"));
                if (!status.equals("2") && !status.equals("5")) throw new Refused("Unknown install status");
                Install in = installFor(u, toInt(str(req, "offer"), -1), null);
                if (in == null) throw new Refused("No install of this offer was started");
                if (in.state.equals("completed") || in.state.equals("refused"))
                    return new JSONObject().put("status", "1").put("msg", "Install already settled");
                in.settled = now();
                int amount = 0;
                if (status.equals("5")) {
                    in.state = "refused";
                } else {
                    in.state = "completed";
                    amount = in.kind.equals("offer") ? toInt(in.item.optString("payrupee_later"), 0) : 0;
                    if (amount > 0) credit(u, amount, "Kept " + in.item.optString("product_name") + " installed");
                }
                return new JSONObject().put("status", "1").put("msg", "Install " + in.state).put("credited", amount);
            }
            case "operatorlist": {
                String type = orEmpty(str(req, "type"));
                JSONObject ops = cat.getJSONObject("operators");
                for (Iterator<String> it = ops.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (k.equalsIgnoreCase(type)) return new JSONObject().put("status", "1").put("operator", ops.getJSONArray(k));
                }
                return new JSONObject().put("status", "0").put("msg", "Unknown recharge type").put("operator", new JSONArray());
            }
            case "notificationsread": {
                need(u);
                int nid = toInt(str(req, "nid"), -1);
                for (JSONObject n : u.notes) {
                    if (n.getInt("n_id") == nid) {
                        n.put("status", "1");
                        return new JSONObject().put("status", "1").put("msg", "Notification read");
                    }
                }
                throw new Refused("Notification not found");
            }
            case "history":
                need(u);
                return new JSONObject().put("status", "1").put("offerHistory", slice(offerHistory(u), 0))
                        .put("dealHistory", slice(u.dealViews, 0)).put("rechargeHistory", slice(u.recharges, 0));
            case "userTransactionlimit":
                return slice(need(u).recharges, toInt(str(req, "limit"), 0));
            case "userApplimit":
                return slice(offerHistory(need(u)), toInt(str(req, "limit"), 0));
            default:
                return null;
        }
    }

    private Install install(User u, String kind, int id) {
        for (Install in : u.installs) if (in.kind.equals(kind) && in.id == id) return in;
        return null;
    }

    /** The user's install of that id (the package, when given, picks between an offer and an app). */
    private Install installFor(User u, int id, String pkg) {
        for (Install in : u.installs) {
            String p = in.item.optString(in.kind.equals("offer") ? "app_package" : "package");
            if (in.id == id && (pkg == null || pkg.isEmpty() || pkg.equals(p))) return in;
        }
        for (Install in : u.installs) if (in.id == id) return in;
        return null;
    }

    private List<JSONObject> offerHistory(User u) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Install in : u.installs) {
            JSONObject o = in.item;
            boolean offer = in.kind.equals("offer");
            rows.add(new JSONObject().put("status", in.state).put("kind", in.kind)
                    .put("offer_id", offer ? o.getInt("offer_id") : o.getInt("app_id"))
                    .put("product_name", o.optString(offer ? "product_name" : "app_name"))
                    .put("app_package", o.optString(offer ? "app_package" : "package"))
                    .put("logo_img", imgBase + o.optString("logo_img"))
                    .put("payout_type", offer ? o.optString("payout_type") : o.optString("type"))
                    .put("payout_money", offer ? o.optString("payout_money") : o.optString("app_price"))
                    .put("payout_coins", offer ? o.optString("payout_coin") : "00")
                    .put("payrupee_current", offer ? o.optString("payrupee_current") : "0")
                    .put("payrupee_later", offer ? o.optString("payrupee_later") : "0")
                    .put("time", in.started).put("instime", in.reported).put("settled", in.settled));
        }
        return rows;
    }

    // ---------------------------------------------------------------- recharge.php?r=

    private Object recharge(String r, JSONObject req, User u) throws Exception {
        switch (r) {
            case "recharge_amount":
                return new JSONObject().put("status", "1").put("data", cat.getJSONArray("rechargeAmounts"));
            case "operator": {
                String mobile = orEmpty(str(req, "mobile")).replaceAll("\\D", "");
                String op = mobile.length() >= 4 ? cat.getJSONObject("prefixes").optString(mobile.substring(0, 4)) : "";
                if (op.isEmpty()) return new JSONObject().put("status", "0").put("msg", "Operator not found").put("operator", "");
                return new JSONObject().put("status", "1").put("operator", op);
            }
            case "recharge": {
                need(u);
                int amount = toInt(orEmpty(str(req, "amount")).replaceAll("[^0-9]", ""), 0);
                String mobile = orEmpty(str(req, "mobile")), operator = orEmpty(str(req, "operator")), type = orEmpty(str(req, "type"));
                if (amount <= 0) throw new Refused("Please select an amount");
                if (!mobile.matches("\\d{10}")) throw new Refused("Please enter a 10-digit mobile number");
                if (operator.isEmpty()) throw new Refused("Please select an operator");
                JSONObject reply = new JSONObject().put("operator", operator).put("phone", mobile)
                        .put("time", now()).put("amount", String.valueOf(amount)).put("type", type);
                if (balance(u) < amount)
                    return reply.put("status", "0").put("msg", "Insufficient balance").put("transid", "").put("orderid", "");
                int n = nextTxn++;
                String transid = "TXN" + (100000 + n), orderid = "ORD" + (500000 + n);
                debit(u, amount, "Recharge of " + mobile + " (" + operator + ")");
                u.recharges.add(0, new JSONObject().put("status", "success").put("tid", String.valueOf(n))
                        .put("transactionId", transid).put("orderid", orderid).put("amount", String.valueOf(amount))
                        .put("time", reply.getString("time")).put("type", type).put("number", mobile).put("operator", operator)
                        .put("image", imgBase + "operators/" + operator.toLowerCase().replaceAll("[^a-z0-9]", "") + ".png"));
                note(u, "Recharge of Rs." + amount + " for " + mobile + " was successful (" + transid + ")");
                return reply.put("status", "success").put("msg", "Recharge successful").put("transid", transid)
                        .put("orderid", orderid).put("balance", balance(u));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- zccomweb/Appv205/

    private Object web(String name, int page, JSONObject req, User u) throws Exception {
        switch (name) {
            case "appVersion":
                return new JSONObject().put("key", "version").put("status", "1")
                        .put("version", new JSONArray().put(new JSONObject().put("version", cat.getString("version"))));
            case "userBalance":
                need(u);
                return new JSONObject().put("key", "balance").put("status", "1").put("balance", new JSONArray().put(u.ledger.get(u.ledger.size() - 1)))
                        .put("total", balance(u));
            case "coupan": {
                JSONArray all = cat.getJSONArray("brands"), rows = new JSONArray();
                for (int i = (page - 1) * PER_PAGE; i < Math.min(all.length(), page * PER_PAGE); i++) {
                    JSONObject b = all.getJSONObject(i);
                    rows.put(new JSONObject().put("ZpBrand", new JSONObject().put("id", b.getString("id"))
                            .put("name", b.getString("name")).put("banner", b.getString("banner")).put("logo", b.getString("logo"))
                            .put("count", String.valueOf(dealsOf(b.getString("id"), null).size()))));
                }
                return new JSONObject().put("status", rows.length() > 0 ? "1" : "0").put("per_page", PER_PAGE)
                        .put("count", all.length()).put("page", page).put("baseurl", imgBase).put("brands", rows);
            }
            case "loadDeals": {
                JSONArray all = cat.getJSONArray("deals"), rows = new JSONArray();
                for (int i = (page - 1) * PER_PAGE; i < Math.min(all.length(), page * PER_PAGE); i++)
                    rows.put(dealRow(all.getJSONObject(i)));
                return new JSONObject().put("status", rows.length() > 0 ? "1" : "0").put("per_page", PER_PAGE)
                        .put("count", all.length()).put("page", page).put("baseurl", imgBase).put("deals", rows);
            }
            case "offer": {
                JSONArray all = cat.getJSONArray("offers"), rows = new JSONArray();
                for (int i = (page - 1) * PER_PAGE; i < Math.min(all.length(), page * PER_PAGE); i++)
                    rows.put(offerRow(all.getJSONObject(i)));
                return new JSONObject().put("status", rows.length() > 0 ? "1" : "0").put("per_page", PER_PAGE)
                        .put("count", all.length()).put("page", page).put("baseurl", imgBase).put("offers", rows);
            }
            case "contest":
                return new JSONObject().put("status", "1").put("baseurl", imgBase).put("contest", cat.getJSONArray("contest"))
                        .put("name", cat.getJSONArray("winners")).put("prevContest", cat.getJSONArray("prevContest"));
            case "invite": {
                JSONObject inv = cat.getJSONObject("invite");
                String text = inv.getString("refral_text").replace("{rcode}", u != null ? u.rcode : "");
                return new JSONObject().put("status", "1").put("message", new JSONArray().put(new JSONObject()
                        .put("refral_text", text).put("refral_amount", inv.getString("refral_amount"))));
            }
            case "dealBybrand": {
                String brand = orEmpty(str(req, "brand"));
                JSONObject b = brand(brand);
                if (b == null) {   // a brand name is accepted too
                    JSONArray all = cat.getJSONArray("brands");
                    for (int i = 0; i < all.length(); i++)
                        if (all.getJSONObject(i).getString("name").equalsIgnoreCase(brand)) b = all.getJSONObject(i);
                }
                if (b == null) throw new Refused("Brand not found");
                JSONArray deals = new JSONArray(), coupons = new JSONArray();
                for (JSONObject d : dealsOf(b.getString("id"), null))
                    (d.optString("deal_cate").equals("Coupon") ? coupons : deals).put(dealRow(d));
                return new JSONObject().put("status", "1").put("baseurl", imgBase).put("Deals", deals).put("Coupons", coupons);
            }
            case "dealByid": {
                JSONObject d = deal(toInt(str(req, "deal"), -1));
                if (d == null) throw new Refused("Deal not found");
                JSONObject row = dealRow(d);
                if (u != null) {
                    u.dealViews.add(0, new JSONObject().put("deal_id", d.getInt("deal_id")).put("campaign", row.getString("campaign"))
                            .put("brand_name", row.getString("brand_name")).put("deal_cate", row.getString("deal_cate"))
                            .put("image_banner", row.getString("image_banner")).put("time", now()));
                }
                return new JSONObject().put("status", "1").put("baseurl", imgBase).put("Deal", new JSONObject().put("ZpDeal", row));
            }
            case "searchDeal": {
                String key = orEmpty(str(req, "key")).toLowerCase();
                JSONArray rows = new JSONArray();
                if (!key.isEmpty()) {
                    for (JSONObject d : dealsOf(null, key)) {
                        JSONObject b = brand(d.getString("brand_id"));
                        rows.put(new JSONObject().put("ZpBrand", new JSONObject().put("id", b.getString("id"))
                                .put("name", b.getString("name")).put("logo", b.getString("logo")))
                                .put("ZpDeal", dealRow(d)));
                    }
                }
                return new JSONObject().put("status", rows.length() > 0 ? "1" : "0").put("baseurl", imgBase).put("data", rows);
            }
            case "userNotification": {
                need(u);
                int unread = 0;
                for (JSONObject n : u.notes) if (n.getString("status").equals("0")) unread++;
                return new JSONObject().put("status", "1").put("unread", unread).put("notification", new JSONArray(u.notes.toString()));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- catalogue look-ups

    private JSONObject offer(int id) throws Exception {
        for (String list : new String[]{"offers", "nonIncent"}) {
            JSONArray a = cat.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("offer_id") == id) return a.getJSONObject(i);
        }
        return null;
    }

    private JSONObject app(int id) throws Exception {
        JSONArray a = cat.getJSONArray("specialApps");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("app_id") == id) return a.getJSONObject(i);
        return null;
    }

    private JSONObject deal(int id) throws Exception {
        JSONArray a = cat.getJSONArray("deals");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("deal_id") == id) return a.getJSONObject(i);
        return null;
    }

    private JSONObject brand(String id) throws Exception {
        JSONArray a = cat.getJSONArray("brands");
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        return null;
    }

    /** Deals of a brand (brandId non-null), or deals whose campaign or brand name holds the key. */
    private List<JSONObject> dealsOf(String brandId, String key) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = cat.getJSONArray("deals");
        for (int i = 0; i < a.length(); i++) {
            JSONObject d = a.getJSONObject(i);
            JSONObject b = brand(d.getString("brand_id"));
            String bname = b == null ? "" : b.getString("name");
            if (brandId != null ? d.getString("brand_id").equals(brandId)
                    : d.optString("campaign").toLowerCase().contains(key) || bname.toLowerCase().contains(key))
                out.add(d);
        }
        return out;
    }

    /** A deal as the callers read it: brand and brand_id both carry the brand's id, name its name. */
    private JSONObject dealRow(JSONObject d) throws Exception {
        JSONObject b = brand(d.getString("brand_id"));
        String bname = b == null ? "" : b.getString("name");
        JSONObject row = new JSONObject().put("deal_id", d.getInt("deal_id"));
        for (String k : new String[]{"campaign", "image_banner", "deal_cate", "a_url", "coupon_code", "deal_mrp",
                "sale_price", "offer", "description", "deal_expire", "category"})
            row.put(k, d.optString(k));
        return row.put("catgegory_name", d.optString("category")).put("brand", d.getString("brand_id"))
                .put("brand_id", d.getString("brand_id")).put("name", bname).put("brand_name", bname)
                .put("logo", b == null ? "" : b.getString("logo"));
    }

    private static JSONObject offerRow(JSONObject o) throws Exception {
        JSONObject row = new JSONObject().put("offer_id", o.getInt("offer_id"));
        for (String k : new String[]{"product_name", "off_cate", "logo_img", "description", "app_package", "payout_type",
                "payout_money", "payout_coin", "product_type", "payrupee_current", "payrupee_later"})
            row.put(k, o.optString(k));
        return row;
    }

    // ---------------------------------------------------------------- wallet and notifications

    private int balance(User u) throws Exception {
        return u.ledger.get(u.ledger.size() - 1).getInt("new_total");
    }

    private void credit(User u, int amount, String why) throws Exception {
        entry(u, "credit", amount, why);
        note(u, "Rs." + amount + " credited to your wallet: " + why);
    }

    private void debit(User u, int amount, String why) throws Exception {
        entry(u, "debit", -amount, why);
    }

    private void entry(User u, String type, int delta, String why) throws Exception {
        u.ledger.add(new JSONObject().put("id", nextRow++).put("type", type).put("amount", Math.abs(delta))
                .put("new_total", balance(u) + delta).put("description", why).put("time", now()));
    }

    private void note(User u, String text) throws Exception {
        u.notes.add(0, new JSONObject().put("n_id", nextNote++).put("notification", text).put("datetime", now()).put("status", "0"));
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONArray slice(List<JSONObject> rows, int from) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), Math.max(0, from) + PER_PAGE); i++) out.put(rows.get(i));
        return out;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    /** A request value as trimmed text, or null when absent or JSON null. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? null : v.toString().trim();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
