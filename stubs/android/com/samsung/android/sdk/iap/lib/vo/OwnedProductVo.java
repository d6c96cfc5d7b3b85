package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in for Samsung IAP 5's OwnedProductVo, one item the player owns.
 */
public class OwnedProductVo {
    private String itemId;
    private String purchaseId;
    private String passThroughParam;
    private Boolean isConsumable;

    public String getItemId() {
        return itemId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }

    public Boolean getIsConsumable() {
        return isConsumable;
    }
}
