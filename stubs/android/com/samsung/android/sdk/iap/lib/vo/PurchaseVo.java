package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Samsung IAP 5's PurchaseVo: a purchase kept as its JSON form, so a store can save
 * it and build it again.
 */
public class PurchaseVo {
    private final String jsonString;
    private final String purchaseId;
    private final String itemId;
    private final String passThroughParam;

    public PurchaseVo(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        this.jsonString = jsonString;
        this.purchaseId = json.optString("purchaseId");
        this.itemId = json.optString("itemId");
        this.passThroughParam = json.optString("passThroughParam");
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }
}
