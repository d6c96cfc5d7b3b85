package com.lannorio.sdk.base.entity;

/**
 * One order of the pay history. placed_time is in seconds.
 */
public class PayHistoryInfoDetail {
    public String third_orderid;
    public String oas_orderid;
    public String currency;
    public String amount;
    public String sendcoins_flag;
    public String pay_way_display;
    public String rewards;
    public String game_coins;
    public String placed_time;
}
