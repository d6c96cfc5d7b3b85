/*
 * Mutable value holder for one store product: an id, a price kept as text, a channel, a product
 * type, a description, a currency code, a long amount and a consumable flag, each with a getter
 * and setter. Nothing here checks or links the fields, so the text price and the numeric amount
 * are set separately and can disagree. toString gives one "name:value" line per field for logging,
 * and leaves out the amount.
 */
package com.lannorio.sdk.vo;

public class ProductInfo {

    /**
     * Fixed channel strings that callers can compare with the channel field; this class never
     * checks channel against them.
     */
    public static final String CHANNEL_TYPE_GOOGLE = "google";
    public static final String CHANNEL_TYPE_SANDBOX = "sandbox";
    public static final String CHANNEL_TYPE_SAMSUNG = "samsung";

    private String productId;
    private String price;
    private String channel;
    private String product_type;
    private String mDescription;
    private String mCurrencyCode;

    /**
     * Package-private, unlike the other fields, so classes in this package can read or write it
     * without the accessors; it defaults to 0.
     */
    long mAmountMicros;
    /**
     * Starts true, so a product counts as consumable until set otherwise; being a Boolean it can
     * also be set to null, which toString prints as "null".
     */
    private Boolean mIsConsumable = true;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public void setmCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public long getmAmountMicros() {
        return mAmountMicros;
    }

    public void setmAmountMicros(long mAmountMicros) {
        this.mAmountMicros = mAmountMicros;
    }

    public Boolean getmIsConsumable() {
        return mIsConsumable;
    }

    public void setmIsConsumable(Boolean mIsConsumable) {
        this.mIsConsumable = mIsConsumable;
    }

    @Override
    public String toString() {
        return 	"productid:" + productId + "\n" +
                "price:" + price + "\n" +
                "channel:" + channel + "\n" +
                "product_type:" + product_type + "\n" +
                "mDescription:" + mDescription + "\n" +
                "mCurrencyCode:" + mCurrencyCode + "\n" +
                "mIsConsumable:" + mIsConsumable + "\n";
    }
}
