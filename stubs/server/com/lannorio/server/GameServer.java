/*
 * Serves HTTP on loopback through one synchronized handler, so requests and the public test
 * controls (ban, verifyCode, events and the rest) take turns over the same in-memory maps. The
 * request path picks the work: img/ and channel/ paths and payPage answer bytes directly, and any
 * other path is taken as a method name whose form fields go to call. call first finds the caller
 * through the posted token's session and accepts it only when the posted uid matches; the methods
 * in its first switch need no session, and the rest fail without one. Sign-ins go through user,
 * which checks the ban sets, issues or keeps a session token and moves the account to the front of
 * that device's recent-user list, the list autoLogin later reads.
 */
package com.lannorio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's game server, on a free localhost port with the JDK's HTTP server.
 * Every ApiClient server call is one POST to url()/method with form fields; the answer is JSON:
 * {"status":"ok", "data":…} or {"status":"fail", "error":code, "err_msg":text}; the login and
 * bind answers carry the user's fields at the top. All state is in memory. It is no payment
 * provider: orders are placed and listed but never marked paid; GET url()/payPage, the page where
 * an order of mob_web is paid, takes no payment, and url()/channel/way is a pay way's picture.
 * Error codes: -1 missing field or unknown method, -2 no valid session, -3 name taken, -4 wrong
 * account or password, -6 wrong verify code, -8 account bound to another user (rebind),
 * -13 account banned, -14 device banned (ban, banDevice), -20 platform already bound, -21 order
 * not paid, -30 unknown question, -34 passwords differ, -40 the device's last account was signed
 * out (pick a recent one); orders: 100000 not signed in, 1100001 unknown pay info; sandbox
 * orders: -10201 not signed in, -10202 unknown product, -10203 no delivery address.
 */
public class GameServer {

    private static final String[][] PRODUCTS = {
            {"oas.mdszgja.55.102453", "0.99"}, {"oas.mdszgja.110.102454", "1.99"},
            {"oas.mdszgja.275.102455", "4.99"}, {"prop.mdszgja.55.104161", "0.99"},
            {"mcard.mdszgja.110.102487", "1.99"}};
    /** Code, name, currency and pay ways; mob_web is paid on the server's pay page. */
    private static final String[][] COUNTRIES = {{"US", "United States", "USD", "mob_google,mob_samsung"},
            {"DE", "Deutschland", "EUR", "mob_google,mob_samsung,mob_web"}};
    private static final String[] QUESTION_TYPES = {"Account", "Payment", "Bug", "Other"};

    private static class Account {
        String uid, password = "", nickname = "";
        boolean guest;
        Map<String, String> binds = new LinkedHashMap<>();
        /** The name of each binding's account on its platform. */
        Map<String, String> names = new HashMap<>();
        /** The game roles that its sdk_setuserinfo events named. */
        Map<String, JSONObject> roles = new LinkedHashMap<>();
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> pendings = new HashMap<>();
    private final Map<String, List<JSONObject>> devices = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> questions = new LinkedHashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Set<String> bannedAccounts = new HashSet<>();
    private final Set<String> bannedDevices = new HashSet<>();
    private volatile boolean reachable = true;

