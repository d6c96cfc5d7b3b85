package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the LINE SDK's login screen. It signs in the local LINE account of this device
 * (created on first use and kept in preferences), hands back its access token for the channel,
 * one per account (its user id, as the LINE service knows it), and answers RESULT_OK.
 */
public class LineAuthenticationActivity extends Activity {

    static final String EXTRA_CHANNEL_ID = "line_channel_id";
    static final String EXTRA_USER_ID = "line_user_id";
    static final String EXTRA_DISPLAY_NAME = "line_display_name";
    static final String EXTRA_ACCESS_TOKEN = "line_access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences account = getSharedPreferences("line_local_account", MODE_PRIVATE);
        String userId = account.getString("user_id", null);
        if (userId == null) {
            userId = "U" + UUID.randomUUID().toString().replace("-", "");
            account.edit().putString("user_id", userId)
                    .putString("display_name", "LINE " + userId.substring(1, 7)).apply();
        }
        Intent result = new Intent()
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_DISPLAY_NAME, account.getString("display_name", ""))
                .putExtra(EXTRA_ACCESS_TOKEN, getIntent().getStringExtra(EXTRA_CHANNEL_ID) + "." + userId);
        setResult(RESULT_OK, result);
        finish();
    }
}
