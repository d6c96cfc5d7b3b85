package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for Twitter Kit's sign-in screen. It signs in the local Twitter account of this device
 * (created on first use and kept in preferences), issues a new token and secret and answers
 * RESULT_OK.
 */
public class OAuthActivity extends Activity {

    static final String PREFS = "twitter_local_account";
    static final String EXTRA_USER_ID = "twitter_user_id";
    static final String EXTRA_USER_NAME = "twitter_user_name";
    static final String EXTRA_TOKEN = "twitter_token";
    static final String EXTRA_SECRET = "twitter_secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences account = getSharedPreferences(PREFS, MODE_PRIVATE);
        long userId = account.getLong("user_id", 0);
        if (userId == 0) {
            userId = 1 + new Random().nextInt(Integer.MAX_VALUE);
            account.edit().putLong("user_id", userId)
                    .putString("user_name", "user" + userId)
                    .putString("email", "user" + userId + "@twitter.local").apply();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_USER_NAME, account.getString("user_name", ""))
                .putExtra(EXTRA_TOKEN, userId + "-" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_SECRET, UUID.randomUUID().toString().replace("-", "")));
        finish();
    }
}
