/*
 * Every public call builds a sorted field map with fields() and hands it to send(), which adds the
 * session, device, game code, sandbox flag and signature before queueing a Volley request named
 * after the method. Answers pass through answer(), which parses the JSON and lets apply() write
 * the effects into GameState and convert "data" into entity objects with the reflective helpers
 * fill, value, list and map. Network failures go through errors(), which re-queues calls that have
 * no callback into pending so that retryPendingRequests can replay them. The singleton, pending
 * and the GameState statics form the state that is shared between calls.
 */
package com.lannorio.sdk.base.api;

import android.os.Looper;
import android.util.Base64;

import com.android.http.callback.RequestCallback;
import com.android.http.request.NamedResultListener;
import com.android.http.request.NamedStringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.PayHistoryList;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.entity.PlacedOrderInfo;
import com.lannorio.sdk.base.entity.QuestionInfoLog;
import com.lannorio.sdk.base.entity.QuestionList;
import com.lannorio.sdk.base.entity.QuestionType;
import com.lannorio.sdk.base.entity.RecentUserList;
import com.lannorio.sdk.base.entity.UserConnectedInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SignUtil;
import com.lannorio.sdk.base.json.JsonBinder;
import com.lannorio.sdk.base.task.BackoffReportTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's one client of its game server. Each call is a POST of form fields to apiUrl/method,
 * signed with the sign key and carrying the device and the session; the answer is JSON with
 * "status" "ok" (and "data", with "msg" and "extra" as the success texts) or "fail" with "error"
 * and "err_msg". Callbacks run on the UI thread. Login answers become GameState.currentUser, also
 * when they fail (a failed relogin leaves it as it was); every bind answer that is not ok reaches
 * success, with that answer (for -8 the other user) in GameState.pendingUser.
 */
public class ApiClient {
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls cannot build two
     * clients.
     */
    private static ApiClient instance;

    /** Calls without a callback that found no network; retryPendingRequests sends them again. */
    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void autoLogin(RequestCallback callback) {
        send("autoLogin", fields(), callback);
    }

    public void login(int loginType, String platform, String username, String password, String nickname, String extra, RequestCallback callback) {
        send("login", fields("loginType", "" + loginType, "platform", platform, "username", username,
                "password", password, "nickname", nickname, "extra", extra), callback);
    }

    /**
     * Logs GameState.backupUser in again with its session. Off the UI thread it waits for the
     * answer, so GameState.currentUser is set when it returns.
     */
    public void login(final RequestCallback callback) {
        // With no backup user the method returns at once, and the callback is never called.
        UserInfo user = GameState.backupUser;
        if (user == null) {
            return;
        }
        // Each of the three outcomes counts the latch down, so a waiting caller wakes on any
        // answer.
        final CountDownLatch done = new CountDownLatch(1);
        // Putting the backup user's token into the fields stops send from overwriting uid and
        // token with GameState.currentUser.
        send("relogin", fields("loginType", "" + user.loginType, "platform", user.platform, "uid", user.uid, "token", user.token), new RequestCallback() {
            @Override
            public void success(Object result, String msg, String extra) {
                done.countDown();
                if (callback != null) callback.success(result, msg, extra);
            }

            @Override
            public void fail(String code, String msg) {
                done.countDown();
                if (callback != null) callback.fail(code, msg);
            }

            @Override
            public void exception(Exception e) {
                done.countDown();
                if (callback != null) callback.exception(e);
            }
        });
        // Waiting on the main thread would block the thread that delivers the answer, so only
        // background callers wait. After 30 seconds they return even without an answer, and
        // GameState.currentUser may then be unchanged.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                done.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void register(String username, String password, RequestCallback callback) {
        send("register", fields("username", username, "password", password), callback);
    }

    /** Ends the user's sessions on other devices. */
    public void clearSession(RequestCallback callback) {
        send("clearSession", fields(), callback);
    }

