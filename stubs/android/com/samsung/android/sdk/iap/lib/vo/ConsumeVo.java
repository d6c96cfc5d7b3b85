package com.samsung.android.sdk.iap.lib.vo;

/**
 * Stand-in for Samsung IAP 5's ConsumeVo, one consumed purchase.
 */
public class ConsumeVo {
    private String purchaseId;

    public String getPurchaseId() {
        return purchaseId;
    }
}
