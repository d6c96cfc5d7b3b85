/*
 * Shows the account's personal-info web page in a WebView with JavaScript enabled, in the
 * configured language. The toolbar back icon and the system back key both end in close(), which
 * sets RESULT_OK. The back key walks back through the page history first.
 */
package com.lannorio.sdk.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;

/**
 * 网页页面：type 1 为完善个人信息页（自动登录后的提示打开），关闭时返回RESULT_OK
 */
public class OasisSdkWebActivity extends OasisSdkBaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_web);
        // The toolbar's back icon closes the page at once, skipping the web history.
        initializeToolbar(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.oasisgames_sdk_account_info));

        webView = (WebView) findViewById(R.id.oasisgames_sdk_web_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = "https://mobile.example/user/PersonalInfo.php?lang=" + GlobalConfig.getInstance().language;
        // The session uid and token are added as query parameters only for type 1 and only while a
        // user is logged in; otherwise the page opens with the language alone.
        if (getIntent().getIntExtra("type", 0) == 1 && GameState.currentUser != null) {
            url += "&uid=" + GameState.currentUser.uid + "&token=" + GameState.currentUser.token;
        }
        webView.loadUrl(url);
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves one page back in the WebView's history while there is one, and closes the
        // screen only at the first page; the key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so its resources are
        // released.
        webView.destroy();
        super.onDestroy();
    }
}
