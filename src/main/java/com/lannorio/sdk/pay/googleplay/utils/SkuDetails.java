/*
 * Holds a product id, settable only from within this package.
 */
package com.lannorio.sdk.pay.googleplay.utils;

/**
 * Google Play商品详情
 */
public class SkuDetails {
    String sku;

    public String getSku() {
        return sku;
    }
}
