/*
 * Records an SDK log event. The two-argument constructor sets type 3, the current time and the
 * given name and content, writes them as a row in the mdata_events table and logs the insert.
 */
package com.lannorio.sdk.base.entity;

import android.content.ContentValues;

import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.integration.SdkUtil;

public class ReportSdkLogInfo extends ReportMdataInfo {
    private final String TAG = ReportSdkLogInfo.class.getSimpleName();

    /**
     * Builds an empty event and writes nothing to the database.
     */
    public ReportSdkLogInfo() {

    }

    public ReportSdkLogInfo(String eventName, String content) {
        this.type = 3;
        this.eventName = eventName;
        this.createTime = System.currentTimeMillis();
        this.content = content;
        saveToDatabase();
        SdkUtil.logInfo(TAG, this.eventName + "插入完成 内容 = " + this.content);
    }

    /**
     * Column names must match the mdata_events table; the logged id is whatever the helper's
     * insert returns.
     */
    private void saveToDatabase() {
        ContentValues values = new ContentValues();
        values.put("eventname", this.eventName);
        values.put("eventtype", this.type);
        values.put("eventcontent", this.content);
        values.put("createtime", this.createTime);
        long id = SdkGlobals.getDbHelper().insert("mdata_events", values);
        SdkUtil.logInfo(TAG, this.eventName + "插入完成 id = " + id);
    }
}
