/*
 * Drives the auto-login screen end to end. Each test starts the SDK against a server: either the
 * real game server or a scripted one that always gives the reply set in LoginSupport.answer. It
 * then calls OASISPlatform.login, builds the OasisSdkAutoLoginUtils screen that the call started,
 * and polls the main looper until a dialog shows, another screen starts or the game is told to
 * reload. Outcomes are read from ShadowDialog, the application's started intents and
 * SocialCalls.calls, which records what the SDK told the game. Each server is stopped in a finally
 * block, so a failed assertion still frees its port.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.server.GameServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkAutoLoginUtilsTest {

    /**
     * A recent-user list with one guest entry, spliced into failure replies just before their
     * closing brace, which is why it begins with a comma.
     */
    private static final String RECENT = ",\"recentUserList\":{\"recentUser\":[{\"uid\":\"5\",\"platform\":\"auto\",\"loginType\":1,\"time\":\"1700000000\"}]}";

    /**
     * Reads the text a dialog shows in the TextView with that id; it fails with a cast or null
     * error if the view is of another kind or absent.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void newDeviceGetsAGuestAndTheGameReloadsPastTheBindNotice() throws Exception {
        GameServer server = GameServer.start();
        try {
            Activity game = LoginSupport.start(server.url());
            // The login call only starts the auto-login screen; building it through
            // LoginSupport.next is what runs it and sends its request.
            OASISPlatform.login(game, -1);
            OasisSdkAutoLoginUtils auto = LoginSupport.next(OasisSdkAutoLoginUtils.class);
            // The server answers on its own thread, so the notice only appears after the looper
            // has been polled past that answer.
            LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(auto.getString(R.string.oasisgames_sdk_login_notice_19), text(notice, R.id.oasisgames_sdk_common_dialog_notitle_content));
            // Clicking the notice's text view closes it, and the reload the SDK then asks for is
            // the last entry in SocialCalls.
            LoginSupport.click(notice.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text));
            assertTrue(LoginSupport.reloaded());
            // The uid comes from the game server, so only its presence is checked, next to the
            // guest's platform "auto" and type 1.
            assertEquals("auto", GameState.currentUser.platform);
            assertEquals(1, GameState.currentUser.type);
            assertFalse(GameState.currentUser.uid.isEmpty());
            assertTrue(auto.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** The privacy dialog comes once per user; the personal-info notice at the 3rd login. */
    @Test
    public void privacyDialogOnceThenThePersonalInfoNoticeByLoginCount() throws Exception {
        // Every login gets this same reply, so any difference between the three passes comes from
        // what the SDK remembers about earlier logins.
        HttpServer http = LoginSupport.scripted();
        try {
            LoginSupport.answer = "{\"status\":\"ok\",\"uid\":\"7\",\"token\":\"t\",\"platform\":\"oas\",\"loginType\":2,\"type\":0,"
                    + "\"tiplogin\":\"0\",\"tip_perfect_userinfo\":\"1\",\"control\":{\"userinfo_onoff_control\":\"1\"}}";
            Activity game = LoginSupport.start(LoginSupport.url(http));
            for (int login = 1; login <= 3; login++) {
                // Cleared each pass so that reloaded() sees only this login's calls.
                SocialCalls.calls.clear();
                OASISPlatform.login(game, -1);
                OasisSdkAutoLoginUtils auto = LoginSupport.next(OasisSdkAutoLoginUtils.class);
                // Either condition ends the wait, because the second login reloads without showing
                // any dialog.
                LoginSupport.waitFor(() -> LoginSupport.reloaded() || ShadowDialog.getLatestDialog() != null);
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (login == 1) {
                    // The privacy dialog is an AlertDialog; accepting it lets the first login
                    // finish.
                    LoginSupport.click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                } else if (login == 2) {
                    assertEquals(null, dialog);
                } else {
                    assertEquals(auto.getString(R.string.oasisgames_sdk_login_notice_addpersonalinfo), text(dialog, R.id.oasisgames_sdk_common_dialog_notitle_content));
                    LoginSupport.click(dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text));
                }
                assertTrue(LoginSupport.reloaded());
                // Without this, getLatestDialog would still return this pass's dialog on the next
                // pass, and the second login's null check would fail.
                ShadowDialog.reset();
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void failedAutoLoginGoesWhereItsErrorSends() throws Exception {
        HttpServer http = LoginSupport.scripted();
        try {
            Activity game = LoginSupport.start(LoginSupport.url(http));
            // Each pair is the error the server returns and the uitype the login screen must be
            // started with; for example, "-40" must start it with uitype "8".
            String[][] routes = {{"-40", "8"}, {"-30", "5"}, {"-31", "5"}};
            for (String[] route : routes) {
                LoginSupport.answer = "{\"status\":\"fail\",\"error\":\"" + route[0] + "\",\"err_msg\":\"x\"" + RECENT + "}";
                OASISPlatform.login(game, -1);
                LoginSupport.next(OasisSdkAutoLoginUtils.class);
                // Peeking leaves the intent queued, so started() can take it, and the next pass
                // then sees only its own screen.
                LoginSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                Intent next = LoginSupport.started(OasisSdkLoginActivity.class);
                assertEquals(route[1], next.getStringExtra("uitype"));
            }
            for (String banned : new String[]{"-13", "-14"}) {
                // These replies carry no recent-user list; the code itself must reach the feedback
                // screen as its "error" extra.
                LoginSupport.answer = "{\"status\":\"fail\",\"error\":\"" + banned + "\",\"err_msg\":\"x\"}";
                OASISPlatform.login(game, -1);
                LoginSupport.next(OasisSdkAutoLoginUtils.class);
                LoginSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
                Intent next = LoginSupport.started(OasisSdkFeedbackActivity.class);
                assertEquals(banned, next.getStringExtra("error"));
            }

            // -5 for an account login: the dialog's button opens the login screen.
            LoginSupport.answer = "{\"status\":\"fail\",\"error\":\"-5\",\"err_msg\":\"x\",\"loginType\":2}";
            OASISPlatform.login(game, -1);
            LoginSupport.next(OasisSdkAutoLoginUtils.class);
            LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // The dialog's sure button opens the login screen with uitype "0".
            LoginSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure));
            assertEquals("0", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("uitype"));
            // Clears the -5 dialog so the next wait ends only on the new one.
            ShadowDialog.reset();

            // Any other error: the button retries (a new answer, a new dialog), the link tells the game to quit.
            LoginSupport.answer = "{\"status\":\"fail\",\"error\":\"-2\",\"err_msg\":\"x\"}";
            OASISPlatform.login(game, -1);
            OasisSdkAutoLoginUtils auto = LoginSupport.next(OasisSdkAutoLoginUtils.class);
            LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            LoginSupport.click(dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure));
            // The scripted server fails the retry again, so a dialog other than the first proves
            // the sure button really sent a new login.
            LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
            LoginSupport.click(ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_text));
            // The quit request sent to the game has a first argument that begins with 1, and the
            // auto-login screen closes with it.
            assertTrue(SocialCalls.calls.get(SocialCalls.calls.size() - 1).startsWith("quitApplication [1"));
            assertTrue(auto.isFinishing());
        } finally {
            http.stop(0);
        }
    }
}
