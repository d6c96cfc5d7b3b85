/*
 * Tests the Twitter share screen, which first starts OasisSdkLoginByTwitter for a result and then
 * opens a tweet composer. The tests answer each step by hand and check the single shareCallback
 * the game gets through SocialCalls. Without the Twitter app the composer is Twitter's
 * ComposerActivity, started without asking for a result. Once a package named com.twitter.android
 * is installed, the composer is started for a result.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.lannorio.sdk.base.integration.GameState;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkShareByTwitterActivityTest {

    /**
     * Shared by all three tests: the text and link extras the activity reads for its share.
     */
    private final Intent share = new Intent().putExtra("share_text", "Join me").putExtra("share_link", "https://game.example/");

    @Before
    public void start() {
        SocialCalls.install();
    }

    @Test
    public void tweetFromTheComposerReachesTheGameThroughTheReceiver() {
        OasisSdkShareByTwitterActivity activity = Robolectric.buildActivity(OasisSdkShareByTwitterActivity.class, share).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OasisSdkLoginByTwitter.class.getName(), login.getComponent().getClassName());
        // The session is put in GameState before the login answers OK, so the activity has a
        // signed-in session when it moves on to the composer.
        GameState.twitterSession = new TwitterSession(new TwitterAuthToken("t", "s"), 7, "player");
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());

        // Taken with getNextStartedActivity, not the ForResult form: this composer does not report
        // back by result, and the test name says the outcome reaches the game through a receiver.
        Intent composer = shadowOf(activity).getNextStartedActivity();
        ComposerActivity twitter = Robolectric.buildActivity(ComposerActivity.class, composer).setup().get();
        // the composer's "Tweet" button
        ViewGroup form = (ViewGroup) ((ViewGroup) twitter.findViewById(android.R.id.content)).getChildAt(0);
        form.getChildAt(1).performClick();
        // Runs the main looper's queued work so the composer's outcome is delivered before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[shareCallback [twitter, -1, 1, ]]", SocialCalls.calls.toString());
    }

    @Test
    public void twitterAppsComposerAnsweringOkWithoutDataReportsTheShare() {
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        // Installing this package name makes the activity take the Twitter-app path, where the
        // composer's outcome arrives as an activity result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitterApp);
        OasisSdkShareByTwitterActivity activity = Robolectric.buildActivity(OasisSdkShareByTwitterActivity.class, share).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());

        // The composer answers OK with no data at all; that still has to count as a share,
        // reported with "0" where the ComposerActivity path reports "1".
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("[shareCallback [twitter, -1, 0, ]]", SocialCalls.calls.toString());
    }

    @Test
    public void cancelledLoginReports4() {
        OasisSdkShareByTwitterActivity activity = Robolectric.buildActivity(OasisSdkShareByTwitterActivity.class, share).setup().get();
        // Result code 2 is neither OK nor CANCELED, yet the game must still be told code 4 with
        // the user-cancelled message.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2, null);
        assertEquals("[shareCallback [twitter, 4, , 用户取消操作]]", SocialCalls.calls.toString());
    }
}
