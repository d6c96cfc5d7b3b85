/*
 * Default SdkInterface implementation that SdkManager builds when no SDK class is named in the
 * meta-data or when the named class cannot be built. It does no platform work: init only logs, and
 * most callbacks and requests are empty. It still answers every query with a fixed value: no
 * account system, channel 999, logic 1, empty strings for the ids, and a granted permission
 * result. quitGame is the only method that calls back into Unity, and it reports failure there.
 */
package com.zaltanix.comsdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

public class UnitySdk implements SdkInterface {

    @Override
    public void init() {
        Log.i("com.zaltanix.comsdk", "init called");
    }

    @Override
    public void showMenu() {

    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void quitGame() {
        // Replies with "1" through the quit callback at once, so the game receives an answer even
        // though no platform quit flow exists.
        UnityPipe.onSdkQuitCallBack(UnityPipe.FAILED_CODE);
    }

    @Override
    public void switchUser() {

    }

    @Override
    public void contactCustomService() {

    }

    @Override
    public void setLanguage(int languageId) {

    }

    @Override
    public void track(String eventCode, HashMap<String, String> trackRet) {
    }

    @Override
    public boolean hasAccountSystem() {
        // False tells callers that this implementation has no login of its own, so login and
        // logout here do nothing.
        return false;
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void setUserInfo(){

    }

    /**
     * Sends no pay callback, so the game gets no payment result from this implementation.
     */
    @Override
    public void pay(String itemId, String authKey, String price, String signKey) {

    }

    @Override
    public int getChannelId() {
        // Fixed value that SdkManager.getChannelID returns when this fallback is in use.
        return 999;
    }

    @Override
    public int getLogicId() {
        return 1;
    }

    @Override
    public String getUserID() {
        // Returns empty strings rather than null, so callers can use the result without a null
        // check.
        return "";
    }

    @Override
    public String getSessionID() {
        return "";
    }

    @Override
    public String getGameID() {
        return "";
    }

    @Override
    public String getGameCode() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // Returns PERMISSION_GRANTED regardless of input; the activity ignores this value anyway.
        return PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
