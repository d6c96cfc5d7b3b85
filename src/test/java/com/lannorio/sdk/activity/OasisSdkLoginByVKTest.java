/*
 * Covers two ways the VK login activity ends with RESULT_CANCELED and finishes. In the first the
 * VK service screen reports a cancel error. In the second the login succeeds but the follow-up
 * users.get request does not. Setup logs out first, so each test starts without a saved VK token.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginByVKTest {

    @Before
    public void start() {
        SocialCalls.install();
        // Clears any token saved earlier, so the first case starts signed out and the saved token
        // later in the test is the only one.
        VKSdk.logout();
    }

    @Test
    public void cancelledLoginAndUnreachableVkEndCancelled() throws Exception {
        OasisSdkLoginByVK activity = Robolectric.buildActivity(OasisSdkLoginByVK.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), login.intent.getComponent().getClassName());
        // The error travels by the id that registerObject returns, under "vk_extra_error_id", and
        // not as the object itself.
        VKError error = new VKError(VKError.VK_CANCELED);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("vk_extra_error_id", error.registerObject()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());

        // signed in, but VK's users.get can't be reached from here
        VKAccessToken.tokenFromUrlString("access_token=vk-token&user_id=42&email=p@vk.example").save();
        OasisSdkLoginByVK signedIn = Robolectric.buildActivity(OasisSdkLoginByVK.class).setup().get();
        Intent started = shadowOf(signedIn).getNextStartedActivityForResult().intent;
        shadowOf(signedIn).receiveResult(started, Activity.RESULT_OK, new Intent());
        // The users.get outcome is not ready when receiveResult returns, so the test polls
        // isFinishing before it reads the code.
        LoginSupport.waitFor(signedIn::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signedIn).getResultCode());
    }
}
