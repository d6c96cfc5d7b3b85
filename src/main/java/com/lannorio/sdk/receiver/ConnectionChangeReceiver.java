/*
 * Reacts to connectivity broadcasts. When a network is connected, a background thread notifies the
 * SDK, retries pending API requests, may log in again with a backup user, and refetches extra
 * parameters when they are missing. Game reloads are posted back to the main looper.
 */
package com.lannorio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;

/**
 * 监控网络状况变化
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Disconnects are ignored; nothing runs until a network is available.
        if(!SdkUtil.isNetworkConnected(context)){
            return;
        }

        // Network calls run on a fresh thread so that onReceive returns quickly on the main
        // thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SdkUtil.onNetworkChanged(context);

                ApiClient.getInstance().retryPendingRequests();
                // 未登录、session无效且存在备份用户时再次尝试登录，成功后重新加载游戏
                if(GameState.enabled && !SdkUtil.isSdkReady() && !SdkUtil.isSessionValid() && GameState.backupUser != null) {
                    try {
                        ApiClient.getInstance().login(null);
                        // The reload runs only if the login left the session valid; clearing
                        // backupUser first stops later broadcasts from retrying the login.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(SdkUtil.isSessionValid()){
                                    GameState.backupUser = null;
                                    GameState.platformInterface.reloadGame(GameState.currentUser);
                                }
                            }
                        });
                    }catch (Exception e){}
                }

                // Extra params are fetched only while they are null or empty.
                if(GameState.enabled && (GameState.extraParams == null || GameState.extraParams.isEmpty())){
                    ApiClient.getInstance().fetchExtraParams(null);
                }
            }
        });
        t.start();
    }
}
