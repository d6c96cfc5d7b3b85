package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession (the Twitter sign-in service is not part of this
 * project): the signed-in account's id and name, and the token it was signed in with.
 */
public class TwitterSession {
    private final TwitterAuthToken authToken;
    private final long userId;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        this.authToken = authToken;
        this.userId = userId;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
