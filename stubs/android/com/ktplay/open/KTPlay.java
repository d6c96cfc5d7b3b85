package com.ktplay.open;

import android.app.Activity;

/**
 * Stand-in for the KTPlay SDK's KTPlay (a community service, not part of this project): it keeps
 * its state here (started with which app key, shown) instead of opening the service's community
 * window (showing it prints so). Showing it counts the community news as seen.
 */
public class KTPlay {
    public static String appKey;
    public static boolean shown;
    static OnActivityStatusChangedListener activityStatusChangedListener;

    public interface OnActivityStatusChangedListener {
        void onActivityChanged(boolean hasNewActivity);
    }

    public interface OnSoundStartListener {
        void onSoundStart();
    }

    public interface OnSoundStopListener {
        void onSoundStop();
    }

    public static void startWithAppKey(Activity activity, String key, String secret) {
        appKey = key;
    }

    static boolean isStarted() {
        return appKey != null;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setNotificationEnabled(boolean enabled) {
    }

    public static void setLanguage(String lang, String country) {
    }

    /** Opens the community, which the service only does once it is started. */
    public static void show() {
        if (!isStarted()) {
            return;
        }
        shown = true;
        System.out.println("KTPlay shows the community");
        if (activityStatusChangedListener != null) {
            activityStatusChangedListener.onActivityChanged(false);
        }
    }

    public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
        activityStatusChangedListener = listener;
    }

    public static void setOnSoundStartListener(OnSoundStartListener listener) {
    }

    public static void setOnSoundStopListener(OnSoundStopListener listener) {
    }
}
