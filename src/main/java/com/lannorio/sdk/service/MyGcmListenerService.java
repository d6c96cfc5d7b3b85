/*
 * Receives Firebase messaging events. A new token is handed to RegistrationIntentService as the
 * "newToken" extra, while incoming messages and deleted-message notices are only logged.
 */
package com.lannorio.sdk.service;

import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.Map;

/**
 * 接收Firebase推送消息和token更新的服务
 */

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        SdkUtil.log("", "New token is " + token);
        Intent intent = new Intent(this, RegistrationIntentService.class);

        intent.putExtra("newToken", token);
        try {
            // From Android O a background app cannot use startService, so the service is started
            // in the foreground and must then call startForeground itself, which
            // RegistrationIntentService does in onCreate.
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            }else{
                startService(intent);
            }
        }catch (Exception e){
            Crashlytics.logException(new Exception("MyGcmListenerService.onNewToken()", e));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            // For a message without a notification part, getNotification() returns null; the
            // exception lands in the catch, and the data entries are not logged.
            SdkUtil.log("RegIntentService", "收到推送消息。。。。" + message.getMessageId() + "\n" + message.getNotification().getBody());

            for(Map.Entry entry: message.getData().entrySet()) {
                SdkUtil.log("RegIntentService", entry.getKey() + " = " + entry.getValue());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        SdkUtil.log("RegIntentService", "已执行onDeletedMessages。。。。");
    }
}
