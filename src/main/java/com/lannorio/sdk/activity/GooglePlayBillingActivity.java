/*
 * Buys one Google Play in-app product for an SDK order. onCreate reads the plan and the order id
 * from the intent and binds the store's billing service. The connection callback then calls buy,
 * which asks the service for a purchase intent and launches it. onActivityResult reads the store's
 * answer and consumes a successful purchase. call builds each raw binder transaction. Each
 * failure, and the store's answer, ends in finishWithResult.
 */
package com.lannorio.sdk.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.pay.googleplay.utils.Purchase;

/**
 * Google Play支付：通过Google Play的应用内结算服务购买订单的商品，结果码同三星支付：
 * -1 支付成功，1 支付失败，2 取消支付
 */
public class GooglePlayBillingActivity extends OasisSdkBaseActivity {
    private static final String TAG = "GooglePlayBillingActivity";
    private static final String BILLING_DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    /**
     * Request code for the store's purchase screen; onActivityResult ignores any other code.
     */
    private static final int REQUEST_BUY = 1001;

    PayInfoDetail payInfo;
    String orderId;
    IBinder billingService;
    /**
     * Set only when bindService accepted the binding, so onDestroy unbinds only a connection that
     * exists.
     */
    boolean bound;

    /**
     * ServiceConnection callbacks arrive on the main thread, so buy runs there as soon as the
     * service connects.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = service;
            buy();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfo = (PayInfoDetail) getIntent().getSerializableExtra("payInfo");
        orderId = getIntent().getStringExtra("oasOrderid");
        // Without a plan there is no product id to buy, so the screen ends as a failure (1) before
        // anything is bound.
        if (payInfo == null) {
            finishWithResult(1, "参数不对，无法获取支付平台套餐.");
            return;
        }
        // The wait screen stays up across binding and the store screen until finishWithResult
        // hides it.
        setWaitScreen(true);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // 设备上没有Google Play商店时无法支付
        if (getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            finishWithResult(1, "Billing service unavailable on device.");
            return;
        }
        // buy is reached only through onServiceConnected, so a refused binding must finish the
        // screen here.
        bound = bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            finishWithResult(1, "Billing service unavailable on device.");
        }
    }

    private void buy() {
        try {
            Parcel data = Parcel.obtain();
            // Arguments in the order the service reads them: a number, this package, the product
            // id, the item type "inapp" and, last, the SDK order id.
            data.writeInt(3);
            data.writeString(getPackageName());
            data.writeString(payInfo.price_product_id);
            data.writeString("inapp");
            data.writeString(orderId);
            Parcel reply = call(3, data);
            // The reply starts with a flag: nonzero means a Bundle follows. Zero gives an empty
            // Bundle, in which RESPONSE_CODE reads as 0 and BUY_INTENT as null, so the purchase
            // ends as failure (1).
            Bundle buyIntentBundle = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : new Bundle();
            reply.recycle();
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (response != 0 || pendingIntent == null) {
                // Store code 1 maps to cancel (2); any other code, or a missing intent, maps to
                // failure (1). For example, code 7 gives 1 with the message "Google Play: 7".
                finishWithResult(response == 1 ? 2 : 1, "Google Play: " + response);
                return;
            }
            // The store's answer comes back in onActivityResult under REQUEST_BUY.
            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            SdkUtil.logError(TAG, "Google Play buy: " + e);
            finishWithResult(1, getString(R.string.oasisgames_sdk_pay_error_fail));
        }
    }

    /**
     * 调用结算服务的第n个方法（isBillingSupported为1，getBuyIntent为3，consumePurchase为5）
     */
    private Parcel call(int method, Parcel args) throws RemoteException {
        // The interface token the service checks goes first, and the caller's arguments are copied
        // after it. args is recycled here, so callers must not touch it afterwards.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(BILLING_DESCRIPTOR);
        data.appendFrom(args, 0, args.dataSize());
        args.recycle();
        try {
            // Binder codes count from FIRST_CALL_TRANSACTION, which is 1, so method 3 becomes code
            // 1 + 3 - 1 = 3.
            billingService.transact(IBinder.FIRST_CALL_TRANSACTION + method - 1, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply. On success the caller
            // owns the reply and must recycle it.
            reply.readException();
        } finally {
            data.recycle();
        }
        return reply;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_BUY) {
            return;
        }
        // A missing result intent counts as response 6, which fails unless the screen was
        // cancelled. A missing RESPONSE_CODE extra reads as 0.
        int response = data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode == RESULT_OK && response == 0) {
            try {
                Purchase purchase = new Purchase("inapp", data.getStringExtra("INAPP_PURCHASE_DATA"));
                // 消耗后同一商品才能再次购买
                Parcel args = Parcel.obtain();
                args.writeInt(3);
                args.writeString(getPackageName());
                args.writeString(purchase.getToken());
                // The consume reply is recycled unread; only an exception from call or from
                // reading the purchase turns this into a failure (1).
                call(5, args).recycle();
                finishWithResult(-1, "支付成功");
            } catch (Exception e) {
                SdkUtil.logError(TAG, "Google Play purchase data: " + e);
                finishWithResult(1, getString(R.string.oasisgames_sdk_pay_error_fail));
            }
        } else if (resultCode == RESULT_CANCELED || response == 1) {
            finishWithResult(2, "取消支付");
        } else {
            finishWithResult(1, "Google Play: " + response);
        }
    }

    /**
     * Result code -1 (equal to RESULT_OK) means success, 1 failure and 2 cancel; the text travels
     * in the "message" extra.
     */
    private void finishWithResult(int resultCode, String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        setResult(resultCode, intent);
        setWaitScreen(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(connection);
        }
    }
}
