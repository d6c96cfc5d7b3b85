/*
 * Checks that a player whose session was lost while offline is logged in again when the network
 * returns. A guest login records the uid. With no active network and the server unreachable, the
 * game's login fails, shows a dialog and leaves no currentUser. Restoring both and sending the
 * connectivity broadcast makes the receiver registered at init log in to the same account again.
 */
package com.lannorio.sdk.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.activity.OasisSdkAutoLoginUtils;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

    @Test
    public void sessionLostWithoutNetworkIsLoggedBackInWhenTheNetworkReturns() throws Exception {
        GameServer server = GameServer.start();
        try {
            Activity game = LoginSupport.start(server.url());
            ApiClient.getInstance().login(1, "auto", "", "", "", "", new LoginSupport.Answer());
            LoginSupport.waitFor(() -> GameState.currentUser != null);
            String uid = GameState.currentUser.uid;
            // extraParams is emptied so that its refill below shows the new login ran.
            GameState.extraParams.clear();

            // the network goes: the game's next login fails and leaves no session
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the same network can be restored later.
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            server.setReachable(false);
            OASISPlatform.login(game, -1);
            // The login goes through OasisSdkAutoLoginUtils, the next activity started.
            LoginSupport.next(OasisSdkAutoLoginUtils.class);
            LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertNull(GameState.currentUser);

            // it comes back: the receiver that init registered logs the player in again
            shadowOf(cm).setActiveNetworkInfo(network);
            server.setReachable(true);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Waits for both the reload and the refilled extraParams, so the assertions below see
            // the finished login.
            LoginSupport.waitFor(() -> LoginSupport.reloaded() && !GameState.extraParams.isEmpty());
            assertEquals(uid, GameState.currentUser.uid);
            assertNull(GameState.backupUser);
            // The new login put ip into extraParams.
            assertTrue(GameState.extraParams.containsKey("ip"));
        } finally {
            server.stop();
        }
    }
}