    private GameServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static GameServer start() {
        try {
            return new GameServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The events reported so far. */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** The push token registered for each device (udid). */
    public synchronized Map<String, String> deviceTokens() {
        return new HashMap<>(deviceTokens);
    }

    /** The last verify code sent to an account (area code and phone, or email), as its owner reads it. */
    public synchronized String verifyCode(String account) {
        return codes.get(account);
    }

    /** Unreachable, as for a device without network: each call is cut off unanswered. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Bans an account (uid): its sign-ins answer -13. */
    public synchronized void ban(String uid) {
        bannedAccounts.add(uid);
    }

    /** Bans a device (udid): sign-ins from it answer -14. */
    public synchronized void banDevice(String udid) {
        bannedDevices.add(udid);
    }

    private synchronized void handle(HttpExchange ex) {
        if (!reachable) {
            ex.close();
            return;
        }
        try {
            String method = ex.getRequestURI().getPath().substring(1);
            if (method.startsWith("img/")) {
                answer(ex, images.get(Integer.parseInt(method.substring(4))), "image/png");
                return;
            }
            if (method.startsWith("channel/")) {
                answer(ex, channelImage(method.substring(8)), "image/png");
                return;
            }
            if (method.equals("payPage")) {
                String query = ex.getRequestURI().getRawQuery();
                answer(ex, payPage(form(new ByteArrayInputStream((query == null ? "" : query).getBytes("UTF-8")))), "text/html; charset=utf-8");
                return;
            }
            Map<String, String> p = form(ex.getRequestBody());
            p.put("remote", ex.getRemoteAddress().getAddress().getHostAddress());
            JSONObject out;
            try {
                out = call(method, p);
            } catch (IllegalArgumentException e) {
                out = fail("-1", e.getMessage());
            }
            System.out.println("GameServer " + method + " -> " + out.optString("status") + " " + out.optString("error"));
            answer(ex, out.toString().getBytes("UTF-8"), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private JSONObject call(String method, Map<String, String> p) throws Exception {
        Account signedIn = accounts.get(sessions.get(p.get("token")));
        final Account me = signedIn != null && signedIn.uid.equals(p.get("uid")) ? signedIn : null;
        switch (method) {
            case "autoLogin": return autoLogin(p);
            case "login": return login(p);
            case "register": return register(p);
            case "relogin":
                return me == null ? fail("-2", "session expired") : user(me, p, p.get("token"));
            case "validateToken":
                String owner = sessions.get(need(p, "check_token"));
                return owner != null && owner.equals(p.get("account_id")) ? ok(owner) : fail("-2", "token not valid");
            case "sendVerifyCode":
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("areaCode") + need(p, "account"), code);
                System.out.println("GameServer verify code for " + p.get("areaCode") + p.get("account") + ": " + code);
                return ok("");
            case "reportEvents":
                JSONArray list = new JSONArray(need(p, "events"));
                for (int i = 0; i < list.length(); i++) {
                    events.add(list.getJSONObject(i));
                    if (me != null && "sdk_setuserinfo".equals(list.getJSONObject(i).optString("event"))) {
                        JSONObject role = new JSONObject(list.getJSONObject(i).getString("content")).getJSONObject("params");
                        me.roles.put(role.optString("server_id") + "/" + role.optString("role_id"), new JSONObject()
                                .put("serverId", role.optString("server_id")).put("serverName", role.optString("server_name"))
                                .put("roleName", role.optString("role_name")).put("level", role.optString("level")));
                    }
                }
                return ok(list.length());
            case "sendApiLog":
                need(p, "api_name");
                return ok("");
            case "registerDeviceToken":
                deviceTokens.put(p.get("udid"), need(p, "device_token"));
                return ok("");
            case "fetchExtraParams":
                return ok(new JSONObject().put("ip", p.get("remote")).put("server_time", now()));
            case "getQuestionTypes":
                JSONArray types = new JSONArray();
                for (int i = 0; i < QUESTION_TYPES.length; i++) {
                    types.put(new JSONObject().put("id", "" + (i + 1)).put("name", QUESTION_TYPES[i]));
                }
                return ok(types);
            case "loadProducts":
                return ok(details(COUNTRIES[0], "mob_google"));
            case "getPayInfo":
                return payInfo();
        }
        if (me == null) {
            return "placeOrder".equals(method) ? fail("1".equals(p.get("sandbox")) ? "-10201" : "100000", "not signed in")
                    : fail("-2", "session expired");
        }
        switch (method) {
            case "clearSession":
                signOutElsewhere(me, p.get("token"));
                return ok("");
            case "bindEmail":
                return bind(me, "email", need(p, "email"), "", need(p, "email"), p.get("code"));
            case "bindPhone":
                return bind(me, "mobile", p.get("areaCode") + need(p, "phone"), "", p.get("areaCode") + p.get("phone"), p.get("code"));
            case "bindAccount":
            case "bindTwitter":
            case "bindVk":
                String platform = "bindAccount".equals(method) ? need(p, "platform") : method.substring(4).toLowerCase();
                return bind(me, platform, third(p), p.get("nickname"), null, null);
            case "rebindAccount":
                Account other = accounts.get(pendings.remove(p.get("pending_token")));
                if (other == null || !other.uid.equals(p.get("pending_uid"))) {
                    return fail("-2", "the conflict has expired");
                }
                return user(other, p, null);
            case "modifyPassword":
            case "resetPassword":
                if ("modifyPassword".equals(method) ? !me.password.equals(p.get("old_password")) : !me.uid.equals(p.get("loginuid"))) {
                    return fail("-4", "wrong password");
                }
                if (!need(p, "password").equals(p.get("confirm_password"))) {
                    return fail("-34", "the passwords differ");
                }
                me.password = p.get("password");
                signOutElsewhere(me, p.get("token"));
                return ok("");
            case "placeOrder": return placeOrder(me, p);
            case "checkOrderStatus":
            case "verifyOrder":
                return fail("-21", "the order is not paid");
            case "getPayHistory": return payHistory(me, p);
            case "createQuestion": return createQuestion(me, p);
            case "loadQuestionList": return questionList(me, p);
            case "loadQuestionLog":
            case "sendQuestionText":
            case "sendQuestionImage":
                JSONObject q = questions.get(p.get("qid"));
                if (q == null || !q.getString("uid").equals(me.uid)) {
                    return fail("-30", "no such question");
                }
                if ("loadQuestionLog".equals(method)) {
                    return ok(q.getJSONArray("log"));
                }
                String img = "";
                if ("sendQuestionImage".equals(method)) {
                    images.add(Base64.getDecoder().decode(need(p, "image")));
                    img = url() + "/img/" + (images.size() - 1);
                }
                q.getJSONArray("log").put(new JSONObject().put("content_type", img.isEmpty() ? "1" : "2")
                        .put("content", img.isEmpty() ? need(p, "content") : "").put("usertype", "1").put("img_url", img));
                return ok(img);
        }
        throw new IllegalArgumentException("unknown method " + method);
    }

    private void signOutElsewhere(Account a, String token) {
        sessions.entrySet().removeIf(s -> s.getValue().equals(a.uid) && !s.getKey().equals(token));
    }

    private JSONObject autoLogin(Map<String, String> p) throws Exception {
        List<JSONObject> recent = devices.get(need(p, "udid"));
        if (recent == null || recent.isEmpty()) {
            return user(guest(p.get("udid")), withLogin(p, "1", "auto"), null);
        }
        JSONObject last = recent.get(0);
        Account a = accounts.get(last.getString("uid"));
        p.put("loginType", last.getString("loginType"));
        p.put("platform", last.getString("platform"));
        if (a.guest && "1".equals(last.getString("loginType"))) {
            return user(a, p, null);
        }
        if (!a.uid.equals(sessions.get(last.optString("token")))) {
            return fail("-40", "signed out, pick an account").put("recentUserList", recentUsers(recent));
        }
        return user(a, p, last.getString("token"));
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        String type = need(p, "loginType");
        if ("1".equals(type)) {
            return user(guest(need(p, "udid")), withLogin(p, "1", "auto"), null);
        }
        if ("3".equals(type)) {
            String id = third(p);
            Account a = owner(need(p, "platform"), id);
            if (a == null) {
                a = newAccount(false);
                a.binds.put(p.get("platform"), id);
                a.nickname = p.get("nickname") == null ? "" : p.get("nickname");
                a.names.put(p.get("platform"), a.nickname);
            }
            return user(a, p, null);
        }
        Account a = owner(null, need(p, "username"));
        if (a == null || a.password.isEmpty() || !a.password.equals(p.get("password"))) {
            return fail("-4", "wrong account or password");
        }
        return user(a, p, null);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        if (owner(null, need(p, "username")) != null) {
            return fail("-3", "the name is taken");
        }
        Account a = newAccount(false);
        a.binds.put("oas", p.get("username"));
        a.password = need(p, "password");
        return user(a, withLogin(p, "2", "oas"), null);
    }

    /** Binds an account of the platform to me; a conflict answers with the other user and a token for rebindAccount. */
    private JSONObject bind(Account me, String platform, String id, String nickname, String codeKey, String code) throws Exception {
        if (codeKey != null && (code == null || !code.equals(codes.get(codeKey)))) {
            return fail("-6", "wrong verify code");
        }
        Account other = owner(platform, id);
        if (other != null && other != me) {
            String token = UUID.randomUUID().toString().replace("-", "");
            pendings.put(token, other.uid);
            return fail("-8", "bound to another account").put("uid", other.uid).put("token", token)
                    .put("platform", platform).put("username", id).put("oasnickname", other.nickname);
        }
        if (me.binds.containsKey(platform)) {
            return fail("-20", "this platform is already bound");
        }
        codes.remove(codeKey);
        me.binds.put(platform, id);
        me.names.put(platform, nickname);
        me.guest = false;
        if (me.nickname.isEmpty() && nickname != null) {
            me.nickname = nickname;
        }
        return ok("").put("connectedInfoList", connected(me));
    }

    private JSONObject placeOrder(Account me, Map<String, String> p) throws Exception {
        String id = need(p, "id");
        if ("1".equals(p.get("sandbox"))) {
            for (String[] product : PRODUCTS) {
                if (product[0].equalsIgnoreCase(id)) {
                    return fail("-10203", "no delivery address is set for the sandbox");
                }
            }
            return fail("-10202", "no such product");
        }
        JSONObject detail = null;
        for (String[] country : COUNTRIES) {
            for (String way : country[3].split(",")) {
                JSONArray list = details(country, way);
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).getString("id").equals(id)) {
                        detail = list.getJSONObject(i);
                    }
                }
            }
        }
        if (detail == null) {
            return fail("1100001", "no such pay info");
        }
        String orderId = "OAS" + (100000 + orders.size());
        orders.put(orderId, new JSONObject().put("uid", me.uid).put("third_orderid", "").put("oas_orderid", orderId)
                .put("currency", detail.get("currency")).put("amount", detail.get("amount")).put("sendcoins_flag", "0")
                .put("pay_way_display", detail.get("pay_way")).put("rewards", "").put("game_coins", detail.get("game_coins"))
                .put("placed_time", now()).put("ext", p.get("ext")));
        return ok(new JSONObject().put("oas_order_id", orderId).put("statistics_amount", detail.get("amount")));
    }

    private JSONObject payHistory(Account me, Map<String, String> p) throws Exception {
        int page = Integer.parseInt(need(p, "page"));
        int size = Integer.parseInt(need(p, "pageSize"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject order : orders.values()) {
            if (order.getString("uid").equals(me.uid)) {
                mine.add(0, order);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
            rows.put(mine.get(i));
        }
        return ok(new JSONObject().put("page", page).put("msg", rows));
    }

    private JSONObject createQuestion(Account me, Map<String, String> p) throws Exception {
        int type = Integer.parseInt(need(p, "type"));
        if (type < 1 || type > QUESTION_TYPES.length) {
            throw new IllegalArgumentException("no such question type");
        }
        String qid = "" + (1000 + questions.size());
        questions.put(qid, new JSONObject().put("uid", me.uid).put("qid", qid).put("status", 1)
                .put("question_type_name", QUESTION_TYPES[type - 1]).put("create_time", now())
                .put("log", new JSONArray().put(new JSONObject().put("content_type", "0").put("content", now()).put("usertype", "2"))));
        return ok(qid);
    }

    private JSONObject questionList(Account me, Map<String, String> p) throws Exception {
        int status = Integer.parseInt(need(p, "type"));
        int page = Integer.parseInt(need(p, "page"));
        int size = Integer.parseInt(need(p, "pageSize"));
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject q : questions.values()) {
            if (q.getString("uid").equals(me.uid) && q.getInt("status") == status) {
                mine.add(0, q);
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
            JSONObject q = mine.get(i);
            String content = "";
            JSONArray log = q.getJSONArray("log");
            for (int j = log.length() - 1; j >= 0; j--) {
                if ("1".equals(log.getJSONObject(j).getString("content_type"))) {
                    content = log.getJSONObject(j).getString("content");
                }
            }
            rows.put(new JSONObject().put("qid", q.get("qid")).put("question_type_name", q.get("question_type_name"))
                    .put("content", content).put("create_time", q.get("create_time")).put("reply_unread_count", "0"));
        }
        return ok(new JSONObject().put("question_list", rows).put("TotalPage", Math.max(1, (mine.size() + size - 1) / size)));
    }

    private JSONObject payInfo() throws Exception {
        JSONObject map = new JSONObject();
        for (int c = 0; c < COUNTRIES.length; c++) {
            JSONObject ways = new JSONObject();
            String[] payWays = COUNTRIES[c][3].split(",");
            for (int w = 0; w < payWays.length; w++) {
                JSONObject groups = new JSONObject();
                JSONArray list = details(COUNTRIES[c], payWays[w]);
                for (int i = 0; i < list.length(); i++) {
                    // each price carries its way's place in the shop's list
                    list.getJSONObject(i).put("paywaySort", w + 1);
                    String[] parts = list.getJSONObject(i).getString("price_product_id").split("\\.");
                    String group = parts[0] + "." + parts[1] + "." + parts[2];
                    if (!groups.has(group)) {
                        groups.put(group, new JSONArray());
                    }
                    groups.getJSONArray(group).put(list.getJSONObject(i));
                }
                ways.put(payWays[w], new JSONObject().put("payWays", payWays[w]).put("sort", w + 1)
                        .put("configInfo", new JSONObject()).put("payInfoDetail", groups));
            }
            map.put(COUNTRIES[c][0], new JSONObject().put("country", COUNTRIES[c][0]).put("country_name", COUNTRIES[c][1])
                    .put("country_flag", "").put("country_code2", COUNTRIES[c][0]).put("sort", c + 1).put("payWaysMap", ways));
        }
        return ok(map);
    }

    /**
     * The page where an order of a way paid on the server (mob_web) is paid: it shows the order and
     * takes no payment; its link ends the page unpaid.
     */
    private byte[] payPage(Map<String, String> q) throws Exception {
        JSONObject order = orders.get(q.get("oas_order_id"));
        String text = order == null ? "No such order." : "Order " + order.get("oas_orderid") + ": " + order.get("currency") + " "
                + order.get("amount") + " by " + order.get("pay_way_display") + ". No payment is taken here.";
        return ("<html><body><p>" + text + "</p><a href=\"?pay_status=unpaid\">Close</a></body></html>").getBytes("UTF-8");
    }

    /** A pay way's picture: 96 x 32 of one colour, one of twelve hues taken from the way's name. */
    private static byte[] channelImage(String way) throws Exception {
        BufferedImage image = new BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(way.hashCode(), 12) / 12f, 0.8f, 0.7f));
        g.fillRect(0, 0, 96, 32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The products as one country's pay way sells them; the id names country, way and product. */
    private JSONArray details(String[] country, String way) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] product : PRODUCTS) {
            String coins = product[0].split("\\.")[2];
            list.put(new JSONObject().put("id", country[0] + "-" + way + "-" + product[0]).put("price_product_id", product[0])
                    .put("amount", product[1]).put("amount_show", product[1]).put("currency", country[2])
                    .put("currency_show", country[2]).put("game_coins", coins).put("game_coins_show", coins)
                    .put("price_discount", "").put("pay_way", way).put("ex_channel_url", url() + "/channel/" + way)
                    // coin packs have no package type; items are "prop"
                    .put("package_type", product[0].startsWith("prop.") ? "prop" : "")
                    .put("fb_description", coins + (product[0].startsWith("prop.") ? " items" : " coins")));
        }
        return list;
    }