    /** The client shows no loading indicator of its own; the screens keep their wait screens. */
    public void dismissLoading() {
    }

    /**
     * pending is copied and cleared under its lock before the calls run. A replayed call that
     * fails again is added to the fresh list, and the error listener cannot modify the list while
     * it is being iterated.
     */
    public void retryPendingRequests() {
        List<Runnable> calls;
        synchronized (pending) {
            calls = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    public void fetchExtraParams(RequestCallback callback) {
        send("fetchExtraParams", fields(), callback);
    }

    /**
     * The failure code is dropped; the OasisCallback gets only the message, or the exception's
     * text. The callback must not be null.
     */
    public void validateToken(String token, String accountId, final OasisCallback callback) {
        send("validateToken", fields("check_token", token, "account_id", accountId), new RequestCallback() {
            @Override
            public void success(Object result, String msg, String extra) {
                callback.success(result);
            }

            @Override
            public void fail(String code, String msg) {
                callback.error(msg);
            }

            @Override
            public void exception(Exception e) {
                callback.error(e.toString());
            }
        });
    }

    public void sendApiLog(String apiName, String jsonParams) {
        // With no callback, an attempt with no network response is queued in pending for a retry,
        // while an HTTP error status is simply dropped.
        send("sendApiLog", fields("api_name", apiName, "params", jsonParams), null);
    }

    public void reportEvents(String eventsJsonArray, RequestCallback callback) {
        send("reportEvents", fields("events", eventsJsonArray), callback);
    }

    public void registerDeviceToken(String token, RequestCallback callback) {
        send("registerDeviceToken", fields("device_token", token), callback);
    }

    public void sendVerifyCode(int codeType, String areaCode, String account, String verifyType, RequestCallback callback) {
        send("sendVerifyCode", fields("code_type", "" + codeType, "areaCode", areaCode, "account", account,
                "verify_type", verifyType), callback);
    }

    public void bindEmail(String email, String code, RequestCallback callback) {
        send("bindEmail", fields("email", email, "code", code), callback);
    }

    public void bindPhone(String areaCode, String phone, String code, RequestCallback callback) {
        send("bindPhone", fields("areaCode", areaCode, "phone", phone, "code", code), callback);
    }

    public void bindAccount(int bindState, String platform, String username, String password, String nickname, RequestCallback callback) {
        send("bindAccount", fields("bind_state", "" + bindState, "platform", platform, "username", username,
                "password", password, "nickname", nickname), callback);
    }

    public void bindTwitter(String email, String name, String token, String secret, RequestCallback callback) {
        // Twitter and VK credentials travel in the generic fields: email as username, token as
        // password, plus secret.
        send("bindTwitter", fields("username", email, "nickname", name, "password", token, "secret", secret), callback);
    }

    public void bindVk(String email, String name, String token, String secret, RequestCallback callback) {
        send("bindVk", fields("username", email, "nickname", name, "password", token, "secret", secret), callback);
    }

    /** Signs in as the account that a bind found bound to another user, with the token the bind answered. */
    public void rebindAccount(int loginType, String platform, String username, String password, String nickname,
                              String pendingUid, String pendingToken, RequestCallback callback) {
        send("rebindAccount", fields("loginType", "" + loginType, "platform", platform, "username", username,
                "password", password, "nickname", nickname, "pending_uid", pendingUid, "pending_token", pendingToken), callback);
    }

    public void modifyPassword(String oldPassword, String password, String confirmPassword, RequestCallback callback) {
        send("modifyPassword", fields("old_password", oldPassword, "password", password, "confirm_password", confirmPassword), callback);
    }

    public void resetPassword(String loginuid, String password, String confirmPassword, RequestCallback callback) {
        send("resetPassword", fields("loginuid", loginuid, "password", password, "confirm_password", confirmPassword), callback);
    }

    public void getPayInfo(RequestCallback callback) {
        send("getPayInfo", fields(), callback);
    }

    /** Live: id is the pay info's id; in the sandbox it is the product id. */
    public void placeOrder(String id, String ext, RequestCallback callback) {
        send("placeOrder", fields("id", id, "ext", ext), callback);
    }

    public void checkOrderStatus(String orderId, RequestCallback callback) {
        send("checkOrderStatus", fields("order_id", orderId), callback);
    }

    public void getPayHistory(int page, int pageSize, RequestCallback callback) {
        send("getPayHistory", fields("page", "" + page, "pageSize", "" + pageSize), callback);
    }

    public void loadProducts(RequestCallback callback) {
        send("loadProducts", fields(), callback);
    }

    public void verifyOrder(String payload, String purchaseInfo, String separator, RequestCallback callback) {
        send("verifyOrder", fields("payload", payload, "purchase_info", purchaseInfo, "separator", separator), callback);
    }

    /** A plain GET of any address; success carries the page's text. */
    public void request(String url, final RequestCallback callback) {
        // The URL serves as both the request name and the address, and no form fields are sent. A
        // null method in errors() means failures are never queued. The callback must not be null,
        // because success is called on it directly.
        SdkGlobals.getRequestQueue().add(new NamedStringRequest(url, url, null, new NamedResultListener() {
            @Override
            public void onResult(String name, String result) {
                callback.success(result, "", "");
            }
        }, errors(null, null, callback)));
    }

    public void getQuestionTypes(RequestCallback callback) {
        send("getQuestionTypes", fields(), callback);
    }

    public void createQuestion(String type, RequestCallback callback) {
        send("createQuestion", fields("type", type), callback);
    }

    /** type 1: open questions, 2: closed ones. */
    public void loadQuestionList(int type, int page, int pageSize, RequestCallback callback) {
        send("loadQuestionList", fields("type", "" + type, "page", "" + page, "pageSize", "" + pageSize), callback);
    }

    public void loadQuestionLog(String qid, RequestCallback callback) {
        send("loadQuestionLog", fields("qid", qid), callback);
    }

    public void sendQuestionText(String qid, String text, RequestCallback callback) {
        send("sendQuestionText", fields("qid", qid, "content", text), callback);
    }

    /** Sends a picture file; success carries its address on the server. */
    public void sendQuestionImage(String qid, String path, RequestCallback callback) {
        try {
            File file = new File(path);
            // The file is read whole into memory, sized by its length cast to int. A missing or
            // unreadable file, or one that shrinks while being read, reaches callback.exception
            // instead of being thrown.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            // NO_WRAP keeps the Base64 text on one line, so the form value has no line breaks.
            send("sendQuestionImage", fields("qid", qid, "image", Base64.encodeToString(bytes, Base64.NO_WRAP)), callback);
        } catch (Exception e) {
            callback.exception(e);
        }
    }

    private static Map<String, String> fields(String... nameValues) {
        // A TreeMap keeps the keys sorted, which fixes the order of values in the signature.
        // Arguments must come as name/value pairs, and null values become empty strings. For
        // example, fields("b", "2", "a", null) gives {a="", b="2"}.
        Map<String, String> fields = new TreeMap<String, String>();
        for (int i = 0; i < nameValues.length; i += 2) {
            fields.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
        }
        return fields;
    }

    private void send(final String method, final Map<String, String> fields, final RequestCallback callback) {
        UserInfo user = GameState.currentUser;
        // The session is added unless the caller already put a token, as relogin does.
        if (user != null && !fields.containsKey("token")) {
            fields.put("uid", user.uid == null ? "" : user.uid);
            fields.put("token", user.token == null ? "" : user.token);
        }
        // The device id, game code and sandbox flag are overwritten on each send, so a replayed
        // pending call carries current values.
        fields.put("udid", SdkUtil.getUdid());
        fields.put("game_code", GlobalConfig.getInstance().gameCode);
        fields.put("sandbox", SdkUtil.isSandbox() ? "1" : "0");
        // A replayed call reuses the same map, which still holds the old signature; removing it
        // keeps that signature out of the signed text.
        fields.remove("sign");
        // Values are joined in key order with no separators, and the sign key is appended before
        // signing. For example, {a="x", b="y"} with key K signs "xyK", with udid, game_code,
        // sandbox and any session values included in their sorted places.
        StringBuilder text = new StringBuilder();
        for (String value : fields.values()) {
            text.append(value);
        }
        fields.put("sign", SignUtil.sign(text + GlobalConfig.getInstance().signKey));
        // Trailing slashes are stripped so that an apiUrl ending in "/api//" and one ending in
        // "/api" both produce ".../api/" followed by the method.
        String url = GlobalConfig.getInstance().apiUrl.replaceAll("/+$", "") + "/" + method;
        SdkGlobals.getRequestQueue().add(new NamedStringRequest(method, url, fields, new NamedResultListener() {
            @Override
            public void onResult(String name, String result) {
                answer(name, result, callback);
            }
        }, errors(method, fields, callback)));
    }

    private Response.ErrorListener errors(final String method, final Map<String, String> fields, final RequestCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP status becomes fail with that status as the code. No response at all
                // becomes exception, or, when there is no callback and a method name exists, a
                // queued retry that sends the same map again.
                if (error.networkResponse != null) {
                    if (callback != null) callback.fail("" + error.networkResponse.statusCode, error.toString());
                } else if (callback != null) {
                    callback.exception(error);
                } else if (method != null) {
                    synchronized (pending) {
                        pending.add(new Runnable() {
                            @Override
                            public void run() {
                                send(method, fields, null);
                            }
                        });
                    }
                }
            }
        };
    }

