package com.lannorio.sdk.base.task;

import java.util.Map;

/**
 * The SDK's events: queued in mdata_events, uploaded by report().
 */
public class EventReporter {

    public static void report(String eventName, Map<String, String> params, Map<String, String> extra) {
        report(eventName, params, extra, 16);
    }

    public static void report(String eventName, Map<String, String> params, Map<String, String> extra, int type) {
    }

    public static void report() {
    }
}
