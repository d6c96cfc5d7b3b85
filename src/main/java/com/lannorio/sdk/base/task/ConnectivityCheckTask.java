/*
 * Each run checks connectivity if SdkUtil says it has not yet been checked, then calls
 * EventReporter.report.
 */
package com.lannorio.sdk.base.task;

import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.TimerTask;

public class ConnectivityCheckTask extends TimerTask {
    final String TAG = ConnectivityCheckTask.class.getSimpleName();

    @Override
    public void run() {

        // Catching here keeps a failed check from skipping the event report.
        try {
            if (!SdkUtil.isConnectivityChecked()) {
                SdkUtil.checkConnectivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventReporter.report();
    }
}
