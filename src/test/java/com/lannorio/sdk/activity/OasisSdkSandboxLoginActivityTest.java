/*
 * Drives the sandbox login screen through the two ways it opens: a failed auto login answered by a
 * scripted HTTP server, and the game's switch-user call. Register and login on the screen itself
 * go to the game server. The submit helper types the username and password, presses submit and
 * then waits until LoginSupport.reloaded holds. Each test switches the SDK environment to
 * "sandbox" and puts back "online" in finally, because the setting is global and would otherwise
 * carry into later tests.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkSandboxLoginActivityTest {

    private void submit(OasisSdkSandboxLoginActivity screen, String user, String password) throws Exception {
        // Empties the shared SocialCalls list first, so calls recorded before this submit are not
        // in it while waiting.
        SocialCalls.calls.clear();
        LoginSupport.type(screen, R.id.oasisgames_sdk_login_login_view_username_sandbox, user);
        LoginSupport.type(screen, R.id.oasisgames_sdk_login_login_view_password_sandbox, password);
        LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_login_login_view_submit_sandbox));
        // Blocks until the reload after the submit has happened, so the caller's assertions see
        // the login's outcome rather than the state before it.
        LoginSupport.waitFor(LoginSupport::reloaded);
    }

    /** In sandbox mode a failed auto login opens the sandbox screen: register, then log in. */
    @Test
    public void failedAutoLoginOpensTheSandboxScreenToRegisterAndLogIn() throws Exception {
        // Two servers are needed: the scripted one gives the auto login its canned failure, and
        // the game server handles the sandbox register and login.
        HttpServer http = LoginSupport.scripted();
        GameServer server = GameServer.start();
        try {
            // A failing auto-login answer; the test relies on it to send the SDK to the sandbox
            // screen instead of logging in.
            LoginSupport.answer = "{\"status\":\"fail\",\"error\":\"-2\",\"err_msg\":\"x\",\"type\":0}";
            Activity game = LoginSupport.start(LoginSupport.url(http));
            SdkUtil.setEnvironment("sandbox");
            String uid = null;
            // Round 0 registers a new account and round 1 logs into that same account, so the uid
            // saved after round 0 must come back unchanged in round 1.
            for (int round = 0; round < 2; round++) {
                // Each round points apiUrl back at the scripted server for the auto login, because
                // the line further down moved it to the game server in the round before.
                GlobalConfig.getInstance().apiUrl = LoginSupport.url(http);
                OASISPlatform.login(game, -1);
                LoginSupport.next(OasisSdkAutoLoginUtils.class);
                // Waits until an activity start has been queued, which means the auto login has
                // given up and asked for the sandbox screen.
                LoginSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                // Switched only once the screen is about to be built, so the screen's own register
                // and login requests reach the game server.
                GlobalConfig.getInstance().apiUrl = server.url();
                OasisSdkSandboxLoginActivity screen = LoginSupport.next(OasisSdkSandboxLoginActivity.class);
                // Opened by the auto login, back does not leave it.
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // A screen opened by a failed auto login must stay open on back, so the player
                // cannot skip logging in.
                assertFalse(screen.isFinishing());
                if (round == 0) {
                    // The head icon is tapped only in round 0; the other test shows it switches
                    // the screen to registration, so round 1 submits the same credentials as a
                    // plain login.
                    LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_common_head_function_icon2));
                }
                submit(screen, "tester@test.io", "secret1");
                assertTrue(screen.isFinishing());
                if (round == 1) {
                    // A matching uid shows that round 1 logged into the account round 0 created
                    // rather than making another one.
                    assertEquals(uid, GameState.currentUser.uid);
                }
                uid = GameState.currentUser.uid;
            }
        } finally {
            SdkUtil.setEnvironment("online");
            http.stop(0);
            server.stop();
        }
    }

    /** In sandbox mode the game's switch opens the sandbox screen, which back leaves. */
    @Test
    public void switchUserOpensTheSandboxScreenToRegisterAndBackLeavesIt() throws Exception {
        GameServer server = GameServer.start();
        try {
            Activity game = LoginSupport.start(server.url());
            // Starts from a signed-in guest, whose uid is saved further down to prove the sandbox
            // account replaces it.
            AccountSession.login(1, "auto", "", "");
            SdkUtil.setEnvironment("sandbox");
            OASISPlatform.switchUser(game);
            OasisSdkSandboxLoginActivity screen = LoginSupport.next(OasisSdkSandboxLoginActivity.class);
            LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_common_head_function_icon2));
            // The toolbar title confirms the icon put the screen into registration mode.
            assertEquals("沙箱账号注册", screen.mToolbar.getTitle());
            LoginSupport.type(screen, R.id.oasisgames_sdk_login_login_view_username_sandbox, "a@b.c");
            LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_login_login_view_submit_sandbox));
            assertEquals("长度应该在6-50个字符之间", ShadowToast.getTextOfLatestToast());
            String guest = GameState.currentUser.uid;
            submit(screen, "sandbox@test.io", "secret1");
            assertTrue(screen.isFinishing());
            // The guest's uid must give way to the new sandbox account's uid.
            assertNotEquals(guest, GameState.currentUser.uid);

            // This time the screen is opened by the game's switch, not by a failed auto login, so
            // back is allowed to finish it.
            OASISPlatform.switchUser(game);
            screen = LoginSupport.next(OasisSdkSandboxLoginActivity.class);
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        } finally {
            SdkUtil.setEnvironment("online");
            server.stop();
        }
    }
}
