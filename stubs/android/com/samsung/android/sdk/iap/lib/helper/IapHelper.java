package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;

import java.util.ArrayList;

/**
 * Stand-in for Samsung IAP 5's IapHelper, a billing service. No Samsung store stands behind it, so
 * no payment is ever made: startPayment answers an error and no purchase, the owned list is
 * empty, and consuming finds nothing. Answers come on the main thread, as the store's do.
 */
public class IapHelper {
    private static final int ERROR_NOT_PAID = -1000;

    private static IapHelper instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static IapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IapHelper();
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGetOwnedProducts(new ErrorVo(0, ""), new ArrayList<OwnedProductVo>());
            }
        });
    }

    public void startPayment(final String itemId, String passThroughParam, boolean showSuccessDialog,
                             final OnPaymentListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPayment(new ErrorVo(ERROR_NOT_PAID, "The store took no payment: " + itemId + " was not paid"), null);
            }
        });
    }

    public void consumePurchasedItems(final String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumePurchasedItems(new ErrorVo(ERROR_NOT_PAID, "Not owned: " + purchaseIds), new ArrayList<ConsumeVo>());
            }
        });
    }
}
