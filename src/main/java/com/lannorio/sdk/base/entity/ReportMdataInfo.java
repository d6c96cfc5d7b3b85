package com.lannorio.sdk.base.entity;

import com.lannorio.sdk.base.task.EventReporter;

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
        EventReporter.insert(eventName, type, content, createTime);
    }
}