    /** Signs an account in: a new session (unless the token is kept) and a row in the device's recent users. */
    private JSONObject user(Account a, Map<String, String> p, String token) throws Exception {
        if (bannedAccounts.contains(a.uid) || bannedDevices.contains(p.get("udid"))) {
            return fail(bannedAccounts.contains(a.uid) ? "-13" : "-14", "banned");
        }
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, a.uid);
        }
        String platform = a.guest ? "auto" : p.get("platform");
        String loginType = a.guest ? "1" : p.get("loginType");
        String username = "auto".equals(platform) ? "" : p.get("username") != null && !p.get("username").isEmpty() ? p.get("username")
                : a.binds.containsKey(platform) ? a.binds.get(platform) : "";
        List<JSONObject> recent = devices.get(p.get("udid"));
        if (recent == null) {
            devices.put(p.get("udid"), recent = new ArrayList<>());
        }
        for (int i = recent.size() - 1; i >= 0; i--) {
            if (recent.get(i).getString("uid").equals(a.uid)) {
                recent.remove(i);
            }
        }
        recent.add(0, new JSONObject().put("uid", a.uid).put("username", username).put("areaCode", "")
                .put("platform", platform).put("loginType", loginType).put("time", now()).put("third_uid", "")
                .put("oasnickname", a.nickname).put("token", token));
        // a registered account with no email or phone bound is asked for its personal info
        String personalInfo = a.binds.containsKey("oas") && !a.binds.containsKey("email") && !a.binds.containsKey("mobile") ? "1" : "0";
        JSONObject control = new JSONObject().put("charge_game_google_control", "1").put("charge_game_third_control", "1")
                .put("userinfo_onoff_control", personalInfo).put("picture_upload_control", "1").put("charge_display_type", "0")
                .put("ping_control", "1").put("ping_count", "2").put("ping_domain_list", new JSONArray().put("localhost"));
        return ok("").put("uid", a.uid).put("token", token).put("platform", platform).put("loginType", loginType)
                .put("type", a.guest ? "1" : "0").put("username", username).put("oasnickname", a.nickname)
                .put("loginuid", a.uid).put("last_change_pwd_time", a.password.isEmpty() ? "0" : "1")
                .put("tiplogin", a.guest ? "1" : "0").put("tip_perfect_userinfo", personalInfo)
                .put("connectedInfoList", connected(a)).put("recentUserList", recentUsers(recent)).put("control", control);
    }

    private JSONArray connected(Account a) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> bind : a.binds.entrySet()) {
            if (!"auto".equals(bind.getKey())) {
                list.put(new JSONObject().put("isConnected", true).put("platform", bind.getKey())
                        .put("username", bind.getValue()).put("nickname", a.names.get(bind.getKey())));
            }
        }
        return list;
    }

    private JSONObject recentUsers(List<JSONObject> recent) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject r : recent) {
            list.put(new JSONObject(r.toString()).put("token", "")
                    .put("list", new JSONArray(accounts.get(r.getString("uid")).roles.values())));
        }
        return new JSONObject().put("recentUser", list);
    }

    private Account guest(String udid) {
        for (Account a : accounts.values()) {
            if (a.guest && udid.equals(a.binds.get("auto"))) {
                return a;
            }
        }
        Account a = newAccount(true);
        a.binds.put("auto", udid);
        return a;
    }

    private Account newAccount(boolean guest) {
        Account a = new Account();
        a.uid = "" + (200000001 + accounts.size());
        a.guest = guest;
        accounts.put(a.uid, a);
        return a;
    }

    /** The account that holds this name on the platform; with no platform, on oas, email or mobile. */
    private Account owner(String platform, String id) {
        for (Account a : accounts.values()) {
            for (Map.Entry<String, String> bind : a.binds.entrySet()) {
                boolean named = platform == null ? Arrays.asList("oas", "email", "mobile").contains(bind.getKey()) : platform.equals(bind.getKey());
                if (named && bind.getValue().equalsIgnoreCase(id)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** A third-party account is known by its user name (an email) or, without one, its token. */
    private static String third(Map<String, String> p) {
        String username = p.get("username");
        return username == null || username.isEmpty() ? need(p, "password") : username;
    }

    private static Map<String, String> withLogin(Map<String, String> p, String loginType, String platform) {
        p.put("loginType", loginType);
        p.put("platform", platform);
        return p;
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", "ok").put("data", data);
    }

    private static JSONObject fail(String code, String msg) throws Exception {
        return new JSONObject().put("status", "fail").put("error", code).put("err_msg", msg);
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static void answer(HttpExchange ex, byte[] body, String type) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
