package com.ktplay.open;

/**
 * Stand-in for the KTPlay SDK's KTAccountManager (a community service, not part of this project):
 * a game user logs in locally once KTPlay is started, and the listener gets the result at once.
 */
public class KTAccountManager {
    public static KTUser currentUser;

    public interface KTGameUserLoginListener {
        void onLoginResult(boolean success, String errorMessage, KTUser user, KTError error);
    }

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
        String error = null;
        if (!KTPlay.isStarted()) {
            error = "KTPlay is not started";
        } else if (gameUserId == null || gameUserId.isEmpty()) {
            error = "no game user id";
        }
        if (error != null) {
            listener.onLoginResult(false, error, null, new KTError());
            return;
        }
        KTUser user = new KTUser();
        user.gameUserId = gameUserId;
        currentUser = user;
        listener.onLoginResult(true, null, user, null);
    }

    public static void logout() {
        currentUser = null;
    }
}
