/*
 * Runs Twitter authorization and, once a session exists, asks for the user's email before
 * returning to the caller. onCreate shows the wait screen and calls TwitterAuthClient.authorize.
 * On success the session goes into GameState.twitterSession and requestEmail is chained: its
 * success returns RESULT_OK with name, email, token and secret extras, and its failure returns
 * RESULT_CANCELED. onActivityResult forwards results to authClient so the authorize callback can
 * fire, and it first records in canceled whether the result was RESULT_CANCELED; the authorize
 * failure branch reads that flag to return 2 instead.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannorio.sdk.base.integration.GameState;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter Log in
 */
public class OasisSdkLoginByTwitter extends OasisSdkBaseActivity {

    private final String TAG = "OasisSdkLoginByTwitter";
    /**
     * Created in onCreate and kept so onActivityResult can forward results to it; null until then.
     */
    TwitterAuthClient authClient = null;
    /**
     * Written by onActivityResult before results are forwarded, so the authorize failure callback
     * can see whether the Twitter screen came back with RESULT_CANCELED.
     */
    boolean canceled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWaitScreen(true);

        authClient = new TwitterAuthClient();
        authClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                final TwitterSession session = result.data;
                // The session is stored in shared GameState as soon as authorization succeeds,
                // even if the email request below then fails.
                GameState.twitterSession = result.data;
                authClient.requestEmail(result.data, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        Intent data = new Intent();
                        // Uses the email text as the name when the session has no user name.
                        data.putExtra("name", TextUtils.isEmpty(session.getUserName()) ? result.data : session
                                .getUserName());
                        data.putExtra("email", result.data);
                        data.putExtra("token", session.getAuthToken().token);
                        data.putExtra("secret", session.getAuthToken().secret);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void failure(TwitterException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
                // Relies on canceled having been set in onActivityResult before authClient
                // delivers this callback; a cancelled screen returns 2 and any other failure
                // returns RESULT_CANCELED.
                if (canceled)
                    setResult(2);
                else
                    setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must run before authClient.onActivityResult, which can invoke the failure callback that
        // reads canceled.
        if (resultCode == RESULT_CANCELED) {
            canceled = true;
        } else {
            canceled = false;
        }
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }
}
