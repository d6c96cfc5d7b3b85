/*
 * Runs one in-app purchase end to end: it checks the request, asks the game for an extension
 * value, places an order on the server, opens the billing screen for the payment channel, and
 * after a successful payment polls the server for the order's status before reporting the result.
 * Control runs onCreate → fetchExtendValue → ExtendCallback → placeOrder → OrderHandler message
 * 100 → startActivityForResult(1000) → onActivityResult → message 120 → queryOrderStatus → message
 * 121, or handleQueryFailure on failure. Every network and game callback posts to orderHandler, so
 * screen changes, toasts and finish() happen on the handler's thread. Failures before payment
 * become message 110, and payInfo is shared state that every step reads.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.entity.PlacedOrderInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.task.EventReporter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 下单
 */
public class OasisSdkPayOrder extends OasisSdkBaseActivity {
    public static final String TAG = OasisSdkPayOrder.class.getCanonicalName();
    /**
     * Created first in onCreate; every callback and error path posts through it, so it must exist
     * before any of them can run.
     */
    OrderHandler orderHandler;

    /**
     * Local failure codes passed to sendErrorCode; the 110 handler shows none of these except
     * through its default "1004" branch.
     */
    private final String errorCodeNotInit = "1001";
    private final String errorCodeNoPayInfo = "1002";
    private final String errorCodeExtendFail = "1003";
    private final String errorCodeOrderFail = "1004";
    private final String errorCodeSamsungUnavailable = "1005";

    // 充值信息
    public PayInfoDetail payInfo = null;

    /**
     * index counts status queries and stops at max, and the retry delay is 3000 ms times index.
     * Trace: a query at index 1 fails and is retried after 3 s, then after 6 s and 9 s; when the
     * fourth query fails, index equals max and the retry dialog appears.
     */
    int index = 0;
    int max = 4;

    public static String googlePayWay = "mob_google";

    public static String samsungPayWay = "mob_samsung";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any early return below, because sendErrorCode posts to this handler.
        orderHandler = new OrderHandler(this);

        // The wait screen stays up for the whole flow; only the retry dialog lowers it.
        setWaitScreen(true);

        // 初始化参数
        payInfo = (PayInfoDetail) getIntent().getExtras().get("payInfo");

        // Nothing else moves the flow forward, so if the game never invokes the ExtendCallback,
        // the screen waits forever.
        SdkUtil.logInfo(
                TAG,
                "按照需求实现OASISPlatformInterface或OASISPlatformInterfaceForPayment的getExtendValue方法（注意：必须调用第二个参数重callback的方法，否则一直等待。详情参考开发文档和Demo示例），如果已经实现请忽略。");

        // 参数判断，若有必要参数缺失，直接关闭Acitivity
        if (GameState.paymentInterface == null && GameState.platformInterface == null) {
            // The 110 handler shows the error and finishes; the return keeps the steps below from
            // running.
            sendErrorCode(errorCodeNotInit);
            return;
        }
        if (payInfo == null) { // 若payInfo为空
            sendErrorCode(errorCodeNoPayInfo);
            return;
        }

