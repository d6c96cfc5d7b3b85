/*
 * Obtains the Firebase push token, either from the "newToken" extra or from FirebaseInstanceId.
 * The token goes to the game through deviceTokenCallback and is reported to the server unless the
 * same value was already reported. A preference entry records the last report; it is written
 * before the request and blanked on failure, so a later run tries again. On Android O and later
 * the service enters the foreground in onCreate, matching startForegroundService.
 */
package com.lannorio.sdk.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.android.http.callback.ApiCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SignUtil;

/**
 * 获取推送token，回调给游戏并上报服务器的服务
 */
public class RegistrationIntentService extends IntentService {

    /**
     * Set in registerEndpoint and reused by the API callbacks to clear the stored record.
     */
    private SharedPreferences prefs = null;

    public RegistrationIntentService() {
        // IntentService uses this name for its worker thread.
        super("RegIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "default";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "Default Channel",
                    NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a notification manager, no channel is created and startForeground is never
            // called.
            if (manager == null) return;
            // 8.0及以上需要前台服务通知渠道
            manager.createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .build();

            // 101 is the id of the ongoing notification. After startForegroundService,
            // startForeground must follow within a short time or the system stops the app.
            startForeground(101, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing or empty token extra falls through to fetching the token from
        // FirebaseInstanceId.
        if(intent!=null && intent.getExtras() != null) {
            String newToken = intent.getExtras().getString("newToken", "");
            SdkUtil.log("RegIntentService", "接收到的new token = " + newToken);

            if(!TextUtils.isEmpty(newToken)) {
                registerEndpoint(newToken);

                return;
            }
        }

        // The listener is called once the task completes, on the main thread, usually after
        // onHandleIntent has returned.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    SdkUtil.log("RegIntentService", "getInstanceId failed. \n" + task.getException());
                    return;
                }

                try {
                    // Request a push notification token
                    final String token = task.getResult().getToken();
                    SdkUtil.log("RegIntentService", "通过API获取token = "+token);

                    registerEndpoint(token);

                } catch (Exception e) {
                    SdkUtil.log("RegIntentService", "Failed to complete token refresh. " + (e.getMessage() != null ? e.getMessage() : ""));
                }
            }
        });
    }

    private void registerEndpoint(String token) {
        if(TextUtils.isEmpty(token)){
            SdkUtil.log("RegIntentService", "token is null, 不进行订阅");
            return;
        }

        if(GameState.platformInterface != null) {
            GameState.platformInterface.deviceTokenCallback(token);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lastReported = prefs.getString("endpointarn_firebase", null);
        // The record joins a signature of SDK version plus app id with the raw token, so a change
        // in any of the three forces a new report.
        String hashToken = SignUtil.sign(SdkUtil.getSdkVersion() + GlobalConfig.getInstance().appId) + token;

        // The comparison ignores case; an equal record means this token was already reported, and
        // nothing is sent.
        if(!TextUtils.isEmpty(lastReported) && lastReported.equalsIgnoreCase(hashToken)) {
            return ;
        }

        prefs.edit().putString("endpointarn_firebase", hashToken).apply(); //先记录，上报失败时清除

        ApiClient.getInstance().registerDeviceToken(token, new ApiCallback() {
            @Override
            public void success(Object result, String msg, String extra) {
            }

            @Override
            public void fail(String statusCode, String msg) {
                // Blanking the record makes the next comparison fail, so the next token delivery
                // reports again; success leaves the record as written.
                prefs.edit().putString("endpointarn_firebase", "").apply();
            }

            @Override
            public void exception(Exception e) {
                prefs.edit().putString("endpointarn_firebase", "").apply();
            }
        });
    }
}
