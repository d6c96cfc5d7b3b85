package com.lannorio.sdk.base.integration;

import com.lannorio.sdk.OASISPlatformConstant;

/**
 * The SDK's settings: the Trackinfo.xml values (read by SdkGlobals.init), the game server's base
 * URL, and the app and device facts (filled by SdkUtil.setApplication).
 */
public class GlobalConfig {
    private static GlobalConfig instance;

    // Trackinfo.xml
    public String signKey = "";
    public String distributionChannel = "";
    public String gameCode = "";
    public String publicKey = "";
    public String payKey = "";
    public String environment = "";
    public String gameMode = "";
    /** The mdata app id. */
    public String appId = "";
    public String gcmSenderId = "";
    public String googlePlayAppId = "";
    public String facebookAppId = "";
    public String facebookAppLinkUrl = "";
    public String adjustAppToken = "";
    public String adjustTrackerToken = "";
    public String ktplayAppKey = "";
    public String ktplayAppSecret = "";
    public String lineChannelId = "";
    public String twitterConsumerKey = "";
    public String twitterConsumerSecret = "";
    public int vkAppId;
    public String chartboostAppId = "";
    public String chartboostAppSignature = "";
    public String gaTrackingId = "";
    public boolean gaAutoActivityTracking;
    public boolean gaReportUncaughtExceptions;
    public String admobConversionId = "";
    public String admobConversionLabel = "";
    public String admobConversionValue = "";
    public String inmobiAppId = "";
    /** The game server's base URL (oasis_sdk_api_url). */
    public String apiUrl = "";

    // app and device
    public String packageName = "";
    public String appVersion = "";
    public String appVersionCode = "";
    public int screenWidth;
    public int screenHeight;
    public String deviceId = "";
    public String deviceName = "";
    public String deviceManufacturer = "";
    public String netType = "";
    public String netSubtype = "";
    /** The SDK language code ("en", "zh", "tw", "ja"), appended to "lang=" in page URLs. */
    public String language = "en";
    public String country = "";
    public String defaultCountry = "";
    public String localeCountry = "";
    public String area = "";
    public String adid = "";
    public String referrer = "";
    public String logName = "";

    public static GlobalConfig getInstance() {
        if (instance == null) {
            instance = new GlobalConfig();
        }
        return instance;
    }

    public void setMdataAppId(String appId) {
        this.appId = appId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getLanguageCode(OASISPlatformConstant.Language language) {
        return language.name().toLowerCase();
    }
}
