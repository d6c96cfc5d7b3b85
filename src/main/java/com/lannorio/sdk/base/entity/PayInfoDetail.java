package com.lannorio.sdk.base.entity;

import java.io.Serializable;

/**
 * One price of one product under one pay way, as the pay info call returns it. orderId is set
 * once the order is placed.
 */
public class PayInfoDetail implements Serializable {
    public String id;
    public String pay_way;
    public String price_product_id;
    public String package_type;
    public String price_discount;
    public String game_coins;
    public String game_coins_show;
    public String amount;
    public String amount_show;
    public String currency;
    public String currency_show;
    public String fb_description;
    public String fb_plural_title;
    public String ex_channel_url;
    public String ex_coins_url;
    public String ex_coins_rewards_url;
    public String ex_prop_url;
    public String best;
    public int paywaySort;
    public String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
