/*
 * Holds a placed order's id and statistics amount, both defaulting to empty strings.
 */
package com.lannorio.sdk.base.entity;

import java.io.Serializable;

public class PlacedOrderInfo implements Serializable {
    public String oas_order_id = "";
    public String statistics_amount = "";
}
