package com.lannorio.sdk.base.entity;

/** Base of the records the SDK keeps for reporting. */
public class ReportInfo {
    /** Epoch milliseconds. */
    public long createTime;
}
