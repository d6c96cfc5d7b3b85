/*
 * Drives the SdkManager singleton as the game would, and checks the results on three sides: the
 * Unity messages recorded by UnityPlayer, the events the server received, and the screen and
 * GameState. Device.settle runs pending UI work and Device.tap presses on-screen text, so most
 * steps are a call, a settle, then taps. Each test starts a fresh server and device and points
 * apiUrl at the server. SdkManager and GameState are static and are not reset here, so a test sees
 * whatever the earlier calls left in them.
 */
package com.zaltanix.oassdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ktplay.open.KTPlay;
import com.lannorio.launcher.Device;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.activity.OasisSdkCheckPermissionsActivity;
import com.lannorio.sdk.activity.OasisSdkCustomerServiceListFixActivity;
import com.lannorio.sdk.activity.OasisSdkFeedbackActivity;
import com.lannorio.sdk.activity.OasisSdkLoginActivity;
import com.lannorio.sdk.activity.OasisSdkPayActivity;
import com.lannorio.sdk.activity.OasisSdkPayGameShopActivity;
import com.lannorio.sdk.activity.OasisSdkPayHistoryActivity;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.server.GameServer;
import com.unity3d.player.UnityPlayer;
import com.zaltanix.comsdk.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The game's calls through SdkManager to OasisSdk, on SdkActivity and the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OasisSdkTest {
    private final SdkManager sdk = SdkManager.instance();
    private GameServer server;
    private Device device;

    @Before
    public void start() {
        // Cleared first so that positions such as get(1) count only this test's messages.
        UnityPlayer.sentMessages.clear();
        server = GameServer.start();
        device = Device.start();
        GlobalConfig.getInstance().apiUrl = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Joins each message's parts, so {"Client", "OnSdkLoginCallBack", "0"} becomes "Client
     * OnSdkLoginCallBack 0".
     */
    private List<String> received() {
        List<String> messages = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            messages.add(String.join(" ", message));
        }
        return messages;
    }

    /**
     * The login screen is closed with "Back to the game"; the assert fails the test if tap finds
     * nothing to press.
     */
    private void login() {
        sdk.login();
        device.settle();
        assertTrue(device.tap("Back to the game"));
        device.settle();
    }

    /**
     * Reports queued events, lets them be sent, then lists the name of every event the server has
     * recorded so far; optString gives "" when a name is missing.
     */
    private List<String> eventsSent() {
        EventReporter.report();
        device.settle();
        List<String> names = new ArrayList<>();
        for (JSONObject event : server.events()) {
            names.add(event.optString("event"));
        }
        return names;
    }

    @Test
    public void loginHandsTheUserToTheGame() {
        login();
        assertEquals("[Client OnSdkLoginCallBack 0]", received().toString());
        assertEquals(GameState.currentUser.uid, sdk.getUserID());
        assertEquals(GameState.currentUser.token, sdk.getSessionID());

        // reloadGame adds a second login message, with 1 instead of 0, at index 1.
        GameState.platformInterface.reloadGame(null);
        assertEquals("Client OnSdkLoginCallBack 1", received().get(1));
    }

    @Test
    public void logoutOpensTheAccountSwitchAndANewLoginReachesTheGame() {
        login();
        sdk.logout();
        device.settle();
        assertEquals(OasisSdkLoginActivity.class, device.top().getClass());
        assertTrue(device.tap("Guest"));
        assertTrue(device.tap("Log in as this account"));
        device.settle();
        // Two login messages with 0: the first login and the new one after logout.
        assertEquals("[Client OnSdkLoginCallBack 0, Client OnSdkLoginCallBack 0]", received().toString());
    }

    @Test
    public void payOpensTheShopAndTheUnpaidResultReachesTheGame() {
        login();
        sdk.pay("1003", "auth", "0.99", "ext1");
        device.settle();
        // Arguments are product id, auth, price and the ext value that getExtendValue later
        // returns.
        assertEquals(OasisSdkPayGameShopActivity.class, device.top().getClass());
        assertTrue(device.tap("mob_google"));
        device.settle();
        assertEquals("Client OnPayResultCallBack 1", received().get(received().size() - 1));

        // A one-element array lets the anonymous callback hand its result back to the test.
        final Object[] ext = new Object[1];
        GameState.platformInterface.getExtendValue("mob_google", "1", "", "", new OasisCallback() {
            public void success(Object result) {
                ext[0] = result;
            }

            public void error(String message) {
            }
        });
        // Read right after the call, so success must have run before getExtendValue returned.
        assertEquals("ext1", ext[0]);
        // only -1, 0, 1, 2 and 11 are told to the game
        GameState.platformInterface.paymentCallback("", 4, "cancelled");
        GameState.platformInterface.paymentCallback("", -1, "paid");
        assertEquals("Client OnPayResultCallBack 0", received().get(received().size() - 1));
        // Three messages: the login, the unpaid result (1) and the one for -1 (0); code 4 added
        // none.
        assertEquals(3, received().size());
    }

    @Test
    public void payWithSamsungReachesItsBillingAndTheUnpaidResultReachesTheGame() {
        login();
        // The twelve fields put "r1" at index 3 and "5" at index 7, which become roleID and level
        // (checked below).
        sdk.setUserInfo("1,S1,Hero,r1,2,100,1,5,10,1700000000,g1,Guild".split(","));
        call(() -> sdk.pay("1003", "auth", "0.99", "ext1"), "mob_samsung");
        // The order event is sent even though the payment is not made.
        assertTrue("the order is placed", eventsSent().contains("sdk_order"));
        assertEquals("[Client OnSdkLoginCallBack 0, Client OnPayResultCallBack 1]", received().toString());
    }

    @Test
    public void theRoleIsReportedOncePerLogin() {
        String[] role = "1,S1,Hero,r1,2,100,1,5,10,1700000000,g1,Guild".split(",");
        login();
        // Counted before the calls, because login may already have sent this event.
        int before = Collections.frequency(eventsSent(), "sdk_setuserinfo");
        sdk.setUserInfo(role);
        sdk.setUserInfo(role);
        assertEquals("r1", GameState.currentUser.roleID);
        assertEquals("5", GameState.currentUser.level);
        // Two identical setUserInfo calls add one report, not two.
        assertEquals(before + 1, Collections.frequency(eventsSent(), "sdk_setuserinfo"));
    }

    /**
     * Settles after the call and after each tap; a failed assert names the text that was not
     * found.
     */
    private void call(Runnable call, String... taps) {
        call.run();
        device.settle();
        for (String tap : taps) {
            assertTrue(tap, device.tap(tap));
            device.settle();
        }
    }

    @Test
    public void theMenuShowsAndHidesOnceEachAndAgainAfterASwitch() {
        login();
        // Runs twice with a switch in between, so the second round checks that the menu still
        // shows and hides after a new login.
        for (int i = 0; i < 2; i++) {
            sdk.showMenu(true);
            device.settle();
            assertTrue(device.texts().contains("OG"));
            sdk.showMenu(false);
            device.settle();
            assertFalse(device.texts().contains("OG"));
            sdk.showMenu(true);
            call(sdk::switchUser, "Guest", "Log in as this account");
        }
    }

    @Test
    public void theLoginScreensTwitterAndLineEntriesSignInThroughTheirScreens() {
        login();
        // Without this, the LINE entry is not offered on the login screen.
        SdkUtils.setPlatformShown("line", true);
        for (String entry : new String[]{"Twitter", "LINE"}) {
            call(sdk::switchUser, entry);
            // The platform is the entry's name in lower case, e.g. "Twitter" gives "twitter".
            assertEquals(entry.toLowerCase(), GameState.currentUser.platform);
            assertEquals(GameState.currentUser.uid, sdk.getUserID());
        }
    }

    @Test
    public void theMenusEntriesOpenTopUpPayHistoryAndTheForum() {
        login();
        // The path goes through the menu, top-up, an amount of 55 and a payment way; it ends
        // unpaid and leaves the pay screen on top.
        call(() -> sdk.showMenu(true), "OG", "Top up", "55", "oasisgames_sdk_payway_item_img");
        assertEquals("Client OnPayResultCallBack 1", received().get(received().size() - 1));
        assertEquals(OasisSdkPayActivity.class, device.top().getClass());

        device.back();
        // device::settle stands for the call, so only the taps act.
        call(device::settle, "OG", "Payment history");
        assertEquals(OasisSdkPayHistoryActivity.class, device.top().getClass());
        assertTrue(device.texts().contains("OAS100000"));

        device.back();
        // shown is static and may be true from an earlier test; KTPlay.show only sets it once
        // KTPlay is started, so the assert also proves the SDK started it.
        KTPlay.shown = false;
        call(device::settle, "OG", "Forum");
        assertTrue(KTPlay.shown);
    }

    @Test
    public void switchingToTheBoundAccountFromTheMenuReachesTheGame() {
        login();
        call(sdk::switchUser, "Twitter");
        String twitter = sdk.getUserID();
        call(sdk::switchUser, "Play as guest");
        // Binding Twitter first, then playing as guest, lets Account info switch back to the bound
        // Twitter account.
        call(() -> sdk.showMenu(true), "OG", "Account info", "Twitter", "OK");
        assertEquals(twitter, sdk.getUserID());
    }

    @Test
    public void aBannedAccountIsSentToTheFeedbackScreen() {
        login();
        // The ban is set on the server after the first login, so only the next login sees it.
        server.ban(sdk.getUserID());
        call(sdk::login);
        assertEquals(OasisSdkFeedbackActivity.class, device.top().getClass());
    }

    @Test
    public void customerServiceLanguageAndEvents() {
        login();
        sdk.contactCustomService();
        device.settle();
        assertEquals(OasisSdkCustomerServiceListFixActivity.class, device.top().getClass());

        // English comes from the Language.EN passed to init; codes 1 and 3 give "zh" and "ja".
        assertEquals("en", GlobalConfig.getInstance().language);
        sdk.setLanguage(1);
        assertEquals("zh", GlobalConfig.getInstance().language);
        sdk.setLanguage(3);
        assertEquals("ja", GlobalConfig.getInstance().language);

        // The same map is reused, so the third call reports level 5; only level 4 shows up as an
        // event.
        HashMap<String, String> level = new HashMap<>();
        level.put("levelUp", "4");
        sdk.track("login", null);
        sdk.track("levelUp", level);
        level.put("levelUp", "5");
        sdk.track("levelUp", level);
        List<String> events = eventsSent();
        assertTrue(events.contains("startg"));
        assertTrue(events.contains("level4"));
        assertFalse(events.contains("level5"));
    }

    @Test
    public void gettersAndActivityResults() {
        assertEquals("1001", sdk.getGameID());
        assertEquals("mdszgja", sdk.getGameCode());
        assertEquals(9999, sdk.getChannelID());
        assertEquals(2, sdk.getLogicID());
        assertTrue(sdk.hasAccountSystem());

        // The screen on top before the results is the one whose started activities are checked
        // below.
        Activity game = device.top();
        sdk.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UNITY_MSG", -1));
        sdk.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("UNITY_MSG", 1));
        sdk.onActivityResult(0, Activity.RESULT_CANCELED, null);
        // Three results with request code 0 give only two messages.
        assertEquals("[GoogleObb FetchObbRet 0, GoogleObb FetchObbRet -1]", received().toString());

        sdk.onActivityResult(1103, Activity.RESULT_OK, null);
        // An OK result for 1103 opens nothing.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        sdk.onActivityResult(1103, Activity.RESULT_CANCELED, null);
        // A cancelled 1103 opens the permission check again, asking its result under the same
        // code.
        ShadowActivity.IntentForResult check = shadowOf(game).peekNextStartedActivityForResult();
        assertEquals(OasisSdkCheckPermissionsActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(1103, check.requestCode);
    }
}
