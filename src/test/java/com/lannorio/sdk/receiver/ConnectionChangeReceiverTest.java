package com.lannorio.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    @Test
    public void networkChangeLogsTheBackupUserBackInAndReloadsTheGame() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OASISPlatform.init(activity, false, null);
        GameServer server = GameServer.start();
        GlobalConfig.getInstance().apiUrl = server.url();
        final List<UserInfo> reloaded = new ArrayList<UserInfo>();
        GameState.platformInterface = (OASISPlatformInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OASISPlatformInterface.class}, (proxy, method, args) -> {
                    if ("reloadGame".equals(method.getName())) {
                        reloaded.add((UserInfo) args[0]);
                    }
                    return null;
                });
        LoginSupport.Answer guest = new LoginSupport.Answer();
        ApiClient.getInstance().login(1, "auto", "", "", "", "", guest);
        UserInfo backup = (UserInfo) guest.await().result;
        GameState.backupUser = backup;
        GameState.currentUser = null;
        GameState.extraParams.clear();

        // The receiver OASISPlatform.init registered, called with the activity as Android calls it
        // (Robolectric would hand it its own context instead).
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(change)) {
            if (receiver instanceof ConnectionChangeReceiver) {
                receiver.onReceive(activity, change);
            }
        }
        LoginSupport.waitFor(() -> !reloaded.isEmpty() && !GameState.extraParams.isEmpty());
        server.stop();
        assertEquals(backup.uid, reloaded.get(0).uid);
        assertTrue(SdkUtil.isSessionValid());
        assertNull(GameState.backupUser);
        assertTrue(GameState.extraParams.containsKey("ip"));
    }
}
