package com.lannorio.sdk.base.entity;

/** Names of the revenue events sent with SdkUtil.trackRevenue. */
public class ReportAdjustInfo extends ReportInfo {
    public static final String EVENTNAME_REVENUE = "sdk_revenue";
}
