/*
 * Exercises OasisSdkLoginActivity against a local GameServer for registering, account login, guest
 * and recent-user login, and switching user. Each test gets a fresh server and a game activity,
 * then opens the login screen with OASISPlatform.login and a uitype. The helpers drive it: submit
 * types a user name and password and waits until the game reloads or a toast appears, guest logs
 * in as a guest, and pick chooses a row of the recent-user list. Results are read from
 * GameState.currentUser, the toasts shown, and the screens started for result.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ktplay.open.KTAccountManager;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.RoleInfo;
import com.lannorio.sdk.base.analytics.Analytics;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.RecentUser;
import com.lannorio.sdk.base.entity.RecentUserGameInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.server.GameServer;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginActivityTest {
    private GameServer server;
    private Activity game;

    @Before
    public void start() {
        server = GameServer.start();
        game = LoginSupport.start(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private OasisSdkLoginActivity open(int uitype) {
        OASISPlatform.login(game, uitype);
        return LoginSupport.next(OasisSdkLoginActivity.class);
    }

    private void submit(OasisSdkLoginActivity screen, String user, String password) throws Exception {
        // Calls and toasts are cleared first, so the wait below only sees what this submit causes.
        SocialCalls.calls.clear();
        ShadowToast.reset();
        LoginSupport.type(screen, R.id.oasisgames_sdk_login_username, user);
        LoginSupport.type(screen, R.id.oasisgames_sdk_login_password, password);
        LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_login_submit));
        // Either outcome ends the wait: a reload on success, or a toast on refused input.
        LoginSupport.waitFor(() -> LoginSupport.reloaded() || ShadowToast.getTextOfLatestToast() != null);
    }

    private String guest() {
        LoginSupport.click(open(0).findViewById(R.id.oasisgames_sdk_login_guest));
        LoginSupport.waitFor(LoginSupport::reloaded);
        return GameState.currentUser.uid;
    }

    private void pick(OasisSdkLoginActivity screen, int row) {
        ListView list = screen.findViewById(R.id.oasisgames_sdk_login_history_list);
        // populateItems makes the list build its child views, so getChildAt(row) returns a real
        // row. Selecting it and then pressing the history submit logs in as that user.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_login_history_submit));
    }

    @Test
    public void registerAndAccountLoginReloadTheGameAndWrongInputShowsItsMessage() throws Exception {
        OasisSdkLoginActivity screen = open(2);
        // Each row holds a user, a password and the expected message's resource id as a string,
        // parsed back below. A two-letter name, a two-character password and a password with a
        // space are each refused with their own message.
        String[][] wrong = {{"ab", "secret1", "" + R.string.oasisgames_sdk_login_username_notice_error},
                {"player@test.io", "12", "" + R.string.oasisgames_sdk_login_password_notice_error},
                {"player@test.io", "sec ret1", "" + R.string.oasisgames_sdk_login_password_notice_error3}};
        for (String[] input : wrong) {
            submit(screen, input[0], input[1]);
            assertEquals(screen.getString(Integer.parseInt(input[2])), ShadowToast.getTextOfLatestToast());
        }
        submit(screen, "player@test.io", "secret1");
        assertTrue(LoginSupport.reloaded());
        String uid = GameState.currentUser.uid;
        // Registering the same address again is refused with errorcode_negative_3.
        submit(open(2), "player@test.io", "secret1");
        assertEquals(screen.getString(R.string.oasisgames_sdk_common_errorcode_negative_3), ShadowToast.getTextOfLatestToast());

        screen = open(1);
        submit(screen, "player@test.io", "secret2");
        // A wrong password on the account screen gets errorcode_negative_4. The right one reloads
        // the game with the uid made at registration and loginType 2.
        assertEquals(screen.getString(R.string.oasisgames_sdk_common_errorcode_negative_4), ShadowToast.getTextOfLatestToast());
        submit(screen, "player@test.io", "secret1");
        assertTrue(LoginSupport.reloaded());
        assertEquals(uid, GameState.currentUser.uid);
        assertEquals(2, GameState.currentUser.loginType);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestAndRecentUsersLogInAThirdPartyOneThroughItsScreen() throws Exception {
        String guest = guest();
        RecentUser twitter = new RecentUser();
        twitter.platform = "twitter";
        twitter.loginType = 3;
        twitter.time = "1700000000";
        // A Twitter entry is added to the guest's recent users so the history list offers it.
        GameState.currentUser.recentUserList.recentUser.add(twitter);

        OasisSdkLoginActivity screen = open(8);
        ListView list = screen.findViewById(R.id.oasisgames_sdk_login_history_list);
        assertEquals(1, list.getFooterViewsCount());
        pick(screen, 1);
        // The login screen starts OasisSdkLoginByTwitter for a result, which in turn starts
        // Twitter's OAuthActivity. Robolectric launches none of them, so each started activity is
        // built by hand and its result passed back up the chain.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        OasisSdkLoginByTwitter byTwitter = Robolectric.buildActivity(OasisSdkLoginByTwitter.class, signIn.intent).setup().get();
        ShadowActivity.IntentForResult auth = shadowOf(byTwitter).getNextStartedActivityForResult();
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, auth.intent).setup().get();
        shadowOf(byTwitter).receiveResult(auth.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        SocialCalls.calls.clear();
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(byTwitter).getResultCode(), shadowOf(byTwitter).getResultIntent());
        LoginSupport.waitFor(LoginSupport::reloaded);
        assertEquals("twitter", GameState.currentUser.platform);
        // The Twitter login yields a user other than the guest.
        assertNotEquals(guest, GameState.currentUser.uid);

        // The guest row: the guest again.
        screen = open(8);
        SocialCalls.calls.clear();
        pick(screen, 1);
        LoginSupport.waitFor(LoginSupport::reloaded);
        assertEquals(guest, GameState.currentUser.uid);
    }

    /** The old user's events go up as that user, KTPlay gets the new one, and events go up each minute still. */
    @Test
    public void switchUserEndsTheOldSessionAndANewLoginReloadsTheGame() throws Exception {
        String guest = guest();
        // A non-null payInfoMap is set so the switch can be seen clearing it.
        GameState.payInfoMap = new HashMap<>();
        RoleInfo role = new RoleInfo();
        role.serverName = "Server One";
        role.roleName = "Hero";
        OASISPlatform.setRoleInfo(role);

        OASISPlatform.switchUser(game);
        OasisSdkLoginActivity screen = LoginSupport.next(OasisSdkLoginActivity.class);
        // switchUser opens the login screen with uitype "4", passed as a string extra, with the
        // recent-user history shown.
        assertEquals("4", screen.getIntent().getStringExtra("uitype"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.oasisgames_sdk_login_history).getVisibility());
        LoginSupport.click(screen.findViewById(R.id.oasisgames_sdk_login_regist));
        // The register link retitles the toolbar before the new account is submitted.
        assertEquals(screen.getString(R.string.oasisgames_sdk_login_regist), screen.mToolbar.getTitle());
        submit(screen, "second@test.io", "secret1");
        assertTrue(LoginSupport.reloaded());
        assertNull(GameState.payInfoMap);
        assertNotEquals(guest, GameState.currentUser.uid);
        assertEquals(GlobalConfig.getInstance().gameCode + "_" + GameState.currentUser.uid, KTAccountManager.currentUser.gameUserId);
        // a cancelled timer takes no task
        Analytics.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0);

        // once the events are in, the next login's recent users show the guest's role
        LoginSupport.waitFor(() -> server.events().toString().contains("sdk_setuserinfo"));
        // autoLogin fills currentUser and its recent-user list from the server, and the next
        // screen reads that list.
        ApiClient.getInstance().autoLogin(new LoginSupport.Answer());
        LoginSupport.waitFor(() -> GameState.currentUser != null && GameState.currentUser.recentUserList != null);
        screen = open(4);
        ListView list = screen.findViewById(R.id.oasisgames_sdk_login_history_list);
        shadowOf(list).populateItems();
        // Selecting row 1 without submitting fills the roles list with that user's game info. Its
        // first role is the guest's Hero, set before the switch.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ListView roles = screen.findViewById(R.id.oasisgames_sdk_login_history_roles);
        assertEquals("Hero", ((RecentUserGameInfo) roles.getAdapter().getItem(0)).roleName);
    }
}
