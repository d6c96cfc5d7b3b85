package com.lannorio.sdk.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.server.GameServer;

import org.junit.rules.ExternalResource;


/** The account tests' game (a rule): the SDK started against a fresh game server, with a signed-in guest. */
public class AccountSession extends ExternalResource {
    public static GameServer server;
    public static Activity game;

    @Override
    protected void before() {
        server = GameServer.start();
        game = LoginSupport.start(server.url());
        login(1, "auto", "", "");
        assertTrue("ok".equals(GameState.currentUser.status));
    }

    /** Signs in through the SDK's client and waits for the answer. */
    public static void login(int loginType, String platform, String username, String token) {
        LoginSupport.Answer done = new LoginSupport.Answer();
        ApiClient.getInstance().login(loginType, platform, username, token, username, "", done);
        done.await();
    }

    @Override
    protected void after() {
        server.stop();
        GameState.currentUser = null;
        GameState.pendingUser = null;
    }
}
