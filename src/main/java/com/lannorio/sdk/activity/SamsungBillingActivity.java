/*
 * Runs one in-app purchase through IapHelper for the product in the launching intent's
 * PayInfoDetail, then hands a result code and message back to the caller through setResult.
 * onCreate checks its inputs, builds the "oasis"-joined pass-through payload and starts a chain
 * driven by BillingHandler messages. Purchases kept in PurchaseStore are verified one by one with
 * ApiClient and consumed, then owned products are queried, and only after that is a new payment
 * started. Verification leads to consumption, PurchaseStore cleanup and EventReporter events, and
 * a failed check of a new payment offers a retry dialog. The isOldPurchase flag decides event
 * names and whether a finished consumption ends the Activity or moves on to payment.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PlacedOrderInfo;
import com.lannorio.sdk.base.entity.ReportAdjustInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SignUtil;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.sdk.base.db.PurchaseStore;
import com.lannorio.sdk.base.api.ApiClient;
import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the three IAP listeners itself, so owned-list, payment and consumption results come
 * back to this instance. Every exit goes through close(), usually by way of finishWithResult.
 */
public class SamsungBillingActivity extends OasisSdkBaseActivity implements
        OnConsumePurchasedItemsListener, OnGetOwnedListListener,
        OnPaymentListener {

    /**
     * Not read from the intent: onCreate fills it from payInfoDetail.price_product_id and aborts
     * when it stays empty. onGetOwnedProducts compares it to owned item ids without regard to
     * case.
     */
    String productID;
    private final static String TAG = "SamsungBillingActivity";

    /**
     * Read from the "payInfo" extra and supplies the amount, currency, order id and product id.
     */
    PayInfoDetail payInfoDetail;
    /**
     * Optional. It only feeds the !pay_amount field of sdk_paid_money, which falls back to an
     * empty string when this is null.
     */
    PlacedOrderInfo placedOrderInfo;
    /**
     * Holds amount + "_" + currency, so 4.99 and USD give "4.99_USD". It sits at index 4 of the
     * payload, and the reporters split it back on the underscore.
     */
    String priceKey;
    String orderId = "";
    /**
     * Starts empty so the payload holds an empty field rather than null when the "ext" extra is
     * absent.
     */
    String ext = "";
    /**
     * Purchase ids reportOldPurchase has already visited, so a second pass over purchaseList skips
     * them instead of verifying them twice. It is created lazily and dropped in onDestroy.
     */
    List<String> consumedPurchaseIds;

    /**
     * Created in onCreate on the main thread, so messages posted from network and IAP callbacks
     * are handled on that thread.
     */
    BillingHandler messageHandler;

    /**
     * Set in onCreate, and every IAP call goes through it, so no helper call may happen before
     * onCreate has run.
     */
    private IapHelper mIapHelper = null;
    /**
     * Static, so it is shared by all instances. onCreate reassigns it on every launch before
     * passing it to the helper.
     */
    private static HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;

    /**
     * Visits purchaseList[reportindex] and moves on through MSG_ACTION_NEXT, whose handler calls
     * this again with arg1 + 1. Past the end, or with no stored purchases, it posts
     * MSG_ACTION_START_PAYMENT. With two stored purchases that both fail verification, the calls
     * go 0, 1, 2, and index 2 starts the owned-products query.
     */
    private void reportOldPurchase(int reportindex) {
        if (purchaseList == null || purchaseList.size() <= 0 || reportindex >= purchaseList.size()) {
            messageHandler.sendEmptyMessage(MSG_ACTION_START_PAYMENT);
            return;
        }
        if (consumedPurchaseIds == null) {
            consumedPurchaseIds = new ArrayList<>();
        }
        final PurchaseVo purchaseVo = purchaseList.get(reportindex);
        // Already handled, so it skips straight to the next index without contacting the server.
        if (consumedPurchaseIds.contains(purchaseVo.getPurchaseId())) {
            Message message = new Message();
            message.what = MSG_ACTION_NEXT;
            message.arg1 = reportindex;
            messageHandler.sendMessage(message);
            return;
        }
        // Marked before the request, so any later pass skips it whatever the request's outcome.
        consumedPurchaseIds.add(purchaseVo.getPurchaseId());
        Message message1 = new Message();
        message1.what = MSG_SHOW_TOAST;
        message1.obj = getResources().getString(R.string.oasisgames_sdk_pay_order_notice_old);
        messageHandler.sendMessage(message1);
        // Verifies with the purchase's own pass-through payload and with itemId + "oasis" +
        // purchaseId. The third argument is the same separator string used in both.
        ApiClient.getInstance().verifyOrder(purchaseVo.getPassThroughParam(), purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId(),"oasis",
                new RequestCallback() {
                    @Override
                    public void success(Object result, String resultMsg, String obj) {
                        int orderStatus = Integer.valueOf((String) result);
                        reportPayEvent("sdk_pay_report_old_local",orderStatus, purchaseVo.getPassThroughParam(), purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId());
                        Message message1 = new Message();
                        // Any status other than 1000000 moves on to the next index. 1000000 passes
                        // obj through MSG_ACTION_ORDER_SUCCESS to consumeItem.
                        if (orderStatus != 1000000) {
                            message1.what = MSG_ACTION_NEXT;
                            message1.arg1 = reportindex;
                            messageHandler.sendMessage(message1);
                        } else {
                            message1.what = MSG_ACTION_ORDER_SUCCESS;
                            message1.obj = obj;
                            message1.arg1 = orderStatus;
                            messageHandler.sendMessage(message1);
                        }
                    }

                    @Override
                    public void fail(String errorCode, String resultMsg) {
                        // Failures and exceptions report 1000100 and continue with the next
                        // purchase, leaving the record in PurchaseStore.
                        reportPayEvent("sdk_pay_report_old_local",1000100, purchaseVo.getPassThroughParam(), purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId());
                        Message message1 = new Message();
                        message1.what = MSG_ACTION_NEXT;
                        message1.arg1 = reportindex;
                        messageHandler.sendMessage(message1);
                    }

                    @Override
                    public void exception(Exception e) {
                        reportPayEvent("sdk_pay_report_old_local",1000100, purchaseVo.getPassThroughParam(), purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId());
                        Message message1 = new Message();
                        message1.what = MSG_ACTION_NEXT;
                        message1.arg1 = reportindex;
                        messageHandler.sendMessage(message1);
                    }
                }
        );
    }


    /**
     * Asks for all owned items, and the answer arrives in onGetOwnedProducts on this instance. It
     * is reached only through MSG_ACTION_START_PAYMENT, after the stored purchases are processed.
     */
    protected void queryOwnedProducts() {
        mIapHelper.getOwnedList("all", this);
    }

    /**
     * Snapshot of PurchaseStore taken in onCreate. The indexes carried in MSG_ACTION_NEXT refer to
     * positions in this list.
     */
    List<PurchaseVo> purchaseList = null;
    /**
     * Built once in onCreate. It is sent as pass-through data by startPayment and reused in
     * success messages.
     */
    StringBuilder payload = new StringBuilder();
    /**
     * True while an owned item found by onGetOwnedProducts is being verified and consumed.
     * onPayment and the retry button reset it to false.
     */
    Boolean isOldPurchase = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageHandler = new BillingHandler(this);
        payInfoDetail = (PayInfoDetail) getIntent().getExtras().get("payInfo");
        placedOrderInfo = (PlacedOrderInfo) getIntent().getExtras().get("oasOrderInfo");
        // Must run after payInfoDetail is read, because priceKey is derived from it and checked
        // just below.
        buildPriceKey();
        if (getIntent() != null && getIntent().getExtras() != null && !TextUtils.isEmpty(getIntent().getExtras().getString("ext"))) {
            ext = getIntent().getExtras().getString("ext");
        }
        // Each check below ends through handleError, which sets result 0 and closes, then returns
        // so no IAP call is made.
        if (payInfoDetail == null || TextUtils.isEmpty(priceKey)) {
            SdkUtil.logDebug(TAG, "无法获取支付平台套餐.");
            handleError("参数不对，无法获取支付平台套餐.");
            return;
        }
        orderId = payInfoDetail.orderId;
        if (TextUtils.isEmpty(productID) && payInfoDetail != null) {
            productID = payInfoDetail.price_product_id;
        }
        if (TextUtils.isEmpty(productID)) {
            SdkUtil.logDebug(TAG, "Please put product id.");
            handleError("Please put product id.");
            return;
        }
        if (GameState.currentUser == null) {
            SdkUtil.logDebug(TAG, "Don't find user info.");
            handleError("Don't find user info. Restart app try again");
            return;
        }

        // serverID and roleID go into both the payload and the signature, so each must be
        // non-empty. Split on "oasis", the payload gives 0 uid, 1 server id, 2 role id, 3 ext, 4
        // price key, 5 server type, 6 order id and 7 signature. An ext that contains "oasis"
        // shifts every later index.
        if (TextUtils.isEmpty(GameState.currentUser.serverID) || TextUtils.isEmpty(GameState.currentUser.roleID)) {
            SdkUtil.logDebug(TAG, "Please put game serverid or roleid.");
            handleError("Please put game server id.");
            return;
        }
        // Pass-through payload: uid, serverId, roleId, ext, price key, server type, order id and signature, joined by "oasis"
        payload.append(GameState.currentUser.uid).append("oasis").append(GameState.currentUser.serverID).append("oasis").append(GameState.currentUser.roleID).append("oasis").append(ext).append("oasis").append(priceKey).append("oasis").append(GameState.currentUser.serverType).append("oasis").append(orderId).append("oasis").append(SignUtil.sign(GlobalConfig.getInstance().gameCode + GlobalConfig.getInstance().payKey + GameState.currentUser.serverID + GameState.currentUser.uid + productID
                        + (TextUtils.isEmpty(ext) ? "" : ext) + orderId
        ));

        // Stays on until close() clears it. The MSG_CHECK_ORDER_FAIL path clears it early to show
        // the retry dialog, and the retry button turns it back on.
        setWaitScreen(true);
        // operationMode is static, so each onCreate resets it from SdkUtil.isSandbox() before the
        // helper reads it.
        if (!SdkUtil.isSandbox()) {
            operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
        } else {
            operationMode = HelperDefine.OperationMode.OPERATION_MODE_TEST;
        }

        SdkUtil.logDebug(TAG, "Creating IAP helper.");
        mIapHelper = IapHelper.getInstance(getApplicationContext());
        mIapHelper.setOperationMode(operationMode);

        // Loads the stored purchases and starts at index 0. Everything after this runs from IAP
        // callbacks and BillingHandler messages.
        purchaseList = PurchaseStore.getAll();
        reportOldPurchase(0);

    }

    /**
     * Leaves priceKey null when payInfoDetail is null, and onCreate then rejects the launch.
     */
    private void buildPriceKey() {
        if (payInfoDetail != null) {
            priceKey = payInfoDetail.amount + "_" + payInfoDetail.currency;

        }
    }

    /**
     * Used for stored purchases the server accepted. Unlike onConsumePurchasedItems, it never
     * finishes the Activity and always posts MSG_ACTION_NEXT to continue the walk.
     */
    private void consumeItem(String purchaseID) {
        mIapHelper.consumePurchasedItems(purchaseID, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVoList) {

                // On success, each consumed id still in PurchaseStore is deleted. When a row is
                // actually removed, a MSG_ACTION_SUCCESS_AND_NEXT message with status 1000000
                // triggers the revenue and sdk_paid reporting.
                if (errorVo != null && errorVo.getErrorCode() == 0) {
                    if (!consumeVoList.isEmpty()) {
                        for (ConsumeVo item : consumeVoList) {
                            String purchaseID = item.getPurchaseId();
                            boolean hasDetails = PurchaseStore.contains(purchaseID);
                            if (hasDetails) {
                                int i = PurchaseStore.delete(purchaseID);
                                if (i > 0) {
                                    Message message = new Message();
                                    message.what = MSG_ACTION_SUCCESS_AND_NEXT;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("payload", payload.toString());
                                    bundle.putString("purchaseinfo", productID + "oasis" + item.getPurchaseId());
                                    message.setData(bundle);
                                    message.arg1 = 1000000;
                                    messageHandler.sendMessage(message);
                                } else {
                                    SdkUtil.logError(TAG, "delete by purchaseid=" + item.getPurchaseId());
                                }
                            }
                        }
                    }
                }
                // Sent on success and failure alike. The empty message has arg1 0, so the handler
                // resumes at index 1, and entries visited before are skipped through
                // consumedPurchaseIds.
                messageHandler.sendEmptyMessage(MSG_ACTION_NEXT);
            }
        });

    }


    /**
     * Runs startPayment on the UI thread, since its callers are IAP result listeners and handler
     * messages.
     */
    private void startPaymentOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPayment();
            }
        });

    }

    private void startPayment() {
        // The outcome arrives in onPayment on this instance.
        mIapHelper.startPayment(productID, payload.toString(), false, this);
    }

    @Override
    public void onPayment(ErrorVo errorVo, PurchaseVo purchaseVo) {

        // A null error or a null purchase is treated as a failure with result code 1.
        if (errorVo != null && purchaseVo != null) {
            // Error code 0 saves the purchase locally before verifying it. If verification or
            // consumption never completes, the next onCreate finds it in PurchaseStore and retries
            // it in reportOldPurchase.
            if (errorVo.getErrorCode() == 0) {
                savePurchase(purchaseVo);
                isOldPurchase = false;
                String purchaseInfo = purchaseVo.getItemId() + "oasis" + purchaseVo.getPurchaseId();
                verifyPurchase(purchaseVo.getPassThroughParam(), purchaseInfo);
                // Parses the pass-through payload by index. For example, index 4 "4.99_USD" gives
                // cost 4.99 and currency USD, and index 6 gives the order id when there are at
                // least seven parts.
                String[] pay_extdatas = purchaseVo.getPassThroughParam().split("oasis");
                String[] pay_purchaseinfo = purchaseInfo.split("oasis");
                try {
                    Map mlog = new HashMap();
                    // Index 5 is used only when it is android, all or test. Otherwise the current
                    // user's server type is reported.
                    if (pay_extdatas.length >= 6 && ("android".equalsIgnoreCase(pay_extdatas[5]) || "all".equalsIgnoreCase(pay_extdatas[5]) || "test".equalsIgnoreCase(pay_extdatas[5]))) {
                        mlog.put("servertype", pay_extdatas[5]);
                    } else {
                        mlog.put("servertype", GameState.currentUser.serverType);
                    }
                    // Element 0 of pay_purchaseinfo is the item id, and element 1, the purchase
                    // id, is reported as third_party_orderid.
                    mlog.put("product_id", pay_purchaseinfo[0]);
                    mlog.put("payment_channal", "mob_samsung");
                    String price_currency = pay_extdatas[4];
                    if (price_currency != null && !TextUtils.isEmpty(price_currency)) {
                        String[] pcs = price_currency.split("_");
                        mlog.put("cost", pcs.length > 0 ? pcs[0] : "");
                        mlog.put("currency", pcs.length > 1 ? pcs[1] : "");
                    } else {
                        mlog.put("cost", "");
                        mlog.put("currency", "");
                    }
                    mlog.put("value", "");
                    if (pay_extdatas.length >= 7) {
                        mlog.put("oas_order_id", pay_extdatas[6]);
                    } else {
                        mlog.put("oas_order_id", "");
                    }
                    mlog.put("third_party_orderid", pay_purchaseinfo[1]);
                    mlog.put("result_code", errorVo.getErrorCode() + "");
                    mlog.put("!level", GameState.currentUser.level);
                    mlog.put("!vip_level", GameState.currentUser.vip_level);
                    mlog.put("!pay_amount", placedOrderInfo == null ? "" : placedOrderInfo.statistics_amount);
                    EventReporter.report("sdk_paid_money", mlog, null);
                } catch (Exception e) {
                    SdkUtil.logError(TAG, "Samsung billing send mdata fail.");
                }

            } else if (errorVo.getErrorCode() == 1) {
                finishWithResult(2, errorVo.getErrorString());
            } else {
                finishWithResult(1, errorVo.getErrorCode() + ":" + errorVo.getErrorString());
            }

        } else {
            finishWithResult(1, getString(R.string.oasisgames_sdk_pay_error_fail));
        }
    }

    /**
     * Stores the purchase only when its id is absent, so a repeated callback adds no second row.
     * Exceptions are printed and ignored, and then no stored copy exists for a later retry.
     */
    public void savePurchase(PurchaseVo purchaseVo) {
        try {
            boolean nodetail = !PurchaseStore.contains(purchaseVo.getPurchaseId());
            if (nodetail) {
                PurchaseStore.save(purchaseVo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onGetOwnedProducts(ErrorVo errorVo, ArrayList<OwnedProductVo> ownedProductVoList) {
        if (errorVo != null && errorVo.getErrorCode() == 0) {
            if (ownedProductVoList != null && ownedProductVoList.size() > 0) {

                for (int i = 0; i < ownedProductVoList.size(); i++) {
                    if (productID.equalsIgnoreCase(ownedProductVoList.get(i).getItemId())) {
                        if (ownedProductVoList.get(i).getIsConsumable()) {
                            isOldPurchase = true;

                            verifyPurchase(ownedProductVoList.get(i).getPassThroughParam(), ownedProductVoList.get(i).getItemId() + "oasis" + ownedProductVoList.get(i).getPurchaseId());

                        } else
                            finishWithResult(0, "不可消耗道具无法重复购买");
                        // Returns at the first match, so later entries with the same id are not
                        // examined.
                        return;
                    }
                }
            }
            startPaymentOnUiThread();
        } else {
            startPaymentOnUiThread();
        }
    }

    /**
     * Builds the event from the payload split on "oasis" (0 uid, 1 server id, 2 role id, 4 price
     * key, 5 server type, 6 order id) and from itemId + "oasis" + purchaseId. Index errors are
     * caught, so a malformed payload only drops the event.
     */
    private void reportPayEvent(String event, int result, String extdata, String purchaseinfo) {
        try {
            String[] extdatas = extdata.split("oasis");
            String[] purchaseinfos = purchaseinfo.split("oasis");
            Map mlog = new HashMap();
            mlog.put("uid", extdatas[0]);
            mlog.put("roleid", extdatas[2]);
            mlog.put("serverid", extdatas[1]);
            // Unlike onPayment, an unrecognised server type is reported here as an empty string.
            if (extdatas.length >= 6 && ("android".equalsIgnoreCase(extdatas[5]) || "all".equalsIgnoreCase(extdatas[5]) || "test".equalsIgnoreCase(extdatas[5]))) {
                mlog.put("servertype", extdatas[5]);
            } else {
                mlog.put("servertype", "");
            }
            mlog.put("product_id", purchaseinfos[0]);
            mlog.put("payment_channal", "mob_samsung");
            String price_currency = extdatas[4];
            if (price_currency != null && !TextUtils.isEmpty(price_currency)) {
                String[] pcs = price_currency.split("_");
                mlog.put("cost", pcs.length > 0 ? pcs[0] : "");
                mlog.put("currency", pcs.length > 1 ? pcs[1] : "");
            } else {
                mlog.put("cost", "");
                mlog.put("currency", "");
            }
            mlog.put("value", "");
            if (extdatas.length >= 7) {
                mlog.put("oas_order_id", extdatas[6]);
            } else {
                mlog.put("oas_order_id", "");
            }
            mlog.put("third_party_orderid", purchaseinfos[1]);
            mlog.put("result_code", result + "");
            EventReporter.report(event, mlog, null);

        } catch (Exception e) {
            SdkUtil.logError(TAG, "Samsung billing send mdata fail.");
        }
    }

    /**
     * Sends payload and purchaseinfo to ApiClient.verifyOrder. On success it consumes the purchase
     * id returned in obj with this instance as listener and reports the parsed status, and
     * onConsumePurchasedItems then decides how the Activity ends.
     */
    private void verifyPurchase(final String payload, final String purchaseinfo) {
        ApiClient.getInstance().verifyOrder(payload, purchaseinfo,"oasis", new RequestCallback() {
            @Override
            public void success(Object result, String resultMsg, String obj) {
                int orderResult = (Integer.valueOf((String) result));
                mIapHelper.consumePurchasedItems(obj, SamsungBillingActivity.this);
                // The event name separates new payments from owned items found by
                // onGetOwnedProducts.
                if(!isOldPurchase)
                {
                    reportPayEvent("sdk_pay_report",orderResult,payload,purchaseinfo);
                }else
                {
                    reportPayEvent("sdk_pay_report_old_samsung",orderResult,payload,purchaseinfo);
                }
            }

            @Override
            public void fail(String errorCode, String resultMsg) {
                // For a new payment, a failure posts MSG_CHECK_ORDER_FAIL so the retry dialog can
                // resend the same payload and purchaseinfo. For an owned item it ends through
                // handleError with result 0.
                if(!isOldPurchase)
                {
                    reportPayEvent("sdk_pay_report",1000100,payload,purchaseinfo);
                    Message message = new Message();
                    message.what = MSG_CHECK_ORDER_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("payload", payload);
                    bundle.putString("purchaseinfo", purchaseinfo);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);

                }else
                {
                    reportPayEvent("sdk_pay_report_old_samsung",1000100,payload,purchaseinfo);
                    SdkUtil.showToast(SamsungBillingActivity.this, getResources().getString(R.string.oasisgames_sdk_error_exception));
                    handleError("未完成订单处理异常");
                }

            }

            @Override
            public void exception(Exception e) {
                e.printStackTrace();
                // Handled exactly like fail, after printing the stack trace.
                if(!isOldPurchase)
                {
                    reportPayEvent("sdk_pay_report",1000100,payload,purchaseinfo);
                    Message message = new Message();
                    message.what = MSG_CHECK_ORDER_FAIL;
                    Bundle bundle = new Bundle();
                    bundle.putString("payload", payload);
                    bundle.putString("purchaseinfo", purchaseinfo);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);

                }else
                {
                    reportPayEvent("sdk_pay_report_old_samsung",1000100,payload,purchaseinfo);
                    SdkUtil.showToast(SamsungBillingActivity.this, getResources().getString(R.string.oasisgames_sdk_error_exception));
                    handleError("未完成订单处理异常");

                }

            }
        });
    }


    @Override
    public void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeVoList) {
        if (errorVo != null && errorVo.getErrorCode() == 0) {
            if (!consumeVoList.isEmpty()) {
                for (ConsumeVo item : consumeVoList) {
                    String purchaseID = item.getPurchaseId();
                    boolean hasDetails = PurchaseStore.contains(purchaseID);
                    if (hasDetails) {
                        int i = PurchaseStore.delete(purchaseID);
                        if (i > 0) {
                            Message message = new Message();
                            message = new Message();
                            message.what = MSG_ACTION_SUCCESS_AND_NEXT;
                            Bundle bundle = new Bundle();
                            bundle.putString("payload", payload.toString());
                            bundle.putString("purchaseinfo", productID + "oasis" + item.getPurchaseId());
                            message.setData(bundle);
                            message.arg1 = 1000000;
                            messageHandler.sendMessage(message);
                        } else {
                            SdkUtil.logError(TAG, "delete by purchaseid=" + item.getPurchaseId());
                        }
                    }
                }
            }
            // The owned copy is now consumed, so the requested product can be bought and the
            // payment starts.
            if (isOldPurchase) {
                startPaymentOnUiThread();

            } else {

                finishWithResult(-1, "订单验证成功，正在发钻中。。。");

            }
        } else {
            if (isOldPurchase) {
                SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_error_exception));
                finishWithResult(0, "旧订单消耗失败，同一个productId不能再次支付");

            } else {

                finishWithResult(-1, "订单已验证，但是三星商店消耗失败，可以正常获取发钻状态");

            }
        }
    }

    /**
     * Sets result 0 with the message, shows it as a toast and closes. Callers return right after
     * calling it.
     */
    void handleError(String errorMessage) {
        SdkUtil.logError(TAG, "**** TrivialDrive Error: " + errorMessage);
        finishWithResult(0, errorMessage);
        showMessageAndClose(errorMessage);
    }

    void showMessageAndClose(String message) {
        SdkUtil.showToast(this.getApplicationContext(), message);
        close();
    }

    /**
     * Every exit path ends here, through finishWithResult, showMessageAndClose or MSG_CLOSE.
     */
    void close() {
        setWaitScreen(false);
        this.finish();
    }


    /**
     * The what codes handled by BillingHandler, which the switch there requires to be distinct.
     */
    private static final int MSG_SHOW_TOAST = -2;
    private static final int MSG_CLOSE = 6;

    private static final int MSG_ACTION_NEXT = 98;
    private static final int MSG_ACTION_ORDER_SUCCESS = 99;
    private static final int MSG_CHECK_ORDER_FAIL = 3;
    private static final int MSG_ACTION_START_PAYMENT = 101;
    private static final int MSG_ACTION_SUCCESS_AND_NEXT = 102;

    /**
     * Puts the text under "message" in the result intent and closes. Codes passed in this class
     * are -1, 0, 1, 2 and 11.
     */
    private void finishWithResult(int resultCode, String descript) {
        Intent intent = new Intent();
        intent.putExtra("message", descript);
        setResult(resultCode, intent);
        close();
    }

    /**
     * Shows a dialog that cannot be cancelled. Retry resets isOldPurchase and calls verifyPurchase
     * again with the same arguments, so another failure brings the dialog back. Cancel ends with
     * result 11.
     */
    void showRetryDialog(final String payload, final String purchaseinfo) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The custom layout is set after show(), once the dialog has built its own content, so the
        // custom view replaces it.
        dialog.show();
        dialog.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final AlertDialog finalDialog = dialog;
        TextView textView = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
        textView.setText(getResources().getString(R.string.oasisgames_sdk_pay_google_notice_alert_retry));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                setWaitScreen(true);
                isOldPurchase = false;
                verifyPurchase(payload, purchaseinfo);
            }
        });

        TextView alertdialog_cancle = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
        alertdialog_cancle.setText(getResources().getString(R.string.oasisgames_sdk_pay_google_notice_alert_close));
        alertdialog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
                finishWithResult(11, "支付成功，但订单验证信息发送失败，玩家拒绝重试。");
                SamsungBillingActivity.this.close();
            }
        });
        TextView alertMsg = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        alertMsg.setText(getResources().getString(R.string.oasisgames_sdk_pay_notice6));
    }

    /**
     * Static, holding the Activity through a WeakReference so queued messages do not keep it
     * alive. Messages that arrive after it is collected are dropped.
     */
    public static class BillingHandler extends Handler {
        private WeakReference<SamsungBillingActivity> mOuter;

        public BillingHandler(SamsungBillingActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SamsungBillingActivity payChannelSamsung = mOuter.get();
            if (payChannelSamsung == null) {
                return;
            }
            switch (msg.what) {

                case MSG_CLOSE:
                    payChannelSamsung.close();
                    break;
                case MSG_SHOW_TOAST:
                    SdkUtil.showToast(payChannelSamsung, (String) msg.obj);
                    break;
                case MSG_CHECK_ORDER_FAIL:
                    payChannelSamsung.setWaitScreen(false);
                    Bundle bundle = msg.getData();
                    payChannelSamsung.showRetryDialog(bundle.getString("payload"), bundle.getString("purchaseinfo"));
                    break;
                case MSG_ACTION_NEXT:
                    // Continues the stored-purchase walk at the following index.
                    payChannelSamsung.reportOldPurchase(msg.arg1+1);
                    break;
                case MSG_ACTION_SUCCESS_AND_NEXT:
                    Bundle bundle1 = msg.getData();
                    String payload = bundle1.getString("payload");
                    String purchaseinfo = bundle1.getString("purchaseinfo");
                    String[] extdatas = payload.split("oasis");
                    String[] purchaseinfos = purchaseinfo.split("oasis");
                    // Reports only when index 4 of the payload exists. For example, "4.99_USD"
                    // gives amount 4.99 and the event name EVENTNAME_REVENUE + "_USD". An
                    // unparsable amount stays 0, which skips revenue tracking but still sends
                    // sdk_paid with cost "0.0".
                    if (extdatas != null && extdatas.length >= 5 && !TextUtils.isEmpty(extdatas[4])) {
                        String price_currency = extdatas[4];
                        String[] pcs = price_currency.split("_");
                        double amount = 0;
                        try {
                            amount = Double.parseDouble(pcs[0]);
                        } catch (Exception e) {
                        }
                        String currency = pcs.length > 1 ? pcs[1] : "";
                        if (amount > 0 && !TextUtils.isEmpty(currency)) {
                            String eventName = ReportAdjustInfo.EVENTNAME_REVENUE + "_" + currency;
                            SdkUtil.trackRevenue(payChannelSamsung, eventName, amount, currency, null);
                        }
                        try {
                            Map mlog = new HashMap();
                            mlog.put("uid", extdatas[0]);
                            mlog.put("roleid", extdatas[2]);
                            mlog.put("serverid", extdatas[1]);
                            if (extdatas.length >= 6 && ("android".equalsIgnoreCase(extdatas[5]) || "all".equalsIgnoreCase(extdatas[5]) || "test".equalsIgnoreCase(extdatas[5]))) {
                                mlog.put("servertype", extdatas[5]);
                            } else {
                                mlog.put("servertype", GameState.currentUser.serverType);
                            }
                            mlog.put("product_id", purchaseinfos[0]);
                            mlog.put("payment_channal", "mob_samsung");

                            mlog.put("cost", amount + "");
                            mlog.put("currency", currency);
                            mlog.put("value", "");
                            if (extdatas.length >= 7) {
                                mlog.put("oas_order_id", extdatas[6]);
                            } else {
                                mlog.put("oas_order_id", "");
                            }
                            mlog.put("third_party_orderid", purchaseinfos[1]);
                            mlog.put("result_code", msg.arg1 + "");
                            EventReporter.report("sdk_paid", mlog, null);
                        } catch (Exception e) {
                            SdkUtil.logError(TAG, "Samsung billing send mdata fail.");
                        }
                    }
                    break;
                case MSG_ACTION_ORDER_SUCCESS:
                    // msg.obj is the obj string from verifyOrder's success callback in
                    // reportOldPurchase.
                    payChannelSamsung.consumeItem((String) msg.obj);
                    break;
                case MSG_ACTION_START_PAYMENT:
                    payChannelSamsung.queryOwnedProducts();
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (consumedPurchaseIds != null) {
            consumedPurchaseIds.clear();
            consumedPurchaseIds = null;
        }
        if (purchaseList != null) {
            purchaseList.clear();
            purchaseList = null;
        }
    }
}
