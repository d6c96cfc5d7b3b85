/*
 * Signs in a local account where Twitter Kit signs in through the Twitter app or the web;
 * requestEmail reads that account's email from preferences, not from Twitter's API, and works only
 * after authorize has set this client's context.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's sign-in client: authorize opens OAuthActivity, which signs in the
 * local Twitter account; the activity's result, handed to onActivityResult, becomes a
 * TwitterSession. requestEmail answers the email of that local account.
 */
public class TwitterAuthClient {

    static final int REQUEST_CODE = 140;

    private Context context;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.context = activity.getApplicationContext();
        this.callback = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            pending.success(new Result<TwitterSession>(new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(OAuthActivity.EXTRA_TOKEN),
                            data.getStringExtra(OAuthActivity.EXTRA_SECRET)),
                    data.getLongExtra(OAuthActivity.EXTRA_USER_ID, 0),
                    data.getStringExtra(OAuthActivity.EXTRA_USER_NAME))));
        } else {
            pending.failure(new TwitterException("Authorize failed."));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        SharedPreferences account = context.getSharedPreferences(OAuthActivity.PREFS, Context.MODE_PRIVATE);
        if (session != null && session.getUserId() == account.getLong("user_id", 0)) {
            callback.success(new Result<String>(account.getString("email", "")));
        } else {
            callback.failure(new TwitterException("No email for this session."));
        }
    }
}
