/*
 * Checks how a new push token travels from the messaging service to the game and the game server,
 * under Robolectric. Before each test, the SDK is started on SdkActivity and its API address is
 * pointed at a local GameServer. The game's platform interface is replaced by a proxy that records
 * every token it is told. newToken then runs MyGcmListenerService and the
 * RegistrationIntentService it starts. The test checks that a repeated token still reaches the
 * game but leaves the key stored from the first registration unchanged.
 */
package com.lannorio.sdk.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.server.GameServer;
import com.zaltanix.comsdk.SdkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {
    /**
     * Started anew for each test and stopped after it.
     */
    GameServer server;
    ShadowApplication app;
    /**
     * Filled by the proxy below, one entry per deviceTokenCallback call, in call order.
     */
    final List<String> gameTokens = new ArrayList<>();

    @Before
    public void startSdk() {
        // setup() takes the activity through its whole start, so OASISPlatform.init gets a running
        // activity.
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        OASISPlatform.init(activity, false, OASISPlatformConstant.Language.EN);
        server = GameServer.start();
        // Every request the SDK sends from here on goes to the local server's URL.
        GlobalConfig.getInstance().apiUrl = server.url();
        // The proxy answers every interface method with null; it only records the first argument
        // of deviceTokenCallback.
        GameState.platformInterface = (OASISPlatformInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OASISPlatformInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("deviceTokenCallback")) {
                        gameTokens.add((String) args[0]);
                    }
                    return null;
                });
        app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Empties the queue of services started during setup, so that newToken's
        // getNextStartedService sees only the registration it caused.
        while (app.getNextStartedService() != null) {
            // the start's token lookup needs Google Play services, which are not here
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newTokenIsRegisteredWithTheServerOnce() throws Exception {
        // The condition reads the token the server holds for this device's udid, so it holds only
        // once registration has reached the server.
        newToken("token-1");
        LoginSupport.waitFor(() -> "token-1".equals(server.deviceTokens().get(SdkUtil.getUdid())));
        assertEquals("token-1", server.deviceTokens().get(SdkUtil.getUdid()));
        // The stored key after the first registration, read while the server is still up, is the
        // value the second half must keep.
        String key = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("endpointarn_firebase", "");

        // the same token again: the game hears it, the server is not asked (a request would fail
        // now and clear the stored key)
        server.stop();
        newToken("token-1");
        // The pause lets background work finish, and idle() runs what it posted to the main
        // looper, before anything is asserted.
        Thread.sleep(500);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(key, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("endpointarn_firebase", ""));
        // Two entries, one per newToken call: the repeated token is also passed on to the game.
        assertEquals(2, gameTokens.size());
    }

    /** Firebase hands the service a new token; the service starts the registration, run here. */
    void newToken(String token) {
        // Calls onNewToken directly on a created service, as the messaging service would.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onNewToken(token);
        // If the service started nothing, intent is null and the next line throws.
        Intent intent = app.getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        // Runs the registration on the test thread, so its request has at least been started when
        // newToken returns.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
    }
}
