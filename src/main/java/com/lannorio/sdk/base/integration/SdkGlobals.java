/*
 * Holds process-wide SDK state in static fields: the application context, one database helper, two
 * Volley request queues and the cached locale list. initialize must run first, because the lazy
 * getters, init and initPreferences all read the stored context. It also creates the foreground
 * queue and database helper at once, loads preferences and installs a default HTTPS socket
 * factory. init, called separately, copies each configured resource value into GlobalConfig one
 * key at a time.
 */
package com.lannorio.sdk.base.integration;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.android.http.TlsSocketFactory;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lannorio.sdk.base.analytics.Analytics;
import com.lannorio.sdk.base.db.DatabaseManager;

import javax.net.ssl.HttpsURLConnection;

public class SdkGlobals {

    /**
     * Created on the first getDbHelper call and then reused; a later setContext does not replace
     * it.
     */
    private static DatabaseManager dbHelper;

    /**
     * A second Volley queue, separate from requestQueue and created only when
     * getBackgroundRequestQueue is first called.
     */
    private static RequestQueue backgroundRequestQueue;

    private static RequestQueue requestQueue;

    /**
     * Application context set by initialize or setContext. It is null before either runs, which
     * makes every block of init fail and log, and hands null to the lazy getters.
     */
    private static Context context;

    /**
     * Stays null below API 24, where LocaleList is never read.
     */
    private static LocaleList locales;

