/*
 * Stand-in for the app's backend: the server behind App.REAL_API_HOST that keeps the accounts and
 * commands the tracking devices, and for the place-suggestion web service
 * that SetSecurityZone asks (reached through the JVM's http.proxyHost/http.proxyPort). Runs on the
 * JDK's com.sun.net.httpserver, keeps its state in memory and answers from what earlier requests
 * built. What a device would send in reality (positions, log messages, recordings) is fed in by the
 * host through the seed methods.
 */
package com.brasavel.capsule.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    /** Rows of one kind, by id; ids count up from 1. */
    private static class Table extends LinkedHashMap<Long, JsonObject> {
        final String idKey;
        long next = 1;

        Table(String idKey) {
            this.idKey = idKey;
        }

        JsonObject add(JsonObject row) {
            row.addProperty(idKey, next);
            put(next++, row);
            return row;
        }
    }

    /** A business error: answered with HTTP 200 and this code. */
    private static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Table> tables = new HashMap<String, Table>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> deviceTypes = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private int latestVersion;
    private String downloadUrl = "";
    private HttpServer server;

    public BackendServer() {
        String[] kinds = {"members", "memberId", "holders", "holderId", "monitors", "monitorId",
                "barriers", "barrierId", "familyNumbers", "familyNumberId", "sysMessages", "messageId",
                "logMessages", "messageId", "positions", "id", "feedback", "id", "places", "id"};
        for (int i = 0; i < kinds.length; i += 2) {
            tables.put(kinds[i], new Table(kinds[i + 1]));
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in at " + s.getBaseUrl());
    }

    /** Binds the loopback address; port 0 takes a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** http://host:port/ with a trailing '/'. */
    public String getBaseUrl() {
        return "http://" + host() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- host calls: what a device or an operator would provide, and what the server holds ----

    /**
     * The last verification code sent to a mobile/e-mail (or the last location code of a memberId, or
     * the registration code a device with this IMEI shows).
     */
    public synchronized String lastCode(String account) {
        return codes.get(account);
    }

    /** What common/check_update.json answers: code = version, object = URL of the stored apk ("" = none). */
    public synchronized void setLatestVersion(int version, byte[] apk) {
        latestVersion = version;
        downloadUrl = apk == null ? "" : getBaseUrl() + store(apk, "capsule.apk");
    }

    /** The model of a device ("1" or "2"); devices not set are "2". */
    public synchronized void setDeviceType(String imei, String type) {
        deviceTypes.put(imei, type);
    }

    /** A position report of a device; date "yyyy-MM-dd HH:mm:ss" (null = now). Returns its id. */
    public synchronized long seedPosition(long holderId, double lat, double lon, String date,
            String locationMode, int electric, String address) {
        return id(table("positions").add(obj("holderId", holderId, "date", date == null ? now() : date,
                "latitude", lat, "longitude", lon, "locationMode", locationMode, "electric", electric,
                "station", "", "outrange", 0, "address", address, "nearbyPosition", 0)), "id");
    }

    /** A device log message (type 12 position, 14 SOS, 15 zone alarm, 17 fence, 20 motion). */
    public synchronized long seedLogMessage(long holderId, int type, String date, String msg,
            double lat, double lon, String address) {
        JsonObject h = table("holders").get(holderId);
        return id(table("logMessages").add(obj("holderId", holderId, "type", type,
                "date", date == null ? now() : date, "msg", msg, "latitude", String.valueOf(lat),
                "longitude", String.valueOf(lon), "address", address, "tapeurl", "", "timelong", 0,
                "isRead", 0, "state", 0, "sim", text(h, "sim"), "name", text(h, "name"))), "messageId");
    }

    /** A recording uploaded by a device: kept as a file and announced by a type-13 log message. */
    public synchronized long seedRecording(long holderId, String date, int seconds, byte[] audio) {
        long id = seedLogMessage(holderId, 13, date, "", 0, 0, "");
        JsonObject m = table("logMessages").get(id);
        m.addProperty("tapeurl", store(audio, "record.amr"));
        m.addProperty("timelong", seconds);
        return id;
    }

    /** A place the place-suggestion service knows. */
    public synchronized void seedPlace(String name, String district, double lat, double lon) {
        table("places").add(obj("name", name, "district", district, "lat", lat, "lng", lon));
    }

    /**
     * Copies of the rows of a table: members, holders, monitors, barriers, familyNumbers, sysMessages,
     * logMessages, positions, feedback, places.
     */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject o : table(table).values()) {
            list.add(o.deepCopy());
        }
        return list;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        Map<String, byte[]> up = new HashMap<String, byte[]>();
        parse(ex.getRequestURI().getRawQuery(), p);
        readBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), p, up);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Object reply;
        try {
            reply = answer(ex.getRequestURI().getPath().substring(1), p, up,
                    auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "");
        } catch (Refusal r) {
            reply = envelope(r.code, r.getMessage(), null);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply
                : reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream"
                : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized Object answer(String path, Map<String, String> p, Map<String, byte[]> up,
            String token) {
        if (path.startsWith("file/")) {
            return files.get(path);
        }
        switch (path) {
            // ---- account ----
            case "oauth2/accessToken":
            case "member/login.json": {
                JsonObject m = one("members", "mobile", str(p, "username"));
                String pw = str(p, "password");
                if (m == null || !pw.equalsIgnoreCase(md5(text(m, "password")))) {
                    throw new Refusal("0", "wrong user name or password");
                }
                long id = id(m, "memberId");
                if (path.startsWith("member/")) {
                    return ok(obj("id", id, "accountId", id, "mobile", text(m, "mobile")));
                }
                String accessToken = UUID.randomUUID().toString();
                tokens.put(accessToken, id);
                return ok(obj("memberId", id, "alias", text(m, "alias"), "mobile", text(m, "mobile"),
                        "access_token", accessToken));
            }
            case "common/msg.json":
            case "common/email.json": {
                String account = str(p, path.equals("common/msg.json") ? "mobile" : "email");
                boolean known = one("members", "mobile", account) != null;
                if (known && "0".equals(p.get("type"))) {
                    throw new Refusal("20001", "user already exists");
                }
                if (!known && "1".equals(p.get("type"))) {
                    throw new Refusal("0", "user does not exist");
                }
                String code = digits(4);
                codes.put(account, code);
                return ok(code);
            }
            case "member/regist.json": {
                String mobile = str(p, "mobile");
                if (one("members", "mobile", mobile) != null) {
                    throw new Refusal("20001", "user already exists");
                }
                checkCode(mobile, str(p, "code"));
                JsonObject m = table("members").add(obj("mobile", mobile, "password", str(p, "password"),
                        "alias", mobile));
                return ok(obj("memberId", m.get("memberId"), "mobile", mobile));
            }
            case "member/upass.json": {
                JsonObject m = need(one("members", "mobile", str(p, "mobile")), "user does not exist");
                checkCode(str(p, "mobile"), str(p, "code"));
                m.addProperty("password", str(p, "newpass"));
                return ok("");
            }
            case "member/iosInit.json":
                return ok("");
            case "member/genLocationCode.json": {
                String code = digits(4);
                codes.put(str(p, "memberId"), code);
                return ok(code);
            }

            // ---- binding a device ----
            case "monitor/is_admin.json":
                need(one("holders", "imei", str(p, "imei")), "device has no admin");
                return ok("");
            case "holder/genRegistCode.json": {
                String code = digits(6);
                codes.put(str(p, "imei"), code);
                return ok(code);
            }
            case "server/get.json": {
                String type = deviceType(str(p, "imei"));
                return ok(obj("ip", host(), "port", String.valueOf(server.getAddress().getPort()),
                        "channel", "0", "devicetype", type, "deviceType", type));
            }
            case "holder/bind.json": {
                String imei = str(p, "imei");
                if (one("holders", "imei", imei) != null) {
                    throw new Refusal("0", "device already bound");
                }
                JsonObject m = need(table("members").get(toLong(p.get("memberId"))), "user does not exist");
                checkCode(imei, str(p, "code"));
                JsonObject h = table("holders").add(obj("imei", imei, "sim", str(p, "sim"),
                        "deviceType", deviceType(imei), "name", "", "avatar", "", "gender", "",
                        "birthday", "", "height", "", "weight", "", "grade", "",
                        "frequency", 1, "isMoveRemind", "false", "staticOpen", "false",
                        "startHours", "00:00", "endHours", "23:59", "isPlayswitch", 0, "soses", ""));
                long hid = id(h, "holderId");
                table("monitors").add(obj("memberId", id(m, "memberId"), "holderId", hid, "isAdmin", 1));
                addFamily(hid, m, "1");
                return ok(String.valueOf(hid));
            }
            case "holder/improve.json":
                edit(holder(p, "holderId"), p, up);
                return ok("");
            case "holder/list.json": {
                JsonArray a = new JsonArray();
                for (JsonObject h : table("holders").values()) {
                    JsonObject m = one("monitors", "memberId", str(p, "memberId"), "holderId", id(h, "holderId"));
                    if (m != null) {
                        JsonObject v = h.deepCopy();
                        v.add("holderName", h.get("name"));
                        v.add("staticOpne", h.get("staticOpen"));
                        v.add("monitorId", m.get("monitorId"));
                        v.add("isAdmin", m.get("isAdmin"));
                        v.addProperty("relation", text(m, "relation"));
                        a.add(v);
                    }
                }
                return ok(a);
            }

            // ---- follow, invite, system messages ----
            case "monitor/apply.json": {
                JsonObject h = need(one("holders", "imei", str(p, "imei")), "device not found");
                JsonObject m = need(table("members").get(toLong(p.get("memberId"))), "user does not exist");
                long mid = id(m, "memberId"), hid = id(h, "holderId");
                if (one("monitors", "memberId", mid, "holderId", hid) != null
                        || one("sysMessages", "type", 4, "state", 0, "memberId", mid, "holderId", hid) != null) {
                    throw new Refusal("30002", "already following or applied");
                }
                addMessage(4, m, adminOf(hid), h, "");
                return ok("");
            }
            case "monitor/invitation.json": {
                JsonObject m = one("members", "mobile", str(p, "mobile"));
                if (m == null) {
                    throw new Refusal("20002", "user not registered");
                }
                JsonObject h = holder(p, "holderId");
                if (one("monitors", "memberId", id(m, "memberId"), "holderId", id(h, "holderId")) != null) {
                    throw new Refusal("0", "already following");
                }
                Long inviter = tokens.get(token);
                addMessage(5, m, inviter != null ? table("members").get(inviter) : adminOf(id(h, "holderId")),
                        h, str(p, "msg"));
                return ok("");
            }
            case "message/list.json": {
                String me = str(p, "memberId");
                String from = "";
                if (toLong(p.get("day")) > 0) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, (int) -toLong(p.get("day")));
                    from = format(c);
                }
                JsonArray a = new JsonArray();
                for (JsonObject o : table("sysMessages").values()) {
                    if ((text(o, "memberId").equals(me) || text(o, "adminId").equals(me))
                            && text(o, "date").compareTo(from) >= 0) {
                        a.add(o);
                    }
                }
                return ok(a);
            }
            case "monitor/accept.json": {
                JsonObject msg = need(table("sysMessages").get(toLong(p.get("messageId"))), "message not found");
                if (toLong(text(msg, "state")) != 0) {
                    throw new Refusal("0", "message already handled");
                }
                long mid = id(msg, "memberId"), hid = id(msg, "holderId");
                need(table("holders").get(hid), "device not found");
                msg.addProperty("state", 1);
                if (one("monitors", "memberId", mid, "holderId", hid) == null) {
                    table("monitors").add(obj("memberId", mid, "holderId", hid, "isAdmin", 0));
                    addFamily(hid, table("members").get(mid), "2");
                }
                return ok("");
            }
            case "monitor/refuse.json":
                need(table("sysMessages").get(toLong(p.get("messageId"))), "message not found").addProperty("state", -1);
                return ok("");
            case "message/delete.json":
                table("sysMessages").remove(toLong(p.get("messageId")));
                return ok("");
            case "record/delete.json":
                table("logMessages").remove(toLong(p.get("recordId")));
                return ok("");
            case "monitor/list.json": {
                JsonObject h = holder(p, "holderId");
                JsonArray a = new JsonArray();
                for (JsonObject m : all("monitors", "holderId", id(h, "holderId"))) {
                    JsonObject member = table("members").get(id(m, "memberId"));
                    a.add(obj("isAdmin", text(m, "isAdmin"), "mobile", text(member, "mobile"),
                            "holderName", text(h, "name"), "memberId", m.get("memberId"),
                            "monitorId", m.get("monitorId")));
                }
                return ok(a);
            }
            case "monitor/admincancelAttention.json": {
                long hid = toLong(p.get("holderId")), admin = toLong(p.get("memberId"));
                need(one("monitors", "memberId", admin, "holderId", hid, "isAdmin", 1), "only the admin can do this");
                JsonObject m = need(one("members", "mobile", str(p, "mobile")), "user does not exist");
                if (id(m, "memberId") == admin || !unfollow(id(m, "memberId"), hid)) {
                    throw new Refusal("0", "not a follower");
                }
                return ok("");
            }
            case "monitor/cancelAttention.json":
                if (!unfollow(toLong(p.get("memberId")), toLong(p.get("holderId")))) {
                    throw new Refusal("0", "not a follower");
                }
                return ok("");
            case "holder/unbound.json": {
                JsonObject h = holder(p, "holderId");
                if (!text(h, "imei").equals(str(p, "imei"))) {
                    throw new Refusal("0", "device not found");
                }
                long hid = id(h, "holderId");
                table("holders").remove(hid);
                for (String t : new String[] {"monitors", "barriers", "familyNumbers", "sysMessages",
                        "logMessages", "positions"}) {
                    table(t).values().removeAll(all(t, "holderId", hid));
                }
                return ok("");
            }

            // ---- holder settings ----
            case "holder/frequency.json":
                holder(p, "holderId").addProperty("frequency", toLong(p.get("frequency")));
                return ok("");
            case "holder/set_move.json":
                holder(p, "holderId").addProperty("isMoveRemind", String.valueOf("1".equals(p.get("moveRemind"))));
                return ok("");
            case "holder/set_static.json": {
                JsonObject h = holder(p, "holderId");
                h.addProperty("staticOpen", String.valueOf("1".equals(p.get("staticOpen"))));
                set(h, p, "startHours", "endHours");
                return ok("");
            }
            case "holder/detail.json": {
                JsonObject m = need(table("monitors").get(toLong(p.get("monitorId"))), "monitor not found");
                if (!text(m, "holderId").equals(str(p, "holderId"))) {
                    throw new Refusal("0", "monitor not found");
                }
                JsonObject v = holder(p, "holderId").deepCopy();
                v.add("monitorId", m.get("monitorId"));
                v.addProperty("admin", toLong(text(m, "isAdmin")) == 1);
                v.addProperty("relation", text(m, "relation"));
                return ok(v);
            }
            case "holder/update.json": {
                JsonObject h = holder(p, "id");
                edit(h, p, up);
                return ok(text(h, "avatar"));
            }
            case "holder/sos.json":
                holder(p, "holderId").addProperty("soses", str(p, "soses"));
                return ok("");
            case "holder/sos_list.json":
                return ok(text(holder(p, "holderId"), "soses"));

            // ---- SOS / family numbers ----
            case "family_number/list.json":
                return ok(list(all("familyNumbers", "holderId", str(p, "holderId"))));
            case "family_number/add.json":
                table("familyNumbers").add(obj("holderId", id(holder(p, "holderId"), "holderId"),
                        "memberId", 0, "name", str(p, "name"), "mobile", str(p, "mobile"),
                        "origin", "0", "sort", "0"));
                return ok("");
            case "family_number/delete.json": {
                JsonObject f = need(table("familyNumbers").get(toLong(p.get("familyNumberId"))), "number not found");
                if ("1".equals(text(f, "origin"))) {
                    throw new Refusal("0", "the admin's number cannot be deleted");
                }
                table("familyNumbers").remove(id(f, "familyNumberId"));
                return ok("");
            }
            case "family_number/set_sort.json": {
                JsonObject f = need(table("familyNumbers").get(toLong(p.get("familyNumberId"))), "number not found");
                for (JsonObject o : all("familyNumbers", "holderId", text(f, "holderId"), "sort", str(p, "sort"))) {
                    o.addProperty("sort", "0");
                }
                f.addProperty("sort", str(p, "sort"));
                return ok("");
            }

            // ---- security zones ----
            case "barrier/list.json":
                return ok(list(all("barriers", "holderId", str(p, "holderId"))));
            case "barrier/set.json": {
                JsonObject b = obj("holderId", id(holder(p, "holderId"), "holderId"),
                        "memberId", toLong(p.get("memberId")), "open", 1);
                zone(b, p);
                table("barriers").add(b);
                return ok("");
            }
            case "barrier/update.json":
                zone(barrier(p), p);
                return ok("");
            case "barrier/operate.json":
                barrier(p).addProperty("open", toLong(p.get("open")));
                return ok("");
            case "barrier/delete.json":
                table("barriers").remove(id(barrier(p), "barrierId"));
                return ok("");

            // ---- device data ----
            case "position/list.json": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : all("positions", "holderId", str(p, "holderId"))) {
                    if (text(o, "date").compareTo(str(p, "dept")) > 0 && text(o, "date").compareTo(str(p, "dest")) <= 0) {
                        rows.add(o);
                    }
                }
                return ok(list(byDate(rows)));
            }
            case "log_message/list.json": {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject o : all("logMessages", "holderId", str(p, "holderId"))) {
                    if (text(o, "date").compareTo(str(p, "dept")) >= 0 && text(o, "date").compareTo(str(p, "dest")) <= 0) {
                        rows.add(o);
                    }
                }
                // Newest first, as the app pages through them.
                Collections.reverse(byDate(rows));
                int first = (int) Math.min(toLong(p.get("first")), rows.size());
                int count = (int) toLong(p.get("count"));
                return ok(list(rows.subList(first, count > 0 ? Math.min(first + count, rows.size()) : rows.size())));
            }
            case "log_message/delete.json":
                table("logMessages").remove(toLong(p.get("messageId")));
                return ok("");
            case "record/list.json":
                return ok(list(byDate(all("logMessages", "holderId", str(p, "holderId"), "type", 13))));

            // ---- misc ----
            case "common/check_update.json":
                return envelope(String.valueOf(latestVersion), "", downloadUrl);
            case "suggestion/addsuggest.json": {
                JsonObject f = gson.toJsonTree(p).getAsJsonObject();
                f.addProperty("date", now());
                table("feedback").add(f);
                return ok("");
            }

            // ---- place suggestions (outside web service, reached through the proxy setting) ----
            case "place/v2/suggestion": {
                // Only the query parameter is read; any other parameter the app sends with the
                // request is ignored.
                String q = str(p, "query").toLowerCase(Locale.ROOT);
                Map<String, JsonObject> found = new LinkedHashMap<String, JsonObject>();
                for (JsonObject o : table("places").values()) {
                    found.put(text(o, "name"), obj("name", text(o, "name"), "district", text(o, "district"),
                            "location", obj("lat", o.get("lat"), "lng", o.get("lng"))));
                }
                // Unlike a real outside place service, which cannot see this backend's data, this
                // also offers as places the addresses stored on the security zones, positions and
                // log messages held here, each at its own coordinates.
                for (String t : new String[] {"barriers", "positions", "logMessages"}) {
                    for (JsonObject o : table(t).values()) {
                        if (text(o, "address").length() > 0 && !found.containsKey(text(o, "address"))) {
                            found.put(text(o, "address"), obj("name", text(o, "address"), "district", text(o, "address"),
                                    "location", obj("lat", o.get("latitude"), "lng", o.get("longitude"))));
                        }
                    }
                }
                JsonArray a = new JsonArray();
                for (Map.Entry<String, JsonObject> e : found.entrySet()) {
                    if (e.getKey().toLowerCase(Locale.ROOT).contains(q)) {
                        a.add(e.getValue());
                    }
                }
                JsonObject r = obj("status", 0, "message", "ok");
                r.add("result", a);
                return r;
            }
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private Table table(String name) {
        return tables.get(name);
    }

    /** Rows whose fields equal the given values (compared as text): key, value, key, value... */
    private List<JsonObject> all(String table, Object... kv) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        rows:
        for (JsonObject o : table(table).values()) {
            for (int i = 0; i < kv.length; i += 2) {
                if (!text(o, (String) kv[i]).equals(String.valueOf(kv[i + 1]))) {
                    continue rows;
                }
            }
            list.add(o);
        }
        return list;
    }

    private JsonObject one(String table, Object... kv) {
        List<JsonObject> list = all(table, kv);
        return list.isEmpty() ? null : list.get(0);
    }

    private static <T> T need(T o, String message) {
        if (o == null) {
            throw new Refusal("0", message);
        }
        return o;
    }

    private JsonObject holder(Map<String, String> p, String key) {
        return need(table("holders").get(toLong(p.get(key))), "device not found");
    }

    private JsonObject barrier(Map<String, String> p) {
        return need(table("barriers").get(toLong(p.get("barrierId"))), "security zone not found");
    }

    private JsonObject adminOf(long holderId) {
        JsonObject m = one("monitors", "holderId", holderId, "isAdmin", 1);
        return m == null ? null : table("members").get(id(m, "memberId"));
    }

    private String deviceType(String imei) {
        if (!deviceTypes.containsKey(imei)) {
            deviceTypes.put(imei, "2");
        }
        return deviceTypes.get(imei);
    }

    private void checkCode(String account, String code) {
        String sent = codes.get(account);
        if (sent == null || !sent.equals(code)) {
            throw new Refusal("0", "wrong verification code");
        }
    }

    private void addFamily(long holderId, JsonObject member, String origin) {
        table("familyNumbers").add(obj("holderId", holderId, "memberId", id(member, "memberId"),
                "name", text(member, "alias"), "mobile", text(member, "mobile"), "origin", origin, "sort", "0"));
    }

    private void addMessage(int type, JsonObject member, JsonObject admin, JsonObject holder, String remark) {
        table("sysMessages").add(obj("type", type, "state", 0, "memberId", id(member, "memberId"),
                "memberMobile", text(member, "mobile"), "adminId", id(admin, "memberId"),
                "adminMobile", text(admin, "mobile"), "imei", text(holder, "imei"),
                "holderId", id(holder, "holderId"), "date", now(), "remark", remark));
    }

    /** Ends a follow: the monitor and the follower's family number go. */
    private boolean unfollow(long memberId, long holderId) {
        table("familyNumbers").values().removeAll(all("familyNumbers", "memberId", memberId,
                "holderId", holderId, "origin", "2"));
        return table("monitors").values().removeAll(all("monitors", "memberId", memberId,
                "holderId", holderId, "isAdmin", 0));
    }

    /**
     * Sets the holder fields that came non-empty; an uploaded file becomes the avatar. The relation
     * belongs to the monitor given (the admin's when none is).
     */
    private void edit(JsonObject h, Map<String, String> p, Map<String, byte[]> up) {
        set(h, p, "name", "gender", "birthday", "height", "weight", "grade");
        JsonObject m = p.containsKey("monitorId") ? table("monitors").get(toLong(p.get("monitorId")))
                : one("monitors", "holderId", id(h, "holderId"), "isAdmin", 1);
        if (m != null && text(m, "holderId").equals(text(h, "holderId"))) {
            set(m, p, "relation");
        }
        if (str(p, "freq").length() > 0) {
            h.addProperty("frequency", toLong(p.get("freq")));
        }
        if (up.containsKey("file")) {
            h.addProperty("avatar", getBaseUrl() + store(up.get("file"), p.get("file")));
        }
    }

    private void set(JsonObject o, Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (str(p, k).length() > 0) {
                o.addProperty(k, p.get(k));
            }
        }
    }

    private void zone(JsonObject b, Map<String, String> p) {
        b.addProperty("latitude", toDouble(p.get("latitude")));
        b.addProperty("longitude", toDouble(p.get("longitude")));
        b.addProperty("radius", toDouble(p.get("radius")));
        for (String k : new String[] {"address", "railName", "weekTime", "startHours", "endHours"}) {
            b.addProperty(k, str(p, k));
        }
    }

    /** Keeps bytes under a new file path (served as is); returns that path. */
    private String store(byte[] data, String fileName) {
        String ext = fileName != null && fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : "";
        String path = "file/" + (files.size() + 1) + ext;
        files.put(path, data);
        return path;
    }

    private static List<JsonObject> byDate(List<JsonObject> rows) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return text(a, "date").compareTo(text(b, "date"));
            }
        });
        return rows;
    }

    // ---- JSON and text helpers ----

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private JsonArray list(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) {
            a.add(o);
        }
        return a;
    }

    private JsonObject ok(Object object) {
        return envelope("1", "ok", object);
    }

    private JsonObject envelope(String code, String message, Object object) {
        return obj("code", code, "message", message, "object", object);
    }

    private static String text(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static long id(JsonObject o, String key) {
        return toLong(text(o, key));
    }

    private static String str(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static long toLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double toDouble(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    private String host() {
        return server.getAddress().getAddress().getHostAddress();
    }

    private static String now() {
        return format(Calendar.getInstance());
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request parsing: query string, form-encoded and multipart bodies ----

    private static void parse(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void readBody(String type, byte[] body, Map<String, String> p, Map<String, byte[]> up)
            throws UnsupportedEncodingException {
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parse(new String(body, StandardCharsets.UTF_8), p);
            return;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        int at = all.indexOf(boundary);
        while (at >= 0 && !all.startsWith("--", at + boundary.length())) {
            int start = all.indexOf("\r\n", at) + 2;
            int end = all.indexOf("\r\n" + boundary, start);
            int split = all.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) {
                break;
            }
            String head = all.substring(start, split);
            byte[] data = all.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                up.put(name, data);
                p.put(name, fileName);
            } else {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
