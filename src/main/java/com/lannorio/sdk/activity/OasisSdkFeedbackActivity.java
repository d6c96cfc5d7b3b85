/*
 * Shows one notice text chosen from the launching intent's extras, and closes when the close view
 * is tapped.
 */
package com.lannorio.sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannorio.sdk.base.integration.SdkUtil;

/**
 * 封号提示页：登录或绑定时服务端返回-13到-16，显示对应的提示，
 * extra "error" 为错误码（可空），"type" 0 为账号被封，1 为绑定被拒（-16）
 */
public class OasisSdkFeedbackActivity extends OasisSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_feedback);
        initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        setTitle(getString(R.string.oasisgames_sdk_feedback_title));

        String error = getIntent().getStringExtra("error");
        int type = getIntent().getIntExtra("type", 0);
        // 有错误码且有对应文案时用错误码的文案，否则按type显示
        int textId = 0;
        if (!TextUtils.isEmpty(error)) {
            // The minus signs are stripped to build the resource name, so error "-13" looks up
            // oasisgames_sdk_common_errorcode_negative_13; the check below falls back whenever the
            // lookup yields an id of 0 or less.
            textId = SdkUtil.getResourceId("com.lannorio.sdk.activity", "string", "oasisgames_sdk_common_errorcode_negative_" + error.replace("-", ""));
        }
        if (textId <= 0) {
            // Any type other than 1, including the default 0 when the extra is absent, shows
            // notice 0.
            textId = type == 1 ? R.string.oasisgames_sdk_feedback_notice_1 : R.string.oasisgames_sdk_feedback_notice_0;
        }
        ((TextView) findViewById(R.id.oasisgames_sdk_feedback_notice)).setText(textId);
        findViewById(R.id.oasisgames_sdk_feedback_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
