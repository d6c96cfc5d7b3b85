/*
 * Stores each tweet in preferences instead of uploading it through Twitter's API, and broadcasts
 * the result straight from the activity rather than from an upload service.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's in-app tweet composer. It shows the tweet's text; "Tweet" posts it to
 * the local timeline of the signed-in account and broadcasts UPLOAD_SUCCESS with the tweet id
 * (UPLOAD_FAILURE when no account is signed in), and leaving the screen broadcasts
 * TWEET_COMPOSE_CANCEL, as the real composer and its upload service do.
 */
public class ComposerActivity extends Activity {

    static final String EXTRA_USER_ID = "composer_user_id";
    static final String EXTRA_TEXT = "composer_text";
    static final String EXTRA_IMAGE = "composer_image";
    static final String ACTION = "com.twitter.sdk.android.tweetcomposer.";

    EditText textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new EditText(this);
        textView.setText(getIntent().getStringExtra(EXTRA_TEXT));
        layout.addView(textView);
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postTweet();
            }
        });
        layout.addView(tweet);
        setContentView(layout);
    }

    void postTweet() {
        long userId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
        if (userId == 0) {
            sendBroadcast(new Intent(ACTION + "UPLOAD_FAILURE").setPackage(getPackageName())
                    .putExtra("EXTRA_RETRY_INTENT", getIntent()));
        } else {
            SharedPreferences timeline = getSharedPreferences("twitter_local_timeline_" + userId, MODE_PRIVATE);
            long tweetId = timeline.getLong("last_id", 0) + 1;
            timeline.edit().putLong("last_id", tweetId)
                    .putString("tweet_" + tweetId, textView.getText().toString())
                    .putString("image_" + tweetId, getIntent().getStringExtra(EXTRA_IMAGE)).apply();
            sendBroadcast(new Intent(ACTION + "UPLOAD_SUCCESS").setPackage(getPackageName())
                    .putExtra("EXTRA_TWEET_ID", tweetId));
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        sendBroadcast(new Intent(ACTION + "TWEET_COMPOSE_CANCEL").setPackage(getPackageName()));
        finish();
    }

    public static class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder session(TwitterSession session) {
            // Twitter Kit rejects a null session here, while this stub stores id 0, which
            // postTweet answers with UPLOAD_FAILURE.
            intent.putExtra(EXTRA_USER_ID, session == null ? 0 : session.getUserId());
            return this;
        }

        public Builder image(Uri image) {
            intent.putExtra(EXTRA_IMAGE, image.toString());
            return this;
        }

        public Builder text(String text) {
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        public Intent createIntent() {
            return intent;
        }
    }
}
