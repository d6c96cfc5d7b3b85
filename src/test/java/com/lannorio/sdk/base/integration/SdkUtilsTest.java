/*
 * Covers two SdkUtils paths. showShareMenu either shows a popup listing the share platforms or,
 * when given a single platform, starts that share at once. A tapped popup item starts the matching
 * share activity and closes the popup. trackStep stores an sdk_track_step event whose from_prev is
 * counted from the SDK's start in a new process.
 */
package com.lannorio.sdk.base.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatformTest;
import com.lannorio.sdk.activity.LoginSupport;
import com.lannorio.sdk.activity.OasisSdkLoginByVK;
import com.lannorio.sdk.activity.OasisSdkShareByTwitterActivity;
import com.lannorio.sdk.activity.OasisSdkShareByVKActivity;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.activity.SocialCalls;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    @Test
    public void sharePopupListsThePlatformsAndATapOpensItsShare() {
        SocialCalls.install();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A null platform list gives the full menu: Facebook, VK and Twitter, in that order.
        SdkUtils.showShareMenu(game, null, "Join me", "", "https://game.example/");

        // The popup is read back from Robolectric's record of the latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = popup.getContentView().findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            names.append(((TextView) items.getChildAt(i).findViewById(R.id.oasisgames_sdk_ogmenu_bottom_item_text)).getText()).append(' ');
        }
        assertEquals("Facebook VK Twitter ", names.toString());

        // Index 2 is Twitter, third in the order asserted above.
        items.getChildAt(2).performClick();
        Intent twitter = LoginSupport.started(OasisSdkShareByTwitterActivity.class);
        assertEquals("Join me https://game.example/", twitter.getStringExtra("share_text") + " " + twitter.getStringExtra("share_link"));
        assertEquals(false, popup.isShowing());

        // VK, started by the app's Application, asks the player to sign in
        SdkUtils.showShareMenu(game, null, "Join me", "", "https://game.example/");
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.oasisgames_sdk_ogmenu_bottom_poplayout)).getChildAt(1).performClick();
        // The tap on index 1, VK, started this share activity. It in turn starts the VK login for
        // a result, so sharing waits for the player to sign in.
        OasisSdkShareByVKActivity vk = LoginSupport.next(OasisSdkShareByVKActivity.class);
        assertEquals(OasisSdkLoginByVK.class.getName(), shadowOf(vk).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a single platform opens its share at once
        SdkUtils.showShareMenu(game, new String[]{"vk"}, "Join me", "", "https://game.example/");
        // With one platform no popup is built, and the VK share activity starts directly.
        LoginSupport.started(OasisSdkShareByVKActivity.class);
    }

    @Test
    public void theLoginsTrackStepIsTimedFromTheSdksStart() throws Exception {
        // Resetting lastPingTime to 0 makes the SDK start below behave as it does in a new
        // process.
        GameState.lastPingTime = 0L; // a new process
        OASISPlatformTest.startSdk();
        SdkUtils.trackStep("sdk_track_step2");
        String[] step2 = OASISPlatformTest.row("mdata_events", new String[]{"eventcontent"}, "eventname=?", "sdk_track_step2", "eventid desc");
        // from_prev is in milliseconds. A value under one minute shows the step was timed from the
        // SDK start just made, not from the zeroed lastPingTime.
        assertTrue(new JSONObject(step2[0]).getJSONObject("params").getLong("from_prev") < 60000);
    }
}
