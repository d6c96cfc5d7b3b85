/*
 * Contract for one platform SDK: SdkManager builds a single implementation by reflection and sends
 * every game request and activity callback to it. Game-facing calls such as login, pay and track
 * return nothing, so implementations report outcomes back to Unity by another path such as
 * UnityPipe.
 */
package com.zaltanix.comsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public interface SdkInterface {
    void init();
    void showMenu();
    void hideMenu();
    void quitGame();
    void switchUser();
    void contactCustomService();
    void setLanguage(int languageId);
    void track(String eventCode, HashMap<String, String> trackRet);
    boolean hasAccountSystem();
    void login();
    void logout();
    void setUserInfo();
    /**
     * Receives the four strings unchanged from SdkManager.pay; any payment result has to go back
     * through another path, such as UnityPipe's pay callback.
     */
    void pay(String itemId, String authKey, String price, String signKey);
    int getChannelId();
    int getLogicId();
    String getUserID();
    String getSessionID();
    String getGameID();
    String getGameCode();
    void onCreate(Bundle savedInstanceState);
    void onStart();
    void onRestart();
    void onPause();
    void onResume();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    int checkPermission(String permission, int pid, int uid);
    void onConfigurationChanged(Configuration newConfig);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