    public static void initialize(Application application) {
        // Stored first, because getRequestQueue, getDbHelper and initPreferences below all build
        // from this context.
        SdkGlobals.context = application.getApplicationContext();
        SdkUtil.init();
        // Called here for its side effect, so the foreground queue and the database helper exist
        // before any caller asks for them.
        getRequestQueue();
        getDbHelper();
        SdkUtil.setApplication(application);
        Analytics.init(application);
        SdkGlobals.initPreferences();
        GameState.lastSyncTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locales = application.getBaseContext().getResources().getConfiguration().getLocales();
        }
        // Replaces the process-wide default for HttpsURLConnection, so every later connection that
        // does not set its own factory uses TlsSocketFactory.
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
    }



    /**
     * Reads each SDK setting from app resources by type and name and copies it into GlobalConfig.
     * Every key has its own try block, so a missing or bad resource only logs a failed call
     * through SdkUtils.logApiCall with that key's tag, and the remaining keys still load. A value
     * that is found but empty leaves the GlobalConfig field as it was. The context must already be
     * set by initialize or setContext.
     */
    public static void init() {
        try {
            String key = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "oasis_sdk_signkey"));
            if (!TextUtils.isEmpty(key)) {
                GlobalConfig.getInstance().signKey = key;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_signkey",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String channel = SdkGlobals.getContext().getString(SdkUtil.getResourceId("string", "distribution_channel"));
            if (!TextUtils.isEmpty(channel)) {
                GlobalConfig.getInstance().distributionChannel = channel;
            }
        } catch (Exception e) {
            SdkUtils.logApiCall(false, "SDK_init_sdk_distribution_channel",null ,"Trackinfo.xml 配置不正确，请检查");
      }
        try {
            String gamecode = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "oasis_sdk_gamecode"));
            if (!TextUtils.isEmpty(gamecode)){
                GlobalConfig.getInstance().gameCode = gamecode;
                // Only warns: the game code compared here is still stored in GlobalConfig.
                if ("mtester".equals(gamecode)) {
                    SdkUtil.logWarning("SDK_init","不能直接使用Demo中的Trackinfo.xml文件，如需文件请向运营索要");
                }
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_gamecode",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String key = SdkGlobals.getContext().getResources().getString(
                    SdkUtil.getResourceId("string", "oasis_sdk_publickey"));
            if (!TextUtils.isEmpty(key)){
                GlobalConfig.getInstance().publicKey = key;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_publickey",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String paykey = SdkGlobals.getContext().getResources().getString(SdkUtil.getResourceId("string", "oasis_sdk_paykey"));
            if (!TextUtils.isEmpty(paykey)){
                GlobalConfig.getInstance().payKey = paykey;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_paykey",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String environment = SdkGlobals.getContext().getResources().getString(SdkUtil.getResourceId("string", "oasis_sdk_Environment"));
            if (!TextUtils.isEmpty(environment)){
                // The same string goes to SdkUtil.setEnvironment and to GlobalConfig, so both hold
                // the same value.
                SdkUtil.setEnvironment(environment);
                GlobalConfig.getInstance().environment = environment;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_Environment",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String gameMode = SdkGlobals.getContext().getResources().getString(
                    SdkUtil.getResourceId("string", "oasis_sdk_GameMode"));
            if (!TextUtils.isEmpty(gameMode)){
                // Exact, case-sensitive match: only "offline" gives offline, while "Offline" or
                // any other non-empty text gives online. An empty resource skips this block and
                // leaves GameState.environment unchanged.
                if(TextUtils.isEmpty(gameMode) || !"offline".equals(gameMode)){
                    GameState.environment = "online";
                }else{
                    GameState.environment = "offline";
                }
                // GlobalConfig receives the normalized online or offline value, not the raw
                // resource text.
                GlobalConfig.getInstance().gameMode = GameState.environment;
            }
        } catch (Exception e) {
            SdkUtils.logApiCall(false, "SDK_init_sdk_GameMode",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String mdata_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "mdata_appid"));
            if (!TextUtils.isEmpty(mdata_id)){
                GlobalConfig.getInstance().setMdataAppId(mdata_id);
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_mdata_id",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String senderid = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "gcm_senderid"));
            if(!TextUtils.isEmpty(senderid)){
                GlobalConfig.getInstance().gcmSenderId = senderid;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_gcm_senderid",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String googleplay_app_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "googleplay_app_id"));
            if(!TextUtils.isEmpty(googleplay_app_id)){
                GlobalConfig.getInstance().googlePlayAppId = googleplay_app_id;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_google_public_key",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String fb_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "facebook_app_id"));
            if (!TextUtils.isEmpty(fb_id)) {
                GlobalConfig.getInstance().facebookAppId = fb_id;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_fb_id",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String link = SdkGlobals.getContext().getString(SdkUtil.getResourceId("string","facebook_app_linkurl"));
            if (!TextUtils.isEmpty(link)) {
                GlobalConfig.getInstance().facebookAppLinkUrl = link;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_fb_link",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String adjust_app_token = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "adjust_app_token"));
            if (!TextUtils.isEmpty(adjust_app_token)) {
                GlobalConfig.getInstance().adjustAppToken = adjust_app_token;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_adjust",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String adjust_tracker_token = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "adjust_tracker_token"));
            if(!TextUtils.isEmpty(adjust_tracker_token)){
                GlobalConfig.getInstance().adjustTrackerToken = adjust_tracker_token;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "adjust_tracker_token",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String ktplay_app_key = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "ktplay_app_key"));
            if(!TextUtils.isEmpty(ktplay_app_key)){
                GlobalConfig.getInstance().ktplayAppKey = ktplay_app_key;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_ktplay_key",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String kt_secret = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "ktplay_app_secret"));
            if (!TextUtils.isEmpty(kt_secret)) {
                GlobalConfig.getInstance().ktplayAppSecret = kt_secret;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_ktplay_secret",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String line_app_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "line_app_channelId"));
            if (!TextUtils.isEmpty(line_app_id)) {
                GlobalConfig.getInstance().lineChannelId = line_app_id;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_line_id",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String twitter_key = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "com.twitter.sdk.android.CONSUMER_KEY"));
            if (!TextUtils.isEmpty(twitter_key)) {
                GlobalConfig.getInstance().twitterConsumerKey = twitter_key;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_twitter_key",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String twitter_secret = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "com.twitter.sdk.android.CONSUMER_SECRET"));
            if (!TextUtils.isEmpty(twitter_secret)) {
                GlobalConfig.getInstance().twitterConsumerSecret = twitter_secret;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_twitter_secret",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String vk_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("integer", "com_vk_sdk_AppId"));
            if (!TextUtils.isEmpty(vk_id)) {
                // Integer.valueOf on non-numeric text throws NumberFormatException, which the
                // catch below turns into a logged failure.
                GlobalConfig.getInstance().vkAppId = Integer.valueOf(vk_id);
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_vk_id",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String cb_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "chartboost_appid"));
            if (!TextUtils.isEmpty(cb_id)) {
                GlobalConfig.getInstance().chartboostAppId = cb_id;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_chartboost_appid",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String cb_signature = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "chartboost_appsignature"));
            if (!TextUtils.isEmpty(cb_signature)) {
                GlobalConfig.getInstance().chartboostAppSignature = cb_signature;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_chartboost_appsignature",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String ga_trackingId = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "ga_trackingId"));
            if (!TextUtils.isEmpty(ga_trackingId)) {
                GlobalConfig.getInstance().gaTrackingId = ga_trackingId;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_ga_trackingId",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String ga_autoActivityTracking = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("bool", "ga_autoActivityTracking"));
            if (!TextUtils.isEmpty(ga_autoActivityTracking)) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; values such
                // as "yes" or "1" become false.
                GlobalConfig.getInstance().gaAutoActivityTracking = Boolean.parseBoolean(ga_autoActivityTracking);
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_ga_autoActivityTracking",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String ga_reportUncaughtExceptions = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("bool", "ga_reportUncaughtExceptions"));
            if (!TextUtils.isEmpty(ga_reportUncaughtExceptions)) {
                GlobalConfig.getInstance().gaReportUncaughtExceptions = Boolean.parseBoolean(ga_reportUncaughtExceptions);
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_ga_reportUncaughtExceptions",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String admob_conversion_id = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "admob_conversion_id"));
            if (!TextUtils.isEmpty(admob_conversion_id)) {
                GlobalConfig.getInstance().admobConversionId = admob_conversion_id;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_admob_conversion_id",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String admob_conversion_label = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "admob_conversion_label"));
            if (!TextUtils.isEmpty(admob_conversion_label)) {
                GlobalConfig.getInstance().admobConversionLabel = admob_conversion_label;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_admob_conversion_label",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String admob_conversion_value = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "admob_conversion_value"));
            if (!TextUtils.isEmpty(admob_conversion_value)) {
                GlobalConfig.getInstance().admobConversionValue = admob_conversion_value;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_admob_conversion_value",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String admob_conversion_value = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "admob_conversion_value"));
            if (!TextUtils.isEmpty(admob_conversion_value)) {
                GlobalConfig.getInstance().admobConversionValue = admob_conversion_value;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_admob_conversion_value",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String inmobi_appid = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "inmobi_appid"));
            if (!TextUtils.isEmpty(inmobi_appid)) {
                GlobalConfig.getInstance().inmobiAppId = inmobi_appid;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_inmobi_appid",null ,"Trackinfo.xml 配置不正确，请检查");
        }
        try {
            String apiUrl = SdkGlobals.getContext().getString(
                    SdkUtil.getResourceId("string", "oasis_sdk_api_url"));
            if (!TextUtils.isEmpty(apiUrl)) {
                GlobalConfig.getInstance().apiUrl = apiUrl;
            }
        } catch (Exception e){
            SdkUtils.logApiCall(false, "SDK_init_sdk_api_url",null ,"Trackinfo.xml 配置不正确，请检查");
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Changing the context later does not rebuild a database helper or request queue that already
     * exists; those keep the context they were built with.
     */
    public static void setContext(Context context) {
        SdkGlobals.context = context;
    }

    /**
     * Logs a warning when the package equals the name compared here, but still returns the real
     * package name. Throws NullPointerException if called before the context is set.
     */
    public static String getPackageName() {
        if("com.lannorio.demo.test4".equals(context.getPackageName())){
            SdkUtil.logWarning("SDK_init","不能直接使用Demo中的包名，请向运营索要正确的包名");
        }
        return context.getPackageName();
    }

    /**
     * Builds one DatabaseManager from DbSchema's create and drop statements on the first call and
     * returns that same instance on every later call.
     */
    public static DatabaseManager getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new DatabaseManager(context, DbSchema.createStatements, DbSchema.dropStatements);
        }
        return dbHelper;
    }


    /**
     * Volley.newRequestQueue creates and starts the queue, so the first call also starts its
     * worker threads; later calls return the same queue, which StringRequestTask adds its requests
     * to.
     */
    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(
                    context);
        }
        return requestQueue;
    }

    /**
     * Uses the same lazy pattern as getRequestQueue but keeps a separate queue instance, so
     * requests added here never go into requestQueue.
     */
    public static RequestQueue getBackgroundRequestQueue() {
        if (backgroundRequestQueue == null) {
            backgroundRequestQueue = Volley.newRequestQueue(
                    context);
        }
        return backgroundRequestQueue;
    }

    /**
     * Does nothing when no context is set, leaving GameState.userPrefs and its editor as they
     * were; otherwise it opens the private preferences file named "oasis" from the application
     * context.
     */
    public static void initPreferences() {
        if (SdkGlobals.getContext() == null)
            return;

        GameState.userPrefs = SdkGlobals.getContext().getApplicationContext()
                .getSharedPreferences("oasis", Context.MODE_PRIVATE);
        // set userPrefs editor
        GameState.userPrefsEditor = GameState.userPrefs.edit();
    }

    /**
     * Returns the list captured by initialize or by the last updateLocales call; null below API 24
     * or before initialize.
     */
    public static LocaleList getLocaleList() {
        return locales;
    }

    /**
     * Replaces the cached list with the given configuration's locales; below API 24 it does
     * nothing, so the list stays null there.
     */
    public static void updateLocales(Configuration configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locales = configuration.getLocales();
        }
    }
}
