/*
 * Checks how the Google sign-in activity turns replies into result codes and extras. Most tests
 * call onActivityResult directly with request code 9001 and an account built from JSON. The
 * connection test swaps a real GoogleApiClient into the activity by reflection and drives
 * onConnectionFailed. Success must return the id token, with the email used as the name when the
 * display name is empty. A missing Play services ends with 3 once its error dialog closes, a
 * cancel ends with 2 and an empty id token ends with 5.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkLoginByGoogleTest {

    @Before
    public void start() {
        SocialCalls.install();
    }

    /** Google's answer to its sign-in screen for an account. */
    private static Intent account(String name, String email, String idToken) throws Exception {
        // The name, email and idToken are spliced into the JSON unescaped, so callers pass values
        // without quotes or backslashes.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(
                "{\"expirationTime\":\"4102444800\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"g1\","
                        + "\"displayName\":\"" + name + "\",\"email\":\"" + email + "\",\"tokenId\":\"" + idToken + "\"}"));
    }

    @Test
    public void signInEndsOkWithNameEmailAndToken() throws Exception {
        OasisSdkLoginByGoogle activity = Robolectric.buildActivity(OasisSdkLoginByGoogle.class).setup().get();
        // 9001 is the request code these tests use for the sign-in screen; the empty display name
        // exercises the fallback checked below.
        activity.onActivityResult(9001, Activity.RESULT_OK, account("", "player@example.com", "id-token"));

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The display name was "", so the name extra holding the email shows the fallback.
        assertEquals("player@example.com", data.getStringExtra("name"));
        assertEquals("player@example.com", data.getStringExtra("email"));
        assertEquals("id-token", data.getStringExtra("token"));
    }

    @Test
    public void missingPlayServicesCancelAndMissingTokenHaveTheirCodes() throws Exception {
        // this machine has no Play services: the error dialog, once closed, ends with 3
        OasisSdkLoginByGoogle missing = Robolectric.buildActivity(OasisSdkLoginByGoogle.class).setup().get();
        // Dismissing the dialog and then idling the main looper lets the dismiss handling run
        // before the result code is read.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(missing).getResultCode());

        OasisSdkLoginByGoogle cancelled = Robolectric.buildActivity(OasisSdkLoginByGoogle.class).setup().get();
        cancelled.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(2, shadowOf(cancelled).getResultCode());

        OasisSdkLoginByGoogle noToken = Robolectric.buildActivity(OasisSdkLoginByGoogle.class).setup().get();
        noToken.onActivityResult(9001, Activity.RESULT_OK, account("Player", "player@example.com", ""));
        // A real name and email with an empty token isolate the token check, so the result is 5
        // and not RESULT_OK.
        assertEquals(5, shadowOf(noToken).getResultCode());
    }

    @Test
    public void resolvedConnectionConnectsAgainToSignIn() {
        OasisSdkLoginByGoogle activity = Robolectric.buildActivity(OasisSdkLoginByGoogle.class).setup().get();
        // as on a device with Play services, whose client needs the player to resolve a problem
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        // The private apiClient field is replaced by reflection, so the test holds the client
        // whose reconnect it checks.
        ReflectionHelpers.setField(activity, "apiClient", client);
        // SIGN_IN_REQUIRED with a PendingIntent is a resolvable failure, so the activity starts
        // that intent sender instead of finishing.
        activity.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));

        // The reply reuses the request code the activity gave the intent sender; the activity must
        // then connect again and stay open.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        assertTrue(client.isConnecting());
        assertFalse(activity.isFinishing());
    }
}
