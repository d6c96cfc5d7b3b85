package com.lannorio.sdk.base.integration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lannorio.sdk.base.analytics.Analytics;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.task.EventReporter;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The SDK's shared helpers: prefs (the "oasis" file in GameState.userPrefs), resources by name,
 * logging, toasts and dialogs, device facts, input checks, session and sandbox state, network
 * state, events and the pay result.
 */
public class SdkUtil {
    private static final String TAG = "OasisSdk";
    private static final String SDK_VERSION = "4.15.3";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");
    private static final Pattern PHONE = Pattern.compile("^[0-9]{5,15}$");
    private static final Pattern USERNAME = Pattern.compile("^[\\w.@+-]{6,50}$");

    private static Application application;
    private static boolean sandbox;
    private static boolean connectivityChecked;

    public static void init() {
        GameState.initFlag.set(true);
    }

    /**
     * Keeps the application for the helpers here and fills GlobalConfig's app and device facts.
     */
    public static void setApplication(Application app) {
        application = app;
        GlobalConfig config = GlobalConfig.getInstance();
        config.packageName = app.getPackageName();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            config.appVersion = info.versionName == null ? "" : info.versionName;
            config.appVersionCode = String.valueOf(info.versionCode);
        } catch (Exception e) {
            logError(TAG, "package info: " + e);
        }
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        config.screenWidth = metrics.widthPixels;
        config.screenHeight = metrics.heightPixels;
        config.deviceId = getUdid();
        config.deviceName = Build.MODEL == null ? "" : Build.MODEL;
        config.deviceManufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        Locale locale = Locale.getDefault();
        config.defaultCountry = locale.getCountry();
        if (TextUtils.isEmpty(config.area)) {
            config.area = locale.getCountry();
        }
        checkConnectivity();
    }

    public static void setEnvironment(String environment) {
        sandbox = "test".equalsIgnoreCase(environment) || "sandbox".equalsIgnoreCase(environment);
    }

    /** True when Trackinfo.xml sets the environment "test" (or "sandbox"). */
    public static boolean isSandbox() {
        return sandbox;
    }

    public static boolean isShowAllFlags() {
        return sandbox;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    // ---- prefs ----

    /** Reads a pref of the default value's type; the default when absent or before init. */
    public static Object getValue(String key, Object defValue) {
        SharedPreferences prefs = GameState.userPrefs;
        if (prefs == null || !prefs.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        }
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }

    /** Writes a pref of the value's type; does nothing before init. */
    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = GameState.userPrefsEditor;
        if (editor == null) {
            return;
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    // ---- resources ----

    public static int getResourceId(String type, String name) {
        return getResourceId(application.getPackageName(), type, name);
    }

    public static int getResourceId(String packageName, String type, String name) {
        return application.getResources().getIdentifier(name, type, packageName);
    }

    // ---- logging ----

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    // ---- toasts, dialogs, pages ----

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the string resource of that name. */
    public static void showMessageByName(Context context, String resName) {
        int id = getResourceId("string", resName);
        if (id != 0) {
            showToast(context, context.getString(id));
        }
    }

    /** The text of oasisgames_sdk_common_errorcode_negative_N for the code "-N", else the general one. */
    public static void showErrorCode(Activity activity, String code) {
        int id = getResourceId("string", "oasisgames_sdk_common_errorcode_negative_" + (code == null ? "" : code.replace("-", "")));
        if (id != 0) {
            showToast(activity, activity.getString(id));
        } else {
            showToast(activity, activity.getString(getResourceId("string", "oasisgames_sdk_common_errorcode_negative_999")) + " " + code);
        }
    }

    public static void showDialog(Activity activity, String msg, String positiveText, DialogInterface.OnClickListener positive,
                                  String negativeText, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(activity).setMessage(msg).setCancelable(false)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show();
    }

    /** Opens the URL held by the string resource named page. */
    public static void showPage(Activity activity, String page) {
        int id = getResourceId("string", page);
        if (id == 0) {
            logWarning(TAG, "no page " + page);
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(id))));
    }

    public static View createEndView(Activity activity, int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public static View createLoadingView(Activity activity, int layoutId) {
        return createEndView(activity, layoutId);
    }

    // ---- device ----

    public static float getDensity() {
        return application.getResources().getDisplayMetrics().density;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
    }

    /** ANDROID_ID, or where there is none a random id, kept in the prefs once they are open. */
    public static String getUdid() {
        if (!TextUtils.isEmpty(GlobalConfig.getInstance().deviceId)) {
            return GlobalConfig.getInstance().deviceId;
        }
        String id = null;
        if (application != null) {
            id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = (String) getValue("oasis_udid", "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                putValue("oasis_udid", id);
            }
        }
        return id;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- input checks ----

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /** 6 to 20 printable ASCII characters. */
    public static boolean isPasswordValid(String text) {
        return text != null && PASSWORD.matcher(text).matches();
    }

    public static boolean isValidPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isValidUsername(String text) {
        return text != null && USERNAME.matcher(text).matches();
    }

    // ---- session ----

    /** The SDK is started and a user is logged in. */
    public static boolean isSdkReady() {
        return GameState.initFlag.get() && GameState.currentUser != null;
    }

    public static boolean isSessionValid() {
        return GameState.currentUser != null && !TextUtils.isEmpty(GameState.currentUser.token);
    }

    /** A bind or switch is still waiting for the user's answer, so the game is not reloaded yet. */
    public static boolean isLoginInProgress() {
        return GameState.pendingUser != null;
    }

    /** A login finished: the session is active, and the events go up each minute again. */
    public static void clearLoginState() {
        GameState.pendingUser = null;
        GameState.sessionActive = true;
        Analytics.init(application);
    }

    /** The user kept for a re-login is no longer needed. */
    public static void clearLoginCache() {
        GameState.backupUser = null;
    }

    // ---- network ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Reads the network type into GlobalConfig. */
    public static void onNetworkChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        GlobalConfig.getInstance().netType = info == null ? "none" : info.getTypeName();
        GlobalConfig.getInstance().netSubtype = info == null ? "" : info.getSubtypeName();
    }

    public static boolean isConnectivityChecked() {
        return connectivityChecked;
    }

    public static void checkConnectivity() {
        onNetworkChanged(application);
        connectivityChecked = true;
    }

    /** The address of a URL's host (or of a host name); "" when it does not resolve. Network: not on the UI thread. */
    public static String resolveHostAddress(String urlOrHost) {
        try {
            String host = urlOrHost.contains("://") ? Uri.parse(urlOrHost).getHost() : urlOrHost;
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- events ----

    /** Queues an event in mdata_events; type is the report type (16 for SDK events). */
    public static void logEvent(String eventName, Map<String, String> params, Map<String, String> extra, int type) {
        EventReporter.report(eventName, params, extra, type);
    }

    public static void trackRevenue(Activity activity, String eventName, double amount, String currency, Map<String, String> extra) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("revenue", String.valueOf(amount));
        params.put("currency", currency);
        logEvent(eventName, params, extra, 16);
    }

    /**
     * Stores the role the game set on the current user, reports the play time of the roles that
     * are no longer played ("endplay") and records this role's session.
     */
    public static void reportRoleInfo(String serverId, String serverName, String serverType, String roleName,
                                      String roleId, String level, String vipLevel) {
        if (GameState.currentUser == null) {
            logWarning(TAG, "reportRoleInfo before login");
            return;
        }
        GameState.currentUser.serverID = serverId;
        GameState.currentUser.serverType = serverType;
        GameState.currentUser.gameNickname = roleName;
        GameState.currentUser.roleID = roleId;
        GameState.currentUser.level = level;
        GameState.currentUser.vip_level = vipLevel;
        Map<String, String> params = new HashMap<String, String>();
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("level", level);
        params.put("vip_level", vipLevel);
        logEvent("sdk_setuserinfo", params, null, 16);
        RoleLogoutCache.reportPendingLogouts();
        RoleLogoutCache.recordRoleSession();
    }

    // ---- pay ----

    /** Hands a pay result to the game: the payment interface where one is set, else the platform interface. */
    public static void notifyPayResult(PayInfoDetail payInfo, int code, String msg) {
        String productId = payInfo == null ? "" : payInfo.price_product_id;
        if (GameState.paymentInterface != null) {
            GameState.paymentInterface.paymentCallback(productId, code, msg);
        } else if (GameState.platformInterface != null) {
            GameState.platformInterface.paymentCallback(productId, code, msg);
        }
        SdkUtils.logPaymentCallback(payInfo == null ? "" : payInfo.pay_way, code, msg);
    }
}
