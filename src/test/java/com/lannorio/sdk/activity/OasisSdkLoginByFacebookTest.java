/*
 * Drives the Facebook login activity under Robolectric: setup builds it, captures the activity it
 * started for a result, and each test feeds a reply back through the shadow's receiveResult. A
 * token reply is built by reflection on the Facebook SDK's LoginClient$Result, so it carries the
 * same request object the started intent held. Success must end with RESULT_OK, the token as the
 * current access token and the activity finishing. A cancel must end with 2, and a reply without a
 * login result must end with RESULT_FIRST_USER, that is 1.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginByFacebookTest {

    private OasisSdkLoginByFacebook activity;
    private ShadowActivity.IntentForResult login;

    @Before
    public void start() {
        // Runs before the activity is built, because setup() runs the activity's whole start-up at
        // once.
        SocialCalls.install();
        activity = Robolectric.buildActivity(OasisSdkLoginByFacebook.class).setup().get();
        // Holds the intent and request code of the screen the activity opened; replies go back
        // against this intent so they match that request.
        login = shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Facebook's answer to its login screen: a token result for the request it was started with. */
    private Intent tokenAnswer(AccessToken token) throws Exception {
        Bundle request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable loginRequest = request.getParcelable("request");
        // createTokenResult is not public, so it is looked up by name with the request's runtime
        // class and made accessible; the Result it returns goes under the result key next to the
        // request key it came from.
        Method create = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        create.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, loginRequest, token));
    }

    @Test
    public void loginEndsOkWithTheCurrentToken() throws Exception {
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        // The application id is read from R.string.facebook_app_id; user id "10001" and the two
        // permissions fill the rest, and the trailing arguments are left null.
        AccessToken token = new AccessToken("fb-token", activity.getString(R.string.facebook_app_id), "10001",
                Arrays.asList("public_profile", "email"), null, null, null, null, null);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, tokenAnswer(token));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void cancelEndsWith2AndAnErrorWith1() {
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(activity).getResultCode());

        // A new activity is built because the first one has already finished on the cancel.
        OasisSdkLoginByFacebook second = Robolectric.buildActivity(OasisSdkLoginByFacebook.class).setup().get();
        Intent started = shadowOf(second).getNextStartedActivityForResult().intent;
        // an answer without a login result is Facebook's error
        shadowOf(second).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(second).getResultCode());
    }
}
