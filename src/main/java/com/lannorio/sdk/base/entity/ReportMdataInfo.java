package com.lannorio.sdk.base.entity;

import android.content.ContentValues;

import com.lannorio.sdk.base.integration.SdkGlobals;

/**
 * An mdata record already in the upload format. Constructing it with arguments writes a type 1
 * row into mdata_events; the no-argument constructor writes nothing.
 */
public class ReportMdataInfo extends ReportInfo {
    public int type;
    public String eventName;
    public String content;

    public ReportMdataInfo() {
    }

    public ReportMdataInfo(String eventName, long createTime, String content) {
        this.type = 1;
        this.eventName = eventName;
        this.createTime = createTime;
        this.content = content;
        ContentValues values = new ContentValues();
        values.put("eventname", eventName);
        values.put("eventtype", type);
        values.put("eventcontent", content);
        values.put("createtime", createTime);
        SdkGlobals.getDbHelper().insert("mdata_events", values);
    }
}
