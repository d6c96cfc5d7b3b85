package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterSession (the Twitter sign-in service is not part of this
 * project): the signed-in account's id and name.
 */
public class TwitterSession {
    private final long userId;
    private final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
