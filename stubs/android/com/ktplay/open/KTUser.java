package com.ktplay.open;

/**
 * Stand-in for the KTPlay SDK's KTUser (a community service, not part of this project): the
 * logged-in game user.
 */
public class KTUser {
    public String gameUserId;
}
