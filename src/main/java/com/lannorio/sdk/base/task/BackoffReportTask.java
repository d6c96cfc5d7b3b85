/*
 * Pings a list of hosts on a timer whose gap grows after each run. schedule reads the control
 * JSON, cancels any running timer, and starts a task at once with a one-minute period. Each run
 * then writes a longer period into the task by reflection and pings every host it holds. The
 * static timer is shared across calls and is only replaced inside the synchronized schedule.
 */
package com.lannorio.sdk.base.task;

import com.lannorio.sdk.base.entity.PingHostsInfos;
import com.lannorio.sdk.base.integration.SdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class BackoffReportTask extends TimerTask {

    private static final String TAG = "BackoffReportTask";
    private String[] urls;
    private int count;
    /**
     * Starts at 2, so the first run writes 4^2 = 16 minutes (960000 ms), the next run 64 minutes,
     * then 256.
     */
    int retryExponent = 2;
    static Timer timer;

    public BackoffReportTask(String[] urls, int count) {
        this.urls = urls;
        this.count = count;
    }

    public void reportUrls() {
        // Each run stretches the timer's repeat period to 4^n minutes
        setFieldValue(TimerTask.class, this, "period", (long) (Math.pow(4, retryExponent) * 60 * 1000));
        if (urls != null && urls.length != 0) {
            for (String url : urls) {
                SdkUtils.pingHost(url, count);
            }
        }
        // Incremented after pinging, so the next run uses the next power of four.
        retryExponent++;
    }

    /**
     * Returns false on any exception, so the task keeps the period it had before.
     */
    static boolean setFieldValue(Class<?> clazz, Object obj, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(obj, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void run() {
        reportUrls();
    }

    /**
     * Starts pinging the hosts that a login's control data names when its ping_control is 1: at
     * once, then with the lengthening period. A later login starts over.
     */
    public static synchronized void schedule(JSONObject control) {
        PingHostsInfos info = new PingHostsInfos();
        info.ping_control = control.optInt("ping_control");
        info.ping_count = control.optInt("ping_count");
        JSONArray hosts = control.optJSONArray("ping_domain_list");
        // Returning here leaves any earlier timer running. optInt yields 0 when a key is missing,
        // which also stops here.
        if (info.ping_control != 1 || hosts == null) {
            return;
        }
        info.ping_domain_list = new String[hosts.length()];
        for (int i = 0; i < hosts.length(); i++) {
            info.ping_domain_list[i] = hosts.optString(i);
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("oasis-ping", true);
        timer.schedule(new BackoffReportTask(info.ping_domain_list, info.ping_count), 0, 60 * 1000);
    }

}
