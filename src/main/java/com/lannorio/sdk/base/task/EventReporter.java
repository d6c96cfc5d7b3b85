package com.lannorio.sdk.base.task;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.db.DatabaseManager;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The SDK's events: each is queued as an mdata_events row, and report() sends the queue to the
 * game server, removing the rows the server took.
 */
public class EventReporter {
    private static final String TAG = "EventReporter";
    private static final String TABLE = "mdata_events";
    /** Rows sent at most per upload. */
    private static final String BATCH = "100";

    public static void report(String eventName, Map<String, String> params, Map<String, String> extra) {
        report(eventName, params, extra, 16);
    }

    /** Queues an event; type is the report type kept in eventtype. Before the SDK starts it is only logged. */
    public static void report(String eventName, Map<String, String> params, Map<String, String> extra, int type) {
        if (SdkGlobals.getContext() == null) {
            SdkUtil.logWarning(TAG, "SDK not started, event dropped: " + eventName);
            return;
        }
        try {
            JSONObject content = new JSONObject();
            content.put("params", params == null ? new JSONObject() : new JSONObject(params));
            if (extra != null) {
                content.put("extra", new JSONObject(extra));
            }
            insert(eventName, type, content.toString(), System.currentTimeMillis());
        } catch (Exception e) {
            SdkUtil.logError(TAG, "event not saved: " + eventName + " " + e);
        }
    }

    /** Writes one mdata_events row. */
    public static void insert(String eventName, int type, String content, long createTime) {
        ContentValues values = new ContentValues();
        values.put("eventname", eventName);
        values.put("eventtype", type);
        values.put("eventcontent", content);
        values.put("createtime", createTime);
        SdkGlobals.getDbHelper().insert(TABLE, values);
    }

    /**
     * Sends the oldest queued events as a JSON array of {event, type, time, content}; the rows
     * are deleted once the server took them and kept for the next try otherwise.
     */
    public static synchronized void report() {
        if (SdkGlobals.getContext() == null) {
            return;
        }
        final DatabaseManager db = SdkGlobals.getDbHelper();
        JSONArray events = new JSONArray();
        long lastId = -1;
        Cursor cursor = null;
        try {
            cursor = db.queryOrdered(TABLE, new String[]{"eventid", "eventname", "eventtype", "createtime", "eventcontent"},
                    "eventid", BATCH);
            // queryOrdered has already moved to the first row.
            if (cursor != null && cursor.getCount() > 0) {
                do {
                    JSONObject event = new JSONObject();
                    event.put("event", cursor.getString(1));
                    event.put("type", cursor.getInt(2));
                    event.put("time", cursor.getLong(3));
                    event.put("content", cursor.getString(4));
                    events.put(event);
                    lastId = cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SdkUtil.logError(TAG, "events not read: " + e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (events.length() == 0) {
            return;
        }
        final String sentUpTo = String.valueOf(lastId);
        ApiClient.getInstance().reportEvents(events.toString(), new RequestCallback() {
            @Override
            public void success(Object result, String msg, String extra) {
                db.delete(TABLE, "eventid <= ?", new String[]{sentUpTo});
            }

            @Override
            public void fail(String code, String msg) {
                SdkUtil.logWarning(TAG, "events not taken: " + code + " " + msg);
            }

            @Override
            public void exception(Exception e) {
                SdkUtil.logWarning(TAG, "events not sent: " + e);
            }
        });
    }
}
