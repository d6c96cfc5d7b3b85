/*
 * Shows the password reset page for GameState.currentUser and submits the new password. init
 * branches on currentUser.last_change_pwd_time. With "0" it sets a title and notice and hides the
 * skip button, and back or toolbar presses only repeat the notice. With "1" it shows a back icon
 * and a skip button that closes the page. The submit button runs validateInput and then
 * submitPasswordReset. Its ApiClient callback only posts message codes to ResetHandler, which
 * clears the wait screen, shows a toast and closes the page on success.
 */
package com.lannorio.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.lang.ref.WeakReference;

/**
 * 重置密码页
 */
public class OasisSdkLoginResetActivity extends OasisSdkBaseActivity {

    // 日志标签
    public static final String TAG = OasisSdkLoginResetActivity.class.getName();
    // 提示
    TextView noticeText;
    // 密码1
    EditText passwordField;
    // 密码2
    EditText confirmPasswordField;
    // 提交
    TextView submitButton;
    // 跳过
    TextView jumpButton;

    /**
     * Trimmed field values stored by validateInput and read by submitPasswordReset when it builds
     * the request.
     */
    String password = "";
    String confirmPassword = "";

    // 消息处理器
    public ResetHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_login_reset);
        // Created before the submit listener is bound, so request callbacks always have a handler
        // to post to.
        handler = new ResetHandler(this);
        init();
        bindSubmitListener();
        this.setWaitScreen(false);
    }

    /**
     * 控件初始化
     */
    private void init() {
        noticeText = (TextView) findViewById(R.id.oasisgames_sdk_login_reset_notice);
        passwordField = (EditText) findViewById(R.id.oasisgames_sdk_login_reset_pw);
        confirmPasswordField = (EditText) findViewById(R.id.oasisgames_sdk_login_reset_repw);
        submitButton = (TextView) findViewById(R.id.oasisgames_sdk_login_reset_submit);
        jumpButton = (TextView) findViewById(R.id.oasisgames_sdk_login_reset_jump);

        // Values other than "0" and "1" skip both branches, leaving the toolbar, title, hints and
        // skip button as the layout defines them.
        if ("0".equalsIgnoreCase(GameState.currentUser.last_change_pwd_time)) {
            this.initializeToolbar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            }, 0, 0, null);
            setTitle(R.string.oasisgames_sdk_login_reset_title_2);
            noticeText.setText(R.string.oasisgames_sdk_login_reset_notice_2);
            ((TextInputLayout) findViewById(R.id.oasisgames_sdk_login_reset_pw_layout)).setHint(getResources().getString(R
                    .string.oasisgames_sdk_login_password_text));
            ((TextInputLayout) findViewById(R.id.oasisgames_sdk_login_reset_repw_layout)).setHint(getResources().getString(R
                    .string.oasisgames_sdk_login_repassword_text));
            jumpButton.setVisibility(View.GONE);
        }
        else if ("1".equalsIgnoreCase(GameState.currentUser.last_change_pwd_time)) {
            this.initializeToolbar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
            setTitle(R.string.oasisgames_sdk_login_reset_title);
            noticeText.setText(R.string.oasisgames_sdk_login_reset_notice_1);
            ((TextInputLayout) findViewById(R.id.oasisgames_sdk_login_reset_pw_layout)).setHint(getResources().getString(R
                    .string.oasisgames_sdk_modify_2));
            ((TextInputLayout) findViewById(R.id.oasisgames_sdk_login_reset_repw_layout)).setHint(getResources().getString(R
                    .string.oasisgames_sdk_modify_3));
            jumpButton.setVisibility(View.VISIBLE);
            // Skip closes the page without a request and without setting a result.
            jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 提交监听
     */
    private void bindSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitPasswordReset();
                }
            }
        });
    }

    /**
     * 处理返回键
     */
    private void handleBack() {
        // While last_change_pwd_time is "0", back presses only repeat the notice; otherwise,
        // including when currentUser is null, the page closes.
        if (GameState.currentUser != null && "0".equalsIgnoreCase(GameState.currentUser.last_change_pwd_time)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_login_reset_notice_2));
        } else {
            this.finish();
        }
    }

    /**
     * 监听点击系统的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the system does not close the activity by itself; handleBack
        // decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * 输入校验
     */
    private boolean validateInput() {
        // Checks run in order and stop at the first failure, each with one toast. Example: "abc"
        // fails the length check, and "abc def gh" passes the length check but fails on the space.
        // Trimming runs first, so only inner spaces reach the contains(" ") test.
        password = passwordField.getText().toString().trim();
        confirmPassword = confirmPasswordField.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_modify_5));
            return false;
        }

        // The bound is 6 to 20 characters inclusive, counted on the trimmed text.
        if (password.length() < 6 || password.length() > 20) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_login_password_notice_error));
            return false;
        }

        if (!SdkUtil.isPasswordValid(password) || password.contains(" ")) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_login_password_notice_error3));
            return false;
        }

        // The confirmation is compared after trimming, so it must match the trimmed password
        // exactly.
        if (!password.equals(confirmPassword)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_modify_6));
            return false;
        }

        return true;
    }

    /**
     * 提交密码重置
     */
    private void submitPasswordReset() {
        // The wait screen stays up until ResetHandler handles the result message; codes 0, 2, 3
        // and 5 each clear it.
        setWaitScreen(true);
        // Callbacks only post message codes: 0 for success, 5 for an exception, 3 for a failure
        // without a code, and 2 for a coded failure with the number in arg1. The UI work then runs
        // on the main thread, where the handler was created in onCreate.
        ApiClient.getInstance().resetPassword(GameState.currentUser.loginuid, password, confirmPassword, new RequestCallback() {
            @Override
            public void success(Object result, String resultCode, String msg) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void exception(Exception e) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void fail(String resultCode, String msg) {
                if (TextUtils.isEmpty(resultCode)) {
                    handler.sendEmptyMessage(3);
                } else {
                    Message message = new Message();
                    message.what = 2;
                    // resultCode must be a decimal integer such as "-4"; any other text makes
                    // Integer.valueOf throw NumberFormatException here, and no message is sent.
                    message.arg1 = Integer.valueOf(resultCode);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * alive; messages that arrive after the activity is gone are dropped.
     */
    static class ResetHandler extends Handler {
        private WeakReference<OasisSdkLoginResetActivity> mOuter;

        public ResetHandler(OasisSdkLoginResetActivity activity) {
            this.mOuter = new WeakReference<OasisSdkLoginResetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkLoginResetActivity _activity = mOuter.get();
            if (_activity != null) {
                switch (msg.what) {
                    // Success takes two steps: 0 clears the wait screen and posts 1, and 1 then
                    // shows the toast and closes the page.
                    case 0:
                        _activity.setWaitScreen(false);
                        _activity.handler.sendEmptyMessage(1);
                        break;
                    case 1:
                        SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_modify_7));
                        _activity.finish();
                        break;
                    case 2:
                        // -4 has its own message; any other code shows the generic error text
                        // followed by two spaces and the number.
                        if (msg.arg1 == -4) {
                            SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_modify_8));
                        } else {
                            SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_common_errorcode_negative_999) + "  " + msg.arg1);
                        }
                        _activity.setWaitScreen(false);
                        break;
                    case 3:
                        _activity.setWaitScreen(false);
                        SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_error_exception));
                        break;
                    case 5:
                        _activity.setWaitScreen(false);
                        SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception));
                        break;
                }
            }
        }
    }
}
