/*
 * Loads the server pay page for the order in a WebView, and turns the first redirect carrying
 * pay_status, or a back press, into the activity result with a "message" extra.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannorio.sdk.base.entity.PayInfoDetail;
import com.lannorio.sdk.base.integration.GlobalConfig;

/**
 * 其它支付方式：在WebView中打开服务器的支付页面。页面结束时跳转到带pay_status参数的地址，
 * "success"返回-1（随后由订单页查询发钻状态），其它返回1；返回键为取消支付，返回2
 */
public class OasisSdkPayCommonActivity extends OasisSdkBaseActivity {
    PayInfoDetail payInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfo = (PayInfoDetail) getIntent().getSerializableExtra("payInfo");
        // Without payInfo the screen closes at once with result 1, before any view is set.
        if (payInfo == null) {
            finishWithResult(1, "参数不对，无法获取支付平台套餐.");
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL without pay_status returns false, so the WebView loads it as usual.
                String status = Uri.parse(url).getQueryParameter("pay_status");
                if (status == null) {
                    return false;
                }
                // Any other status, e.g. "failed", gives result 1, and the status itself is passed
                // on as the message.
                finishWithResult("success".equals(status) ? RESULT_OK : 1, status);
                return true;
            }
        });
        // Trailing slashes are stripped from apiUrl before "/payPage" is appended, and both query
        // values are URL-encoded.
        webView.loadUrl(GlobalConfig.getInstance().apiUrl.replaceAll("/+$", "") + "/payPage?oas_order_id=" + Uri.encode(payInfo.orderId)
                + "&pay_way=" + Uri.encode(payInfo.pay_way));
    }

    @Override
    public void onBackPressed() {
        finishWithResult(2, "取消支付");
    }

    private void finishWithResult(int resultCode, String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        setResult(resultCode, intent);
        finish();
    }
}
