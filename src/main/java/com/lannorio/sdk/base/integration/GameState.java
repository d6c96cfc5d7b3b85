/*
 * Holds the SDK's process-wide state in public static fields: platform and payment callbacks, the
 * current, pending and backup users, payment options per key, user preferences, the menu, session
 * flags and sync times. Other classes read and write these fields directly. Apart from the init
 * flag, nothing here guards them against concurrent access. clear() puts the per-user part back to
 * its start values.
 */
package com.lannorio.sdk.base.integration;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OASISPlatformInterfaceForPayment;
import com.lannorio.sdk.base.entity.ControlInfo;
import com.lannorio.sdk.base.entity.PayInfoList;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.sdk.base.analytics.Analytics;
import com.lannorio.sdk.base.db.PurchaseStore;
import com.lannorio.sdk.base.view.OGMenu;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GameState {
    /**
     * Portrait until something assigns another orientation.
     */
    public static int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static String channelCode = "";
    public static OASISPlatformInterface platformInterface;
    public static OASISPlatformInterfaceForPayment paymentInterface;

    public static OGMenu gameMenu;

    public static UserInfo currentUser;
    public static UserInfo pendingUser;
    public static UserInfo backupUser;
    //保存用户数据
    public static SharedPreferences userPrefs;
    public static SharedPreferences.Editor userPrefsEditor;

    public static Map<String, PayInfoList> payInfoMap;

    /**
     * An AtomicBoolean lets an init check and its setting happen as one atomic step across
     * threads.
     */
    public static AtomicBoolean initFlag = new AtomicBoolean(false);
    public static String environment = "online";

    public static ControlInfo controlInfo = new ControlInfo();

    public static boolean enabled = true;
    public static String sessionToken = "";
    public static Map<String, String> extraParams = new HashMap<String, String>();
    public static boolean sessionActive = false;
    /**
     * Package-private timestamps that clear() resets to 0 along with the ping time below.
     */
    static long lastSyncTime = 0L;
    static long lastPingTime = 0L;

    public static TwitterSession twitterSession = null;

    /**
     * Resets per-user state in a fixed order. First it reports queued events and empties the
     * user's nested lists. Then it drops the three users, replaces controlInfo with a new object,
     * and empties and drops the payment map and menu. It also cancels the Analytics and
     * PurchaseStore timers, deletes the log file, zeroes both times and blanks the stored user
     * info. Fields it touches are null-checked first.
     */
    public static void clear() {
        // the queued events go up as the user they belong to
        EventReporter.report();
        if (currentUser != null) {
            currentUser.serverID = "";
        }
        if (currentUser != null) {
            if (currentUser.connectedInfoList != null) {
                currentUser.connectedInfoList.clear();
                currentUser.connectedInfoList = null;
            }
            if (currentUser.recentUserList != null) {
                if (currentUser.recentUserList.recentUser != null) {
                    currentUser.recentUserList.recentUser.clear();
                    currentUser.recentUserList.recentUser = null;
                    currentUser.recentUserList = null;
                }
            }
        }
        currentUser = null;
        backupUser = null;
        pendingUser = null;
        controlInfo = new ControlInfo();
        if (payInfoMap != null) {
            // An exception while emptying the per-entry payWaysMap is only printed, so payInfoMap
            // is still cleared and set to null afterwards.
            try {
                Iterator<Map.Entry<String, PayInfoList>> iterator = payInfoMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PayInfoList> next =  iterator.next();
                    if (next.getValue() != null && next.getValue().payWaysMap != null) {
                        next.getValue().payWaysMap.clear();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            payInfoMap.clear();
            payInfoMap = null;
        }
        if (gameMenu != null) {
            gameMenu.clear();
            gameMenu = null;
        }

        if (Analytics.timer != null) {
            Analytics.timer.cancel();
        }
        if (PurchaseStore.timer != null) {
            PurchaseStore.timer.cancel();
        }
        sessionActive = false;
        LogFileCleaner.deleteLogFile();
        lastSyncTime = 0L;
        lastPingTime = 0L;
        // The stored "currentuserinfos" value is blanked only when both the preferences and their
        // editor exist.
        if (GameState.userPrefs != null && GameState.userPrefsEditor != null) {
            SdkUtil.putValue("currentuserinfos", "");
        }
    }
}
