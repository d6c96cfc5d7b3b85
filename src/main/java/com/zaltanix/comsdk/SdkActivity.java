/*
 * Unity host activity that passes its Android callbacks to the SdkManager singleton, always
 * calling the superclass first and then the manager. onCreate must run init before any other
 * forward, because init builds the SDK object that every later SdkManager call uses. Lifecycle,
 * new-intent, activity-result, configuration and permission-result events are all passed through
 * unchanged. For permission checks the manager is only told of the query, and the answer still
 * comes from the platform.
 */
package com.zaltanix.comsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.unity3d.player.UnityPlayerActivity;

public class SdkActivity extends UnityPlayerActivity {
    /**
     * Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate so the inherited player field is set up; init comes before
        // onCreate because onCreate forwards to the object that init creates.
        SdkManager.instance().init(mUnityPlayer);
        SdkManager.instance().onCreate(savedInstanceState);
    }

    /**
     * Start
     */
    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.instance().onStart();
    }

    /**
     * Restart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.instance().onRestart();
    }

    /**
     * Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.instance().onPause();
    }

    /**
     * Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.instance().onResume();
    }

    /**
     * Stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.instance().onStop();
    }

    /**
     * Destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.instance().onDestroy();
    }

    /**
     * ActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * NewIntent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.instance().onNewIntent(intent);
    }

    /**
     * Check Permission
     */
    @Override
    public int checkPermission(String permission, int pid, int uid) {
        // The manager's answer is discarded; the value returned is always the platform's own check
        // from super.
        SdkManager.instance().checkPermission(permission, pid, uid);
        return super.checkPermission(permission, pid, uid);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        SdkManager.instance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded after super, so the base activity handles the permission result before the SDK
        // sees it.
        SdkManager.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