    private void answer(String method, String body, RequestCallback callback) {
        JSONObject json;
        Object result;
        boolean ok;
        // apply runs before the callback check, so calls without a callback still update
        // GameState.
        try {
            json = new JSONObject(body);
            ok = "ok".equals(json.optString("status"));
            result = apply(method, json, ok);
        } catch (Exception e) {
            // Malformed JSON, or an apply step that throws, is reported as an exception and skips
            // both success and fail.
            if (callback != null) callback.exception(e);
            return;
        }
        if (callback == null) {
            return;
        }
        // Every bind method reaches success even when the status is not ok. For example, a failed
        // bindEmail calls success(null, msg, extra), and the caller inspects
        // GameState.pendingUser.
        if (ok || method.startsWith("bind")) {
            callback.success(result, json.optString("msg"), json.optString("extra"));
        } else {
            callback.fail(json.optString("error"), json.optString("err_msg"));
        }
    }

    /** Leaves the answer's effects in GameState and returns the callers' result object. */
    private Object apply(String method, JSONObject json, boolean ok) throws Exception {
        // These methods replace GameState.currentUser even when they fail; relogin does so only on
        // ok. On ok the answer must contain a "control" object, or a JSONException reaches the
        // callback after currentUser has already been replaced.
        if ("autoLogin".equals(method) || "login".equals(method) || "register".equals(method)
                || "rebindAccount".equals(method) || ("relogin".equals(method) && ok)) {
            GameState.currentUser = user(json);
            if (ok) {
                JsonBinder.getInstance().fillObject(json.getJSONObject("control").toString(), GameState.controlInfo);
                BackoffReportTask.schedule(json.getJSONObject("control"));
                GameState.pendingUser = null;
            }
            return GameState.currentUser;
        }
        if (method.startsWith("bind")) {
            if (ok) {
                GameState.pendingUser = null;
                // A successful bind needs GameState.currentUser to be set, and it refreshes only
                // that user's connected accounts.
                GameState.currentUser.connectedInfoList = list(json.getJSONArray("connectedInfoList"), UserConnectedInfo.class);
            } else {
                GameState.pendingUser = user(json);
            }
            return null;
        }
        // Other methods that fail return null and leave GameState untouched.
        if (!ok) {
            return null;
        }
        if ("getPayInfo".equals(method)) {
            GameState.payInfoMap = map(json.getJSONObject("data"), PayInfoList.class);
            return GameState.payInfoMap;
        } else if ("fetchExtraParams".equals(method)) {
            GameState.extraParams = map(json.getJSONObject("data"), String.class);
            return GameState.extraParams;
        } else if ("placeOrder".equals(method)) {
            return fill(json.getJSONObject("data"), new PlacedOrderInfo());
        } else if ("getPayHistory".equals(method)) {
            return fill(json.getJSONObject("data"), new PayHistoryList());
        } else if ("loadProducts".equals(method)) {
            return list(json.getJSONArray("data"), PayInfoDetail.class);
        } else if ("getQuestionTypes".equals(method)) {
            return list(json.getJSONArray("data"), QuestionType.class);
        } else if ("loadQuestionList".equals(method)) {
            return fill(json.getJSONObject("data"), new QuestionList());
        } else if ("loadQuestionLog".equals(method)) {
            return list(json.getJSONArray("data"), QuestionInfoLog.class);
        }
        // Methods not handled above receive "data" as text, where an object or array becomes its
        // JSON string, or null when the key is absent.
        return json.has("data") ? json.getString("data") : null;
    }

