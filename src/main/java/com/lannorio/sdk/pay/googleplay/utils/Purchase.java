/*
 * Holds a store purchase's item type with the product id and purchase token read from its JSON.
 */
package com.lannorio.sdk.pay.googleplay.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔Google Play购买记录，由商店返回的购买数据构成
 */
public class Purchase {
    String itemType;
    String sku;
    String token;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // optString yields an empty string for a missing key, so sku and token are never null.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
