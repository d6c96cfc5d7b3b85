/*
 * Checks that a signed-in VK share shows its dialog fragment under tag "1", and that cancelling
 * that dialog reports code 4 to the game. VK is logged out before each test so no token carries
 * over from an earlier one.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkShareByVKActivityTest {

    @Before
    public void start() {
        SocialCalls.install();
        VKSdk.logout();
    }

    @Test
    public void signedInShareShowsVkDialogWhoseCancelReports4() {
        // Saving a token for user 42 makes the activity treat the player as signed in and show the
        // share dialog straight away.
        VKAccessToken.tokenFromUrlString("access_token=vk-token&user_id=42")
                .save();
        OasisSdkShareByVKActivity activity = Robolectric.buildActivity(OasisSdkShareByVKActivity.class,
                new Intent().putExtra("share_text", "Join me").putExtra("share_link", "https://game.example/")).setup().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("1");
        dialog.getDialog().cancel();
        // The cancel is handled on the main looper, so it has to be run before the callback is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shareCallback [vk, 4, , 用户取消操作]]", SocialCalls.calls.toString());
    }
}
