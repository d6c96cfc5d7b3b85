/*
 * Keeps a single daemon Timer that first runs ConnectivityCheckTask one minute after init and then
 * every minute.
 */
package com.lannorio.sdk.base.analytics;

import android.app.Application;

import com.lannorio.sdk.base.task.ConnectivityCheckTask;

import java.util.Timer;

/** Uploads the queued events once a minute (ConnectivityCheckTask). */
public class Analytics {
    private static final long PERIOD = 60 * 1000L;

    public static Timer timer;

    public static void init(Application application) {
        // Calling init again cancels the old timer, so repeated calls never leave two schedules
        // running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("oasis-events", true);
        timer.schedule(new ConnectivityCheckTask(), PERIOD, PERIOD);
    }
}
