/*
 * Runs a LINE login end to end in Robolectric: the intent the login activity started is used to
 * build the LINE SDK's own LineAuthenticationActivity, and that activity's result code and intent
 * are handed back unchanged. The test checks the forwarded extras, which are a user id, a display
 * name and an access token prefixed by the channel id resource and a dot. It also checks that a
 * cancel on a fresh activity ends with 2.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineAuthenticationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginByLineTest {

    @Before
    public void start() {
        SocialCalls.install();
    }

    @Test
    public void loginEndsOkWithProfileAndTokenAndCancelWith2() {
        OasisSdkLoginByLine activity = Robolectric.buildActivity(OasisSdkLoginByLine.class).setup().get();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The LINE activity is built from the exact intent the login screen started, so it runs
        // with the extras that screen put on it.
        LineAuthenticationActivity line = Robolectric.buildActivity(LineAuthenticationActivity.class, login).setup().get();
        shadowOf(activity).receiveResult(login, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only prefixes are checked; the rest of each value comes from the LINE activity's answer.
        assertTrue(data.getStringExtra("user_id").startsWith("U"));
        assertTrue(data.getStringExtra("display_name").startsWith("LINE "));
        // The token must begin with the R.string.line_app_channelId value followed by a dot.
        assertTrue(data.getStringExtra("accessToken").startsWith(activity.getString(R.string.line_app_channelId) + "."));

        // A second activity is built because the first has already finished with RESULT_OK.
        OasisSdkLoginByLine cancelled = Robolectric.buildActivity(OasisSdkLoginByLine.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(cancelled).getResultCode());
    }
}
