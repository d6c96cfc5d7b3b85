/*
 * Tracks how long a named scene lasts using rows in the local scenes table. Building an instance
 * with ISSTART either restarts the clock on the newest open row for that name or inserts a new
 * open row. Building one with any other flag closes the newest open row, reports its duration in
 * whole seconds as an sdk_scene event and marks the row reported. The three-argument constructor
 * does all of this at once, so a start and a later end for the same scene are two separate
 * instances.
 */
package com.lannorio.sdk.base.entity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.lannorio.sdk.base.db.DatabaseManager;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.HashMap;
import java.util.Map;

public class SceneInfo extends ReportInfo {
    private Activity activity;

    /**
     * Value of the startflag column after an end call has written the row's duration.
     */
    public static final int ISEND = 0;

    /**
     * Value of the startflag column while a row is open and waiting for its end call.
     */
    public static final int ISSTART = 1;

    /**
     * Runs no database work and leaves createTime unset.
     */
    public SceneInfo(){}

    public SceneInfo(Activity tempActivity, String sceneName, int startFlag) {
        activity = tempActivity;
        // Stamped before dealScene runs, because this value becomes either the row's start time or
        // the end time for the duration.
        createTime = System.currentTimeMillis();
        dealScene(sceneName, startFlag);
        SdkUtil.logDebug("SceneInfo", sceneName + createTime);
    }

    // 开始时刷新或新建场景记录，结束时计算时长并上报
    private void dealScene(String sceneName, int startFlag) {

        ContentValues values = new ContentValues();

        Cursor cursor = null;
        try {
            final DatabaseManager dbHelper = SdkGlobals.getDbHelper();
            // Rows for this name come newest first, so moveToFirst below looks only at the latest
            // row; older rows are never read or changed.
            cursor = dbHelper.queryFull("scenes", new String[]{"sceneid", "startflag", "createtime", "reporttype"}, "scenename=?",
                    new String[]{sceneName}, null, null, "createtime desc ", null);
            // Any other startFlag, not just ISEND, takes the end branch.
            if (startFlag == ISSTART) {
                SdkUtil.logDebug("SceneInfo", "isStart" + sceneName + createTime);
                if (cursor != null && cursor.moveToFirst()) {
                    int isStartFlag = cursor.getInt(cursor.getColumnIndex("startflag"));
                    String sceneId = "" + cursor.getInt(cursor.getColumnIndex("sceneid"));
                    // A still-open latest row means a second start arrived before any end, so its
                    // start time moves to now instead of adding a second open row.
                    if (isStartFlag == ISSTART) {
                        values.put("createtime", createTime);
                        dbHelper.updateWithArgs("scenes", values,
                                "scenename = ? and sceneid = ?", new String[]{sceneName, sceneId});
                    } else {
                        SdkUtil.logDebug("SceneInfo", "save1" + sceneName + createTime);
                        // The latest row is already closed, so a new open row is inserted with
                        // this instance's time.
                        saveScene(sceneName, startFlag);
                    }
                } else {
                    SdkUtil.logDebug("SceneInfo", "save2" + sceneName + createTime);
                    // No row exists yet for this name.
                    saveScene(sceneName, startFlag);
                }
            } else {
                SdkUtil.logDebug("SceneInfo", "isEnd" + sceneName + createTime);
                if (cursor != null && cursor.moveToFirst()) {
                    int isStartFlag = cursor.getInt(cursor.getColumnIndex("startflag"));
                    // The start time is read from the row; the end time is this.createTime.
                    long startTime = cursor.getLong(cursor.getColumnIndex("createtime"));
                    String isStart = isStartFlag == ISSTART ? "开始" : "结束";
                    SdkUtil.logDebug("SceneInfo", "isEnd2" + isStart + "  " + sceneName + this.createTime);
                    // Only an open row is closed; if the latest row is already closed, or none
                    // exists, the end call changes nothing and reports nothing.
                    if (isStartFlag == ISSTART) {
                        String sceneId = "" + cursor.getInt(cursor.getColumnIndex("sceneid"));
                        int reportType = cursor.getInt(cursor.getColumnIndex("reporttype"));
                        // Whole seconds, truncated by integer division: a start at 1000 ms and an
                        // end at 6500 ms give 5.
                        long duration = (this.createTime - startTime) / 1000;
                        // The event is sent before the row update, using the report type saved in
                        // the row.
                        trackScene(sceneName, reportType, duration);
                        values.put("duration", duration);
                        values.put("startflag", ISEND);
                        values.put("reportflag", 1);
                        dbHelper.updateWithArgs("scenes", values,
                                "scenename = ? and sceneid = ?", new String[]{sceneName, sceneId});
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            SdkUtil.logDebug("SceneInfo", "exception" + sceneName + this.createTime);
            // A failed query, report or update stops dealScene here and is sent to Crashlytics
            // wrapped with the method name; the constructor still returns.
            Crashlytics.logException(new Exception("SceneInfo.dealScene()", e));
        } finally {
            // Reached on every path, including after a caught exception.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sends the scene name as scene_id and the duration as a decimal string, e.g. "5", through
     * SdkUtil.logEvent with the given report type.
     */
    private void trackScene(String sceneName, int reportType, long duration) {
        SdkUtil.logDebug("SceneInfo", "trackScene" + reportType + "  " + sceneName + createTime);

        Map<String, String> params = new HashMap<String, String>();
        params.put("scene_id", sceneName);
        params.put("duration", "" + duration);
        SdkUtil.logEvent("sdk_scene", params, null, reportType);
    }

    /**
     * Inserts a row with the given flag; duration stays -1 until an end call overwrites it, and
     * the report type 16 written here is what a later end call reads back for trackScene.
     */
    private void saveScene(String sceneName, int startFlag) {
        ContentValues values = new ContentValues();
        values.put("scenename", sceneName);
        values.put("duration", -1);
        values.put("reporttype", 16);
        values.put("createtime", createTime);
        values.put("startflag", startFlag);
        values.put("reportflag", 0);
        SdkGlobals.getDbHelper().insert("scenes", values);
        SdkUtil.logDebug("SceneInfo", "saveScene" + sceneName + createTime);
    }

}
