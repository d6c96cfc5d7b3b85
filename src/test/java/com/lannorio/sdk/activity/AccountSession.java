package com.lannorio.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.a.a.a;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.server.GameServer;

import org.robolectric.Robolectric;


/** The account tests' game: the SDK started against a fresh game server, with a signed-in guest. */
public class AccountSession {
    public static GameServer server;
    public static Activity game;

    public static void start() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameState.initFlag.set(false);
        OASISPlatform.init(game, false, OASISPlatformConstant.Language.EN);
        server = GameServer.start();
        GlobalConfig.getInstance().apiUrl = server.url();
        SocialCalls.install();
        login(1, "auto", "", "");
        assertTrue("ok".equals(GameState.currentUser.status));
    }

    /** Signs in through the SDK's client and waits for the answer. */
    public static void login(int loginType, String platform, String username, String token) {
        final boolean[] done = {false};
        ApiClient.getInstance().login(loginType, platform, username, token, username, "", new a() {
            public void success(Object result, String s1, String s2) { done[0] = true; }
            public void fail(String code, String msg) { done[0] = true; }
            public void exception(Exception e) { done[0] = true; }
        });
        LoginSupport.waitFor(() -> done[0]);
    }

    /** The intent of the screen that the activity started last, checked to be of that type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    public static void stop() {
        server.stop();
        GameState.currentUser = null;
        GameState.pendingUser = null;
    }
}
