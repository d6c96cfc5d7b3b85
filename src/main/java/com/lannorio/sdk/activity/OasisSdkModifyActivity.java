/*
 * Lets a signed-in user change the password by entering the old one and the new one twice.
 * onCreate inflates the layout, creates ModifyHandler, sets the toolbar and title, then binds the
 * submit button to validateInput and submitPasswordChange. The ApiClient.modifyPassword callback
 * only posts message codes to ModifyHandler: 0 for success, 2 for a coded failure, 3 for a failure
 * without a code and 5 for an exception. The handler clears the wait screen and shows a toast, and
 * it closes the page after success.
 */
package com.lannorio.sdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.lang.ref.WeakReference;

/**
 * Change-password page; unlike the reset page it requires the old password, passes no user id to
 * ApiClient, and has no skip button or blocked back handling.
 */
public class OasisSdkModifyActivity extends OasisSdkBaseActivity {

    // 日志标签
    public static final String TAG = OasisSdkModifyActivity.class.getName();
    // 旧密码
    EditText oldPasswordField;
    // 新密码
    EditText newPasswordField;
    // 确认密码
    EditText confirmNewPasswordField;
    // 提交按钮
    TextView submitButton;

    /**
     * Trimmed inputs stored by validateInput and sent by submitPasswordChange.
     */
    String oldPassword = "";
    String newPassword = "";
    String confirmNewPassword = "";

    // 消息处理器
    public ModifyHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_modify);
        // Created before the submit listener is bound, so request callbacks can always post to it.
        handler = new ModifyHandler(this);
        this.initializeToolbar(R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        this.setTitle(R.string.oasisgames_sdk_pcenter_notice_3);
        init();
        bindSubmitListener();
        this.setWaitScreen(false);
    }

    /**
     * 初始化
     */
    private void init() {
        oldPasswordField = (EditText) findViewById(R.id.oasisgames_sdk_modify_oldpw);
        newPasswordField = (EditText) findViewById(R.id.oasisgames_sdk_modify_newpw);
        confirmNewPasswordField = (EditText) findViewById(R.id.oasisgames_sdk_modify_newrepw);
        submitButton = (TextView) findViewById(R.id.oasisgames_sdk_modify_submit);
    }

    /**
     * 绑定提交监听
     */
    private void bindSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitPasswordChange();
                }
            }
        });
    }

    /**
     * 输入校验
     */
    private boolean validateInput() {
        // Checks stop at the first failure with one toast, in this order: empty old password,
        // empty new password, length outside 6 to 20, failed rule check or an inner space, then a
        // confirmation mismatch. The old password is only checked for emptiness; its correctness
        // is left to the server. Example: "pass 12" passes the length check and stops at the space
        // check.
        oldPassword = oldPasswordField.getText().toString().trim();
        newPassword = newPasswordField.getText().toString().trim();
        confirmNewPassword = confirmNewPasswordField.getText().toString().trim();

        if (TextUtils.isEmpty(oldPassword)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_modify_4));
            return false;
        }

        if (TextUtils.isEmpty(newPassword)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_modify_5));
            return false;
        }

        if (newPassword.length() < 6 || newPassword.length() > 20) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_login_password_notice_error));
            return false;
        }

        if (!SdkUtil.isPasswordValid(newPassword) || newPassword.contains(" ")) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_login_password_notice_error3));
            return false;
        }

        if (!newPassword.equals(confirmNewPassword)) {
            SdkUtil.showToast(this, getResources().getString(R.string.oasisgames_sdk_modify_6));
            return false;
        }

        return true;
    }

    /**
     * 提交修改的密码
     */
    private void submitPasswordChange() {
        // The wait screen stays up until ModifyHandler handles the result message; codes 0, 2, 3
        // and 5 each clear it.
        setWaitScreen(true);
        ApiClient.getInstance().modifyPassword(oldPassword, newPassword, confirmNewPassword, new RequestCallback() {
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
                    // resultCode must be a decimal integer; other text makes Integer.valueOf throw
                    // NumberFormatException inside the callback, and no message is posted.
                    message.arg1 = Integer.valueOf(resultCode);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Holds the activity only through a WeakReference, so pending messages do not keep a closed
     * page in memory; messages that arrive after it is collected are ignored.
     */
    static class ModifyHandler extends Handler {
        private WeakReference<OasisSdkModifyActivity> mOuter;

        public ModifyHandler(OasisSdkModifyActivity activity) {
            this.mOuter = new WeakReference<OasisSdkModifyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkModifyActivity _activity = mOuter.get();
            if (_activity != null) {
                switch (msg.what) {
                    // Success takes two steps: 0 clears the wait screen and posts 1, which shows
                    // the toast and closes the page.
                    case 0:
                        _activity.setWaitScreen(false);
                        _activity.handler.sendEmptyMessage(1);
                        break;
                    case 1:
                        SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_modify_7));
                        _activity.finish();
                        break;
                    case 2:
                        // Codes -4 and -34 show the same message; other codes show the generic
                        // error text followed by two spaces and the number.
                        if (msg.arg1 == -4) {
                            SdkUtil.showToast(_activity, _activity.getResources().getString(R.string.oasisgames_sdk_modify_8));
                        } else if (msg.arg1 == -34) {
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
