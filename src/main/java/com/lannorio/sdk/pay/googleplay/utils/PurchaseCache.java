/*
 * Keeps two in-memory tables keyed by SKU, one for SKU details and one for purchases, filled
 * through the package-private put methods and read back by SKU or, for purchases, filtered by item
 * type. Both are plain HashMaps, and a later put with the same SKU replaces the earlier entry.
 */
package com.lannorio.sdk.pay.googleplay.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存SKU详情和购买记录，均以sku为键
 */

public class PurchaseCache {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
    PurchaseCache() {
    }
    /**
     * 从cache获得skuDetails 对象.
     */
    public  SkuDetails getSkuDetails(String sku) {
        return this.skuDetailsMap.get(sku);
    }
    /**
     * 从cache获得purchase对象.
     */
    public  Purchase getPurchase(String sku) {
        return this.purchaseMap.get(sku);
    }
    public  void removePurchase(String sku){
        if(this.purchaseMap.containsKey(sku)){
            this.purchaseMap.remove(sku);
        }

    }
    /**
     * 返回指定类型的已购买sku的List
     */
    List<String> getPurchaseSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase purchase : this.purchaseMap.values()) {
            if (purchase.getItemType().equals(itemType)) {
                result.add(purchase.getSku());
            }
        }
        return result;
    }

    void putSkuDetails(SkuDetails skuDetails) {
        this.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
    }
    void putPurchase(Purchase purchase) {
        this.purchaseMap.put(purchase.getSku(), purchase);
    }
    /**
     * Hands out the live map itself, so changes the caller makes show up in the cache.
     */
    public Map<String, SkuDetails> getSkuDetailsMap() {
        return skuDetailsMap;
    }
}
