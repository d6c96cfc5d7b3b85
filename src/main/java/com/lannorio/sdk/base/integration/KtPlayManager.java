/*
 * Wraps the KTPlay community SDK, and each public method does nothing, or shows a fallback page,
 * when SdkUtils reports KTPlay unavailable. startKtPlay starts it with a key and secret from
 * string resources. loginGameUser signs the current user in and then installs an activity-status
 * listener. That listener updates the user's forum flag and forwards to the listener stored by
 * setOnStatusChangedListener. showForum opens the KTPlay UI, logging in first if needed.
 */
package com.lannorio.sdk.base.integration;

import android.app.Activity;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTUser;
import com.lannorio.sdk.OASISKtplayListener;

public class KtPlayManager {
    private static String TAG = "OasisKTPlay";
    /**
     * The activity-status callback reads this field when each event arrives, so it may be set
     * before or after loginGameUser.
     */
    static OASISKtplayListener.OnStatusChangedListener statusChangedListener;

    public static void startKtPlay(Activity context) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        // Notifications stay off from start until showForum runs or loginGameUser succeeds.
        KTPlay.setNotificationEnabled(false);
        try {
            // Resources are looked up by name. An empty key or secret skips the start, and any
            // exception is printed and sent to Crashlytics rather than rethrown.
            String key = context.getResources().getString(SdkUtil.getResourceId("string", "ktplay_app_key"));
            String secret = context.getResources().getString(SdkUtil.getResourceId("string", "ktplay_app_secret"));
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secret) ) {
                return;
            }
            KTPlay.startWithAppKey(context, key, secret);
        }catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(new Exception("SDK上报：OasisKTPlay.startWithAppKey; 4.15.3", e));
        }

    }

    public static void onResume(Activity activity) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        KTPlay.onResume(activity);
    }

    public static void onPause(Activity activity) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        KTPlay.onPause(activity);
    }

    /**
     * Falls back to the forum page when KTPlay is unavailable or the SDK is not ready. Otherwise
     * it enables notifications and shows KTPlay directly if already logged in. If not, it logs in
     * first and shows KTPlay on success or the fallback page on failure.
     */
    public static void showForum(final Activity activity) {
        if (!SdkUtils.isKtPlayAvailable()) {
            SdkUtil.showPage(activity, "oasisgames_sdk_forum_2");
            return;
        }
        if (!SdkUtil.isSdkReady()) {
            SdkUtil.showPage(activity, "oasisgames_sdk_forum_2");
            return;
        }
        KTPlay.setNotificationEnabled(true);
        if (KTAccountManager.isLoggedIn()) {
            KTPlay.show();
        } else {
            // The KTPlay user id joins game code and uid: gameCode "abc" with uid "123" gives
            // "abc_123". GameState.currentUser must be non-null here.
            KTAccountManager.loginWithGameUser(GlobalConfig.getInstance().gameCode + "_" + GameState.currentUser.uid, new KTAccountManager.KTGameUserLoginListener() {

                @Override
                public void onLoginResult(boolean success, String errorMessage, KTUser user, KTError error) {
                    if (success) {
                        SdkUtil.logDebug(TAG, "Ktplay 登录成功：" + "gameUserId=" + user.gameUserId);
                        KTPlay.show();
                    } else {
                        SdkUtil.logDebug(TAG, "Ktplay 登录失败");
                        SdkUtil.showPage(activity, "oasisgames_sdk_forum_2");
                    }
                }
            });
        }
    }

    /**
     * Unlike showForum there is no SDK-ready check, so callers must have a current user set before
     * calling.
     */
    public static void loginGameUser() {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        KTAccountManager.loginWithGameUser(GlobalConfig.getInstance().gameCode + "_" + GameState.currentUser.uid, new KTAccountManager.KTGameUserLoginListener() {

            @Override
            public void onLoginResult(boolean success, String errorMessage, KTUser user, KTError error) {
                if (success) {
                    SdkUtil.logDebug(TAG, "Ktplay 登录成功：" + "gameUserId=" + user.gameUserId);
                    // The status listener and notifications are only set up after a successful
                    // login.
                    KTPlay.setOnActivityStatusChangedListener(new KTPlay.OnActivityStatusChangedListener() {
                        @Override
                        public void onActivityChanged(boolean onActivity) {
                            // The current user may have been cleared by GameState.clear() before
                            // KTPlay reports a change.
                            if (GameState.currentUser != null) {
                                GameState.currentUser.setBbsIsNewInfo(onActivity);
                            }
                            if (statusChangedListener != null) {
                                statusChangedListener.onStatusChangedListener(onActivity);
                            }
                        }
                    });
                    KTPlay.setNotificationEnabled(true);
                } else {
                    SdkUtil.logDebug(TAG, "Ktplay 登录失败");
                }
            }
        });
    }

    public static void logout() {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        KTAccountManager.logout();
    }

    public static void setLanguage(String lang, String country) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        // "tw" in any case becomes "zh-TW", and other codes pass through unchanged. lang must not
        // be null.
        if (lang.equalsIgnoreCase("tw")) {
            lang = "zh-TW";
        }
        KTPlay.setLanguage(lang, country);
    }

    public static void setOnSoundStartListener(final OASISKtplayListener.OnSoundStartListener listener) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        // The wrapped listener is called without a null check, so it must be non-null.
        KTPlay.setOnSoundStartListener(new KTPlay.OnSoundStartListener() {
            @Override
            public void onSoundStart() {
                listener.onSoundStart();
            }
        });
    }

    public static void setOnSoundStopListener(final OASISKtplayListener.OnSoundStopListener listener) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        KTPlay.setOnSoundStopListener(new KTPlay.OnSoundStopListener() {
            @Override
            public void onSoundStop() {
                listener.onSoundStop();
            }
        });
    }

    public static void setOnStatusChangedListener(OASISKtplayListener.OnStatusChangedListener listener) {
        if (!SdkUtils.isKtPlayAvailable()) {
            return;
        }
        // When KTPlay is unavailable the new listener is ignored and any earlier one is kept.
        statusChangedListener = listener;
    }
}
