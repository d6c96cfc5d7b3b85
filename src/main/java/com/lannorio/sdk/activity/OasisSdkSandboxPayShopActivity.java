/*
 * Runs a sandbox purchase: onCreate reads product id, revenue, coins and currency from the intent,
 * then loadProducts fetches the product list and PayShopHandler shows a dialog with the matching
 * product's details. Continuing asks the game's payment or platform interface for an extend value
 * through PayShopCallback, and that value goes to placeOrder; cancelling posts CHECK_PAY_CANCEL.
 * Outcomes end with SdkUtil.notifyPayResult and finish, either in the load callbacks or through
 * the handler, with order and ext errors funneled through postError as CHECK_SHOW_ERROR.
 * isThreadRunning, shared by the request steps and the handler, makes onKeyDown consume every key
 * while a step is pending.
 */
package com.lannorio.sdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.List;

// Sandbox purchase screen.
public class OasisSdkSandboxPayShopActivity extends OasisSdkBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the extras also starts the product fetch, so the flow begins as soon as the
        // activity is created.
        readIntentExtras();
    }

    // Debug TAG;
    public static final String TAG = "com.lannorio.sdk.activity.OasisSdkSandboxPayShopActivity";
    // Handler message codes.
    private static final int CHECK_PAY_SUCCESS = 1;
    /**
     * Message code 0, used for the loaded product list, is written as a literal in fetchProducts
     * and the handler.
     */
    private static final int CHECK_PAY_CANCEL = 7;
    private static final int CHECK_SHOW_ERROR = 110;
    // Error code List: errorNoInterface, errorNoProduct,
    // errorExtFail, errorOrderFail.
    private final int errorNoInterface = 1001;
    private final int errorNoProduct = 1002;
    private final int errorExtFail = 1003;
    /**
     * Only errorOrderFail has its own handling: its message is shown unchanged, while the other
     * codes show a generic notice with the number appended.
     */
    private final int errorOrderFail = 1004;
    public int coins = 0;
    public String currency = "";
    public float revenue = 0;
    /**
     * Built during field initialization, which runs on the main thread where activities are
     * constructed, so its messages are handled on the UI thread.
     */
    PayShopHandler handler = new PayShopHandler(this);
    /**
     * Set while loading products, waiting for the extend value or placing the order; cleared once
     * the dialog is shown and by each order outcome.
     */
    boolean isThreadRunning = false;

    private void onPaySuccess() {
        // notifyPayResult receives -1 here, 2 on cancel and 0 on each failure path in this class.
        SdkUtil.notifyPayResult(payInfo, -1, "支付成功");
        setWaitScreen(false);
        finish();
    }

    private void onPayCancel() {
        SdkUtil.notifyPayResult(payInfo, 2, "取消支付");
        setWaitScreen(false);
        finish();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // A missing extra leaves productId null; findProduct compares with equalsIgnoreCase, which
        // returns false for null, so nothing matches.
        productId = intent.getStringExtra("inAppProductID");
        String revenue_string = intent.getStringExtra("revenue");
        if (!TextUtils.isEmpty(revenue_string)) {
            // Float.valueOf and Integer.valueOf throw NumberFormatException for non-numeric
            // extras; empty or missing values keep the default 0.
            revenue = Float.valueOf(revenue_string);
        }
        String coinsStr = intent.getStringExtra("coins");
        if (!TextUtils.isEmpty(coinsStr)) {
            coins = Integer.valueOf(coinsStr);
        }
        currency = intent.getStringExtra("currency");

        // 获取支付列表
        fetchProducts();
    }

    private void fetchProducts() {
        setWaitScreen(true);
        isThreadRunning = true;

        // Success hands the list to the handler as message 0 so showOrderDetail runs on the UI
        // thread; fail and exception report with payInfo still null and finish straight from the
        // callback.
        ApiClient.getInstance().loadProducts(new RequestCallback() {

            @Override
            public void success(Object result, String message, String extra) {
                Message msg = new Message();
                msg.obj = result;
                msg.what = 0;
                handler.sendMessage(msg);
            }

            @Override
            public void exception(Exception e) {

                SdkUtil.notifyPayResult(payInfo, 0, "套餐获取失败，请检查网络环境");
                e.printStackTrace();
                setWaitScreen(false);
                finish();
            }

            @Override
            public void fail(String code, String msg) {
                SdkUtil.notifyPayResult(payInfo, 0, "套餐获取失败" + code + ":" + msg);
                setWaitScreen(false);
                finish();
            }
        });
    }


    PayInfoDetail payInfo;
    String productId;

    /**
     * payInfo is assigned here and later read by requestExtendValue and createOrder, so the dialog
     * has to appear before either runs.
     */
    private void showOrderDetail(List<PayInfoDetail> payList) {
        payInfo = findProduct(payList);
        StringBuilder builder = new StringBuilder();
        if (payInfo != null) {
            builder.append("Product_id: ").append(payInfo.price_product_id).append("\n");
            builder.append("revenue: ").append(payInfo.amount_show).append("\n");
            builder.append("coins: ").append(payInfo.game_coins).append("\n");
            // The dialog text holds product id, revenue, coins, then reward_coins only when
            // price_discount is non-empty, then the currency code, one per line.
            if (!TextUtils.isEmpty(payInfo.price_discount)) {
                builder.append("reward_coins: ").append(payInfo.price_discount).append("\n");
            }
            builder.append("currencyCode: ").append(payInfo.currency_show).append("\n");
            setWaitScreen(false);
            SdkUtil.showDialog(this, builder.toString(), "继续支付", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setWaitScreen(true);
                    isThreadRunning = true;
                    requestExtendValue();
                }
            }, "取消支付", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.sendEmptyMessage(CHECK_PAY_CANCEL);
                }
            });

            // Cleared while the dialog waits, so back reaches the base class; the continue button
            // sets it again.
            isThreadRunning = false;
        } else {
            // No match logs an error, reports failure code 0 with a null payInfo and finishes.
            SdkUtils.logApiCall(
                    Log.ERROR,
                    false,
                    "",
                    null, "未能找到" + productId + "，请检查沙箱台是否配置");
            SdkUtil.notifyPayResult(payInfo, 0, "未能找到" + productId + "，请检查沙箱台是否配置");
            setWaitScreen(false);
            finish();
        }
    }

    /**
     * Returns the first entry whose price_product_id equals productId ignoring case, or null when
     * nothing matches or the list is empty.
     */
    private PayInfoDetail findProduct(List<PayInfoDetail> payList){
        PayInfoDetail payInfo = null;

        for (PayInfoDetail entity : payList) {
            if (entity.price_product_id.equalsIgnoreCase(productId)) {
                payInfo = entity;
                break;
            }
        }

        return payInfo;
    }

    // 发钻服务器
    private void createOrder(String ext) {
        // Only reached from PayShopCallback.success, after showOrderDetail has set payInfo.
        ApiClient.getInstance().placeOrder(payInfo.price_product_id, ext,
                new RequestCallback() {

            @Override
            public void success(Object arg0, String arg1,
                                String arg2) {
                handler.sendEmptyMessage(CHECK_PAY_SUCCESS);
                isThreadRunning = false;
            }

            @Override
            public void exception(Exception e) {
                e.printStackTrace();
                isThreadRunning = false;
                postError(errorOrderFail, "下单失败.可能因为网络原因");
            }

            @Override
            public void fail(String code, String msg) {
                isThreadRunning = false;

                // Codes -10201 to -10205 map to specific messages, with -10205 inserting msg as
                // the order number; any other code gets a generic data-format message. All use
                // errorOrderFail, so the handler shows them unchanged.
                if ("-10201".equals(code)) {
                    postError(errorOrderFail, code + " 下单失败, 请先登录");
                } else if ("-10202".equals(code)) {
                    postError(errorOrderFail, code + " 下单失败, " + productId + "不存在");
                } else if ("-10203".equals(code)) {
                    postError(errorOrderFail, code + " 发钻失败, 请前往沙箱后台配置发钻地址");
                } else if ("-10204".equals(code)) {
                    postError(errorOrderFail, code + " 发钻失败, 发钻接口请求失败，请前往沙箱后台检查发钻地址是否正确及能否正常访问");
                } else if ("-10205".equals(code)) {
                    postError(errorOrderFail, code + " 发钻失败, 订单号："+msg+", 请前往沙箱后台查看相关日志");
                } else {
                    postError(errorOrderFail, "服务端返回数据格式不对");
                }

            }
        });
    }

    private void requestExtendValue() {
        SdkUtil.logInfo(
                TAG,
                "按照需求实现OASISPlatformInterface或OASISPlatformInterfaceForPayment的getExtendValue方法（注意：必须调用第二个参数重callback的方法，否则一直等待。详情参考开发文档和Demo示例），如果已经实现请忽略。");
        // At least one interface is required; paymentInterface is used when both are set.
        if ((GameState.paymentInterface == null)
                && (GameState.platformInterface == null)) {
            postError(errorNoInterface, "请先注册 setOASISPlatformInterfaceImpl");

            return;
        }

        if (payInfo == null) {
            postError(errorNoProduct, "支付平台没有配置该商品ID；");

            return;
        }

        String priceProductId = payInfo.price_product_id;

        // 统一处理productId
        if (!TextUtils.isEmpty(priceProductId)) {
            int index = 0;
            if (priceProductId.contains("_")) {
                index = (priceProductId.split("_").length == 4) ? priceProductId
                        .lastIndexOf("_") : 0;
            } else if (priceProductId.contains(".")) {
                index = (priceProductId.split("\\.").length == 4) ? priceProductId
                        .lastIndexOf(".") : 0;
            }
            if (index > 0) {
                priceProductId = priceProductId.substring(0, index);
            }
        }

        if (GameState.paymentInterface != null) {
            // The game has to call back on PayShopCallback; until it does, the wait screen stays
            // and isThreadRunning keeps every key consumed.
            GameState.paymentInterface.getExtendValue(payInfo.pay_way, payInfo.id,
                    priceProductId, payInfo.package_type, new PayShopCallback());

            SdkUtils.logExtendValueCallback(payInfo.pay_way, payInfo.id,
                    priceProductId, payInfo.package_type);
        } else if (GameState.platformInterface != null) {
            GameState.platformInterface.getExtendValue(payInfo.pay_way, payInfo.id,
                    priceProductId, payInfo.package_type, new PayShopCallback());

            SdkUtils.logExtendValueCallback(payInfo.pay_way, payInfo.id,
                    priceProductId, payInfo.package_type);
        }

    }

    // Receives the game's extend value and places the order.
    private class PayShopCallback implements OasisCallback {
        @Override
        public void success(Object obj) {
            // The game's value becomes the ext argument of the order request.
            createOrder((String) obj);
        }

        @Override
        public void error(String msg) {
            // isThreadRunning is not cleared here; the handler clears it when it processes
            // CHECK_SHOW_ERROR.
            SdkUtil.logError(
                    TAG,
                    "获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果："
                            + msg);

            postError(errorExtFail, "获取ext失败");
        }
    }

    // Posts an error code and message to the handler.
    private void postError(int errorCode, String msg) {
        // Errors go through the handler so toasts and finish run on the UI thread, whichever
        // thread the callback came from.
        Message sendMsg = new Message();
        sendMsg.what = CHECK_SHOW_ERROR;
        sendMsg.arg1 = errorCode;
        sendMsg.obj = msg;
        handler.sendMessage(sendMsg);
    }

    // Message handle
    public static class PayShopHandler extends Handler {

        private WeakReference<OasisSdkSandboxPayShopActivity> mOuter;

        public PayShopHandler(OasisSdkSandboxPayShopActivity activity) {
            mOuter = new WeakReference<OasisSdkSandboxPayShopActivity>(
                    activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Messages for an activity that has been garbage-collected are dropped.
            OasisSdkSandboxPayShopActivity activity = mOuter.get();
            if (null == activity) {
                return;
            }
            switch (msg.what) {

                // 获取支付商品列表
                case 0:
                    // success
                    activity.showOrderDetail((List<PayInfoDetail>)msg.obj);

                    break;

                // 取消支付
                case CHECK_PAY_CANCEL: {
                    activity.onPayCancel();
                    break;
                }
                // success
                case CHECK_PAY_SUCCESS: {
                    activity.onPaySuccess();
                    break;
                }
                case CHECK_SHOW_ERROR:
                    // When isPageClose returns true, the error is dropped with no toast, no
                    // notifyPayResult and no reset of isThreadRunning.
                    if (activity.isPageClose()) {
                        return;
                    }
                    String error = (String) msg.obj;
                    // Deal with error code
                    if (msg.arg1 == activity.errorOrderFail) {
                        SdkUtil.showToast(activity, error);
                        SdkUtil.notifyPayResult(null, 0, error);
                    } else {
                        SdkUtil.showToast(activity,
                                activity.getResources().getString(
                                        R.string.oasisgames_sdk_pay_notice3)
                                        + " ErrorCode:" + msg.arg1);
                        SdkUtil.notifyPayResult(null, 0, " ErrorCode:" + msg.arg1
                                + "detail:" + error);
                    }
                    activity.isThreadRunning = false;
                    activity.finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a step runs, every key, back included, is consumed so the purchase cannot be
        // abandoned midway.
        if (isThreadRunning) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