    private static UserInfo user(JSONObject json) throws Exception {
        UserInfo user = new UserInfo();
        // After JsonBinder fills the top-level fields, the two nested collections are rebuilt with
        // this class's converters whenever they are present.
        JsonBinder.getInstance().fillObject(json.toString(), user);
        if (json.has("connectedInfoList")) {
            user.connectedInfoList = list(json.getJSONArray("connectedInfoList"), UserConnectedInfo.class);
        }
        if (json.has("recentUserList")) {
            user.recentUserList = fill(json.getJSONObject("recentUserList"), new RecentUserList());
        }
        return user;
    }

    /** Sets the public fields that the JSON names: text, numbers, flags, lists, maps and objects. */
    private static <T> T fill(JSONObject json, T object) throws Exception {
        // getFields returns the public fields, including inherited ones. Static and final fields
        // are skipped, and a field that is absent or null in the JSON keeps its current value.
        for (Field field : object.getClass().getFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && json.has(field.getName())
                    && !json.isNull(field.getName())) {
                field.set(object, value(json.get(field.getName()), field.getGenericType()));
            }
        }
        return object;
    }

    private static Object value(Object json, Type type) throws Exception {
        // The supported target types are String, int, boolean, a parameterized List or Map, and
        // classes with a public no-argument constructor, which are filled recursively. An int
        // accepts 12 or "12", while "1.5" throws. A boolean is true only for 1 or "true" in any
        // case.
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (raw == String.class) {
            return String.valueOf(json);
        } else if (raw == int.class) {
            return Integer.valueOf(String.valueOf(json));
        } else if (raw == boolean.class) {
            return "1".equals(String.valueOf(json)) || "true".equalsIgnoreCase(String.valueOf(json));
        }
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (List.class.isAssignableFrom(raw)) {
            return list((JSONArray) json, args[0]);
        } else if (Map.class.isAssignableFrom(raw)) {
            // Map keys are always the JSON keys as strings; only the value type, the second type
            // argument, is converted.
            return map((JSONObject) json, args[1]);
        }
        return fill((JSONObject) json, raw.newInstance());
    }

    private static <T> List<T> list(JSONArray json, Type type) throws Exception {
        // Elements keep the array's order, each converted with the same element type.
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < json.length(); i++) {
            list.add((T) value(json.get(i), type));
        }
        return list;
    }

    private static <T> Map<String, T> map(JSONObject json, Type type) throws Exception {
        // A HashMap keeps no order, so the order of the JSON keys is lost.
        Map<String, T> map = new HashMap<String, T>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, (T) value(json.get(key), type));
        }
        return map;
    }
}