        // Samsung pay 需进行Samsung sdk contain check
        if (samsungPayWay.equalsIgnoreCase(payInfo.pay_way)) {
            // 判断当前sdk支持samsung pay 和 samsung apk是否安装才走samsung支付渠道
            if (!SdkUtils.isSamsungSdkAvailable()
                    || !SdkUtil.isAppInstalled(OasisSdkPayOrder.this, "com.sec.android.app.samsungapps")) {
                // Samsung needs both the Samsung SDK check and the installed Samsung store app;
                // either missing fails the order with 1005.
                sendErrorCode(errorCodeSamsungUnavailable);
                return;
            }
        }
        fetchExtendValue();
    }

    /**
     * 通过游戏方接口获取Extendvalue
     */
    private void fetchExtendValue() {

        // Drops the last segment of a product id that has exactly four parts split by "_" or, if
        // it has no "_", by ".". For example "a_b_c_d" becomes "a_b_c", while "a_b_c" and
        // "a.b_c.d" are sent unchanged.
        String product_id = this.payInfo.price_product_id;
        if (!TextUtils.isEmpty(product_id)) {
            int separatorPosition = 0;
            if (product_id.contains("_")) {
                String[] parts = product_id.split("_");
                if (parts.length == 4) {
                    separatorPosition = product_id.lastIndexOf("_");
                }

            } else if (product_id.contains(".")) {
                String[] parts = product_id.split("\\.");
                if (parts.length == 4) {
                    separatorPosition = product_id.lastIndexOf(".");
                }
            }
            // separatorPosition stays 0 when no four-part match was found, so the id is left as
            // is.
            if (separatorPosition > 0) {
                product_id = product_id.substring(0, separatorPosition);
            }
        }

        // 根据已设置的接口调用getExtendValue
        if (GameState.paymentInterface != null) {
            // paymentInterface wins when both are set; onCreate has already ensured at least one
            // is non-null.
            GameState.paymentInterface.getExtendValue(payInfo.pay_way, payInfo.id,
                    product_id, payInfo.package_type, new ExtendCallback());
            SdkUtils.logExtendValueCallback(payInfo.pay_way, payInfo.id, product_id, payInfo.package_type);
        } else if (GameState.platformInterface != null) {
            GameState.platformInterface.getExtendValue(payInfo.pay_way, payInfo.id,
                    product_id, payInfo.package_type, new ExtendCallback());
            SdkUtils.logExtendValueCallback(payInfo.pay_way, payInfo.id, product_id, payInfo.package_type);
        }
    }

    /**
     * 调用服务器的下单生成Orderid，并执行支付操作
     */
    private void placeOrder(final String ext) {

        // A null or empty ext is sent as an empty string.
        ApiClient.getInstance().placeOrder(payInfo.id, TextUtils.isEmpty(ext) ? "" : ext,
                new RequestCallback() {
                    @Override
                    public void success(Object rs, String nonce, String signature) {
                        // A null result, or one without oas_order_id, counts as an order failure
                        // even though the request succeeded.
                        if (rs == null
                                || TextUtils.isEmpty(((PlacedOrderInfo) rs).oas_order_id)) {
                            SdkUtil.logError(TAG, "下单失败.服务端返回结果异常");
                            sendErrorCode(errorCodeOrderFail);
                        } else {
                            // Passes the PlacedOrderInfo to case 100, which reports the order and
                            // opens the billing screen.
                            Message msg = new Message();
                            msg.what = 100;
                            msg.obj = rs;
                            orderHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void exception(Exception e) {
                        SdkUtil.logError(TAG, "下单失败.可能因为网络原因");
                        sendErrorCode(errorCodeOrderFail);
                    }

                    @Override
                    public void fail(String err_code, String err_msg) {
                        SdkUtil.logError(TAG, err_code + "下单失败." + err_msg);
                        // Keeps the server's code so the 110 handler can pick a specific message;
                        // an empty code falls back to 1004.
                        if (TextUtils.isEmpty(err_code)) {
                            err_code = errorCodeOrderFail;
                        }
                        sendErrorCode(err_code);
                    }
                });
    }

    /**
     * Receives the game's extension value; success casts it to String, so any other type throws
     * ClassCastException.
     */
    private class ExtendCallback implements OasisCallback {

        @Override
        public void success(Object obj) {
            placeOrder((String) obj);
        }

        @Override
        public void error(String message) {
            SdkUtil.logError(TAG, "获取ext失败，请游戏方研发检查接口getExtValue.\n返回结果：" + message);
            sendErrorCode(errorCodeExtendFail);
        }
    }

    private void sendErrorCode(String errCode) {
        Message msg = new Message();
        msg.what = 110;
        msg.obj = errCode;
        orderHandler.sendMessage(msg);

    }

    /**
     * Uses the orderId written into payInfo in case 100; status and message are carried unchanged
     * to the final result notification.
     */
    private void queryOrderStatus(int status, String message) {
        if (index < max) {
            index++;
        }
        ApiClient.getInstance().checkOrderStatus(payInfo.orderId,
                new RequestCallback() {
                    // Any successful response ends polling as delivered, whatever the returned
                    // object holds.
                    @Override
                    public void success(Object rs, String nonce, String signature) {
                        Message msg = new Message();
                        msg.what = 121;
                        msg.arg1 = status;
                        msg.obj = message;
                        orderHandler.sendMessage(msg);
                    }

                    @Override
                    public void exception(Exception e) {
                        handleQueryFailure(status, message);
                    }

                    @Override
                    public void fail(String err_code, String err_msg) {
                        handleQueryFailure(status, message);
                    }
                });
    }

    /**
     * Shared by exception and fail, so network errors and server rejections are retried the same
     * way.
     */
    private void handleQueryFailure(int status, String message) {
        if (index < max) {
            // 没有查询到结果，延迟（3秒乘以已查询次数）后重新查询
            Message msg = new Message();
            msg.what = 120;
            msg.arg1 = status;
            msg.obj = message;
            orderHandler.sendMessageDelayed(msg, 3000 * index);
        } else {
            // 无法获取回调
            if (isPageClose()) {
                SdkUtil.notifyPayResult(payInfo, status, "支付成功，游戏币发送状态未知，玩家不再尝试获取发钻状态");
                finish();
                return;
            }
            setWaitScreen(false);
            final AlertDialog dialog = new AlertDialog.Builder(
                    OasisSdkPayOrder.this).create();
            dialog.show();
            dialog.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            TextView sure = (TextView) dialog
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
            sure.setText(getResources().getString(
                    R.string.oasisgames_sdk_pay_google_notice_alert_retry));
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    setWaitScreen(true);
                    // index is already at max, so a retry makes exactly one more query, and if it
                    // fails this dialog comes back.
                    queryOrderStatus(status, message);
                }
            });
            TextView close = (TextView) dialog
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
            close.setText(getResources().getString(
                    R.string.oasisgames_sdk_pay_google_notice_alert_close));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // Closing gives up polling and reports the original success status with
                    // delivery unknown.
                    SdkUtil.notifyPayResult(payInfo, status, "支付成功，游戏币发送状态未知，玩家不再尝试获取发钻状态");
                    finish();
                }
            });
            TextView txt = (TextView) dialog
                    .findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
            txt.setText(getResources().getString(R.string.oasisgames_sdk_pay_google_notice_alert_content));
        }
    }

    /**
     * Static, and holding the activity only weakly, so pending delayed retries do not keep a
     * destroyed activity alive; a message that arrives after the activity is collected is dropped.
     */
    public static class OrderHandler extends Handler {
        private WeakReference<OasisSdkPayOrder> mOuter;// 使用弱引用会被回收
        public OrderHandler(OasisSdkPayOrder activity) {
            mOuter = new WeakReference<OasisSdkPayOrder>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkPayOrder outer = mOuter.get();
            if(outer!=null) {
                switch (msg.what) {
                    // Reports the placed order, saves its id into payInfo, then opens the billing
                    // screen for the channel.
                    case 100:  // 下单成功
                        PlacedOrderInfo orderInfo = (PlacedOrderInfo) msg.obj;

                        // 下单事件统计
                        try {
                            HashMap<String, String> sendmap = new HashMap<String, String>();
                            sendmap.put("servertype", GameState.currentUser.serverType);
                            sendmap.put("product_id", outer.payInfo.price_product_id);
                            sendmap.put("payment_channal", outer.payInfo.pay_way);
                            sendmap.put("cost", outer.payInfo.amount);
                            sendmap.put("currency", outer.payInfo.currency);
                            sendmap.put("value", outer.payInfo.game_coins);


                            sendmap.put("oas_order_id", orderInfo.oas_order_id);
                            sendmap.put("third_party_orderid", "");
                            sendmap.put("result_code", "");

                            // 关键字及附加信息
                            sendmap.put("!level", GameState.currentUser.level);
                            sendmap.put("!vip_level", GameState.currentUser.vip_level);
                            sendmap.put("!pay_amount", orderInfo.statistics_amount);

                            EventReporter.report("sdk_order", sendmap, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG,
                                    outer.payInfo.pay_way + "sdk_order-> send mdata fail.");
                        }
                        // 下单信息写入到payinfo
                        outer.payInfo.setOrderId(orderInfo.oas_order_id);

                        Intent intent = new Intent();


                        // Every branch puts payInfo; the Google and Samsung screens also get the
                        // order id as "oasOrderid", and any other pay_way opens the common pay
                        // screen.
                        intent.putExtra("payInfo", outer.payInfo);
                        intent.putExtra("oasOrderInfo", orderInfo);

                        // 根据pay_way跳转对应的支付界面
                        if (googlePayWay.equals(outer.payInfo.pay_way)) {
                            intent.putExtra("payInfo", outer.payInfo);
                            intent.putExtra("oasOrderid", outer.payInfo.orderId);
                            intent.setClass(outer, GooglePlayBillingActivity.class);
                        } else if (samsungPayWay.equals(outer.payInfo.pay_way)) {
                            intent.putExtra("payInfo", outer.payInfo);
                            intent.putExtra("oasOrderid", outer.payInfo.orderId);
                            intent.setClass(outer, SamsungBillingActivity.class);
                        } else {
                            intent.putExtra("payInfo", outer.payInfo);
                            intent.setClass(outer, OasisSdkPayCommonActivity.class);
                        }
                        // Request code 1000 is the one onActivityResult treats as a payment
                        // return.
                        outer.startActivityForResult(intent, 1000);
                        break;
                    case 110:
                        // Ignored while the page is closing, so a late error does not show UI or
                        // notify a second time.
                        if (outer.isPageClose())
                            return;
                        // 下单异常，结束Activity，返回用户下单异常
                        String err_code = (String) msg.obj;
                        // Groups server codes into a few display keys, and anything else shows a
                        // generic toast. For example "1100007" maps to "1100001" and shows the
                        // resource oasisgames_sdk_pay_place_order_error_1100001, while local codes
                        // such as "1002" keep "1004" and show the toast.
                        String pay_error = "1004";
                        if ("100000".equals(err_code) || "100001".equals(err_code)
                                || "100002".equals(err_code)
                                || "100003".equals(err_code)) {
                            pay_error = "100000";
                        } else if ("1100001".equals(err_code)
                                || "1100006".equals(err_code)
                                || "1100007".equals(err_code)) {
                            pay_error = "1100001";
                        } else if ("1100003".equals(err_code)
                                || "1100005".equals(err_code)
                                || "1100008".equals(err_code)) {
                            pay_error = "1100003";
                        } else if ("1100004".equals(err_code)) {
                            pay_error = "1100004";
                        }


                        if ("1004".equals(pay_error)) {
                            SdkUtil.showToast(outer,
                                    outer.getResources().getString(R.string.oasisgames_sdk_pay_btn_error1));
                        } else {
// 根据错误类型作国际化展示
                            SdkUtil.showMessageByName(outer, "oasisgames_sdk_pay_place_order_error_"
                                    + pay_error);
                        }
                        // Notifies with no payInfo and status 0; the original code, not the mapped
                        // one, goes into the message.
                        SdkUtil.notifyPayResult(null, 0, " ErrorCode:" + msg.obj);
                        outer.finish();
                        break;
                    case 120:
                        // Each 120 message, whether first or delayed, starts exactly one status
                        // query.
                        outer.queryOrderStatus(msg.arg1, (String) msg.obj);

                        break;
                    // Delivery confirmed: reports the status that came back from the billing
                    // screen.
                    case 121:
                        SdkUtil.showToast(outer,
                                outer.getResources().getString(R.string.oasisgames_sdk_pay_error_success));
                        SdkUtil.notifyPayResult(outer.payInfo, msg.arg1,
                                "支付成功，且游戏币发送成功");
                        outer.finish();
                        break;
                    default:
                        break;
                }
            }

        }
    }


    /**
     * 1、支付成功返回 2、支付取消返回 3、支付失败返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);
        // 判断调起界面支付返回
        if (requestCode == 1000) {
            // Used when the billing screen returns no intent, no "message" extra, or an empty one.
            String message = "用户取消操作";
            if (result != null && result.hasExtra("message")) {
                message = result.getStringExtra("message");
                if (TextUtils.isEmpty(message)) {
                    message = "用户取消操作";
                }
            }
            // 存在orderid，并且支付成功
            if (!TextUtils.isEmpty(payInfo.orderId) && Activity.RESULT_OK == resultCode) {
                // 开始查询游戏币发送状态
                Message msg = new Message();
                msg.what = 120;
                msg.arg1 = resultCode;
                msg.obj = message;
                orderHandler.sendMessage(msg);
            } else {
                SdkUtil.notifyPayResult(payInfo, resultCode, message);
                finish();
            }
        } else {// 异常关闭页面
            // A result for any other request code is reported as a cancellation with status 4.
            SdkUtil.notifyPayResult(payInfo, 4, "用户取消支付操作");
            finish();
        }
    }

    // 返回键时通知取消支付操作
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back notifies a cancellation with status 4 and no payInfo, then still hands the key to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SdkUtil.notifyPayResult(null, 4, "用户取消支付操作");
        }

        return super.onKeyDown(keyCode, event);
    }
}
