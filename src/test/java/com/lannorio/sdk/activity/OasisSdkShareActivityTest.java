/*
 * Tests the Facebook share screen: each test builds OasisSdkShareActivity, takes the
 * FacebookActivity intent it starts for a result, feeds a result back, and checks the
 * shareCallback the game received through SocialCalls. Before each test the recording proxy is
 * installed and GlobalConfig gets an app link URL.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.lannorio.sdk.base.integration.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkShareActivityTest {

    @Before
    public void start() {
        SocialCalls.install();
        GlobalConfig.getInstance().facebookAppLinkUrl = "https://game.example/";
    }

    @Test
    public void linkShareReportsThePostToTheGame() {
        OasisSdkShareActivity activity = Robolectric.buildActivity(OasisSdkShareActivity.class).setup().get();
        // The activity launches the Facebook dialog during setup, so the intent is already queued
        // when the test reads it.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());

        Bundle answer = new Bundle();
        answer.putString("postId", "post-1");
        // The result carries postId "post-1", which comes back as the third callback argument with
        // an empty error message, after the facebook name and -1.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, answer, null));
        assertEquals("[shareCallback [facebook, -1, post-1, ]]", SocialCalls.calls.toString());
    }

    @Test
    public void cancelledShareReports4() {
        OasisSdkShareActivity activity = Robolectric.buildActivity(OasisSdkShareActivity.class).setup().get();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancel result built from FacebookOperationCanceledException must reach the game as
        // code 4 with the user-cancelled message.
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));
        assertEquals("[shareCallback [facebook, 4, , 用户取消操作]]", SocialCalls.calls.toString());
    }

    @Test
    public void pictureShareWithoutTheFacebookAppFails() throws Exception {
        File picture = File.createTempFile("share", ".png");
        // A real 4x4 PNG is written to a temp file, because the picture share is given a file path
        // in the "bitmaps" extra rather than a bitmap.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        OasisSdkShareActivity activity = Robolectric.buildActivity(OasisSdkShareActivity.class,
                new Intent().putExtra("action", 2).putExtra("bitmaps", picture.getPath())).setup().get();
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The dialog intent is run through the real FacebookActivity; with no Facebook app on the
        // test device it ends with a failure result, which is then passed back unchanged.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, dialog).setup().get();
        shadowOf(activity).receiveResult(dialog, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // Only the first 28 characters, "shareCallback [facebook, 0, ", are compared, so the code
        // 0 is checked while the error text after it may vary.
        assertEquals("shareCallback [facebook, 0, ", SocialCalls.calls.get(0).substring(0, 28));
    }
}
