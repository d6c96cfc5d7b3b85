package com.lannorio.sdk.base.entity;

import java.util.List;

/**
 * One page of the pay history: its page number and its orders.
 */
public class PayHistoryList {
    public int page;
    public List<PayHistoryInfoDetail> msg;
}
