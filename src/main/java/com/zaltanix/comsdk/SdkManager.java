/*
 * Process-wide facade between the Unity game, the host activity and one pluggable platform SDK.
 * init stores the player and current activity, reads the class name from the app's meta-data under
 * "sdk.class.name", builds that class through its public no-argument constructor, and falls back
 * to UnitySdk when the key is missing or construction fails. Every other method forwards to that
 * single object, so calling them before init throws a NullPointerException. setUserInfo also keeps
 * a PlayerInfo that the SDK can read back through getPlayerInfo, since the SDK's own setUserInfo
 * takes no arguments.
 */
package com.zaltanix.comsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public final class SdkManager {
    private Activity m_activity;
    private UnityPlayer m_unityPlayer;
    /**
     * Null until init; set once by createSdkInstance and used by every forwarding method.
     */
    private SdkInterface m_sdkInterface;
    private static SdkManager s_instance;
    /**
     * Null until setUserInfo is first called, and each later call replaces it with a new object.
     */
    private PlayerInfo m_playerInfo;

    public PlayerInfo getPlayerInfo() {
        return this.m_playerInfo;
    }

    /**
     * Example: with no meta-data key the lookup returns null, so UnitySdk is built. A missing
     * class, a missing public no-argument constructor or a class that does not implement
     * SdkInterface (a ClassCastException) is caught, logged, and also leads to a new UnitySdk.
     */
    private SdkInterface createSdkInstance() {
        String clsSdk = getStrFromMetaData("sdk.class.name");
        if(clsSdk == null){
            clsSdk = "com.zaltanix.comsdk.UnitySdk";
        }
        try {
            Class<?> cls = Class.forName(clsSdk);
            Constructor<?> ctor = cls.getConstructor();
            this.m_sdkInterface = (SdkInterface) ctor.newInstance();
        } catch (Exception e) {
            Log.e("comsdk", "Construct class failed:" + clsSdk + " e:" + e.getMessage());
            this.m_sdkInterface = new UnitySdk();
        }
        return this.m_sdkInterface;
    }

    /**
     * Needs m_activity, so it only works after init has set it. If the app has no meta-data
     * bundle, the resulting exception is caught and logged, and null is returned, the same as for
     * a missing key.
     */
    public String getStrFromMetaData(String keyName) {
        String ret = null;
        try {
            ApplicationInfo appInfo = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
            ret = appInfo.metaData.getString(keyName);
        }catch (Exception e){
            Log.e("comsdk", "the key not find:" + keyName + " exception:" + e.toString());
        }
        return ret;
    }

    /**
     * Created lazily on first use and reused after that; SdkActivity reaches it only through this
     * method.
     */
    public static SdkManager instance() {
        if (s_instance == null) {
            s_instance = new SdkManager();
        }
        return s_instance;
    }

    public UnityPlayer getUnityPlayer() {
        return this.m_unityPlayer;
    }

    public Activity getActivity() {
        return this.m_activity;
    }

    /**
     * The activity must be stored before createSdkInstance, because the meta-data lookup reads the
     * package through it.
     */
    public void init(UnityPlayer unityPlayer) {
        this.m_unityPlayer = unityPlayer;
        this.m_activity = UnityPlayer.currentActivity;
        this.m_sdkInterface = createSdkInstance();
        this.m_sdkInterface.init();
    }

    /**
     * Expects at least 12 entries in a fixed order: index 0 serverId, 1 serverName, 2 userName, 3
     * roleId and so on up to 11 guildName. A shorter array throws ArrayIndexOutOfBoundsException
     * before the SDK is told. The new PlayerInfo is stored before the SDK call so that
     * getPlayerInfo already returns it.
     */
    public void setUserInfo(String[] userInfo) {
        this.m_playerInfo = new PlayerInfo();
        this.m_playerInfo.serverId = userInfo[0];
        this.m_playerInfo.serverName = userInfo[1];
        this.m_playerInfo.userName = userInfo[2];
        this.m_playerInfo.roleId = userInfo[3];
        this.m_playerInfo.vip = userInfo[4];
        this.m_playerInfo.money = userInfo[5];
        this.m_playerInfo.userInfoType = userInfo[6];
        this.m_playerInfo.level = userInfo[7];
        this.m_playerInfo.coin = userInfo[8];
        this.m_playerInfo.createTime = userInfo[9];
        this.m_playerInfo.guildId = userInfo[10];
        this.m_playerInfo.guildName = userInfo[11];
        this.m_sdkInterface.setUserInfo();
    }

    /**
     * One flag picks between the two interface calls: true shows the menu and false hides it.
     */
    public void showMenu(boolean bShow) {
        if (bShow) {
            this.m_sdkInterface.showMenu();
        } else {
            this.m_sdkInterface.hideMenu();
        }
    }

    public void quitGame() {
        this.m_sdkInterface.quitGame();
    }

    public void switchUser() {
        this.m_sdkInterface.switchUser();
    }

    public void contactCustomService() {
        this.m_sdkInterface.contactCustomService();
    }

    public void setLanguage(int language_id) {
        this.m_sdkInterface.setLanguage(language_id);
    }

    public void track(String eventCode, HashMap<String, String> trackRet) {
        this.m_sdkInterface.track(eventCode, trackRet);
    }

    public boolean hasAccountSystem() {
        return this.m_sdkInterface.hasAccountSystem();
    }

    public void login() {
        this.m_sdkInterface.login();
    }

    public void logout() {
        this.m_sdkInterface.logout();
    }

    public void pay(String itemId, String authKey, String price, String signKey) {
        this.m_sdkInterface.pay(itemId, authKey, price, signKey);
    }

    /**
     * Example: with the UnitySdk fallback this returns 999.
     */
    public int getChannelID() {
        return this.m_sdkInterface.getChannelId();
    }

    public int getLogicID() {
        return this.m_sdkInterface.getLogicId();
    }

    public String getUserID() {
        return this.m_sdkInterface.getUserID();
    }

    public String getSessionID() {
        return this.m_sdkInterface.getSessionID();
    }

    public String getGameID() {
        return this.m_sdkInterface.getGameID();
    }

    public String getGameCode() {
        return this.m_sdkInterface.getGameCode();
    }

    public void onCreate(Bundle savedInstanceState) {
        this.m_sdkInterface.onCreate(savedInstanceState);
    }

    public void onStart() {
        this.m_sdkInterface.onStart();
    }

    public void onRestart() {
        this.m_sdkInterface.onRestart();
    }

    public void onPause() {
        this.m_sdkInterface.onPause();
    }

    public void onResume() {
        this.m_sdkInterface.onResume();
    }

    public void onStop() {
        this.m_sdkInterface.onStop();
    }

    public void onDestroy() {
        this.m_sdkInterface.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        this.m_sdkInterface.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.m_sdkInterface.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the implementation's answer, but SdkActivity discards it.
     */
    public int checkPermission(String permission, int pid, int uid) {
        return this.m_sdkInterface.checkPermission(permission, pid, uid);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        this.m_sdkInterface.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.m_sdkInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
