/*
 * Runs a Twitter sign-in through the Twitter SDK's OAuthActivity, built from the intent the login
 * activity started, and passes its result code and intent back unchanged. After success the
 * returned extras must match the session held in GameState.twitterSession: the user name, an email
 * that starts with that name and "@", the auth token and its secret. A cancelled sign-in on a
 * fresh activity must end with 2.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannorio.sdk.base.integration.GameState;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginByTwitterTest {

    @Before
    public void start() {
        SocialCalls.install();
    }

    @Test
    public void signInEndsOkWithTheAccountAndCancelWith2() {
        OasisSdkLoginByTwitter activity = Robolectric.buildActivity(OasisSdkLoginByTwitter.class).setup().get();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Built with signIn.intent, so the OAuth activity gets the extras the login screen gave
        // it.
        OAuthActivity twitter = Robolectric.buildActivity(OAuthActivity.class, signIn.intent).setup().get();
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // GameState.twitterSession is read only after the result has been received, so it has to
        // be set by then or these lines throw.
        assertEquals(GameState.twitterSession.getUserName(), data.getStringExtra("name"));
        // Only the part before the domain is fixed, so the email must start with the name and "@".
        assertTrue(data.getStringExtra("email").startsWith(data.getStringExtra("name") + "@"));
        assertEquals(GameState.twitterSession.getAuthToken().token, data.getStringExtra("token"));
        assertEquals(GameState.twitterSession.getAuthToken().secret, data.getStringExtra("secret"));

        OasisSdkLoginByTwitter cancelled = Robolectric.buildActivity(OasisSdkLoginByTwitter.class).setup().get();
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(cancelled).getResultCode());
    }
}
