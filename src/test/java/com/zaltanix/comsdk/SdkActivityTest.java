/*
 * Checks that building SdkActivity registers it and a UnityPlayer with the SdkManager singleton,
 * sets the channel's game code and callbacks, and that quitGame sends the game its quit message.
 */
package com.zaltanix.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lannorio.sdk.base.integration.GameState;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityTest {

    @Test
    public void startCreatesTheChannelAndQuitReachesTheGame() {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        assertEquals(activity, SdkManager.instance().getActivity());
        assertNotNull(SdkManager.instance().getUnityPlayer());
        // the manifest's channel, OasisSdk, started the SDK and gave it the game's callbacks
        assertEquals("mdszgja", SdkManager.instance().getGameCode());
        assertNotNull(GameState.platformInterface);

        // Clearing first makes the last recorded message the one quitGame sent.
        UnityPlayer.sentMessages.clear();
        SdkManager.instance().quitGame();
        // Each message is an array of strings, joined with spaces for the comparison.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("Client OnSdkQuitCallBack 1", String.join(" ", last));
    }
}
