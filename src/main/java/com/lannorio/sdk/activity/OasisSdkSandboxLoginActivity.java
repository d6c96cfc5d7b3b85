/*
 * Drives a sandbox account screen that toggles between login (mode 1) and register (mode 2),
 * taking its starting mode and caller type from intent extras. Submitting validates the trimmed
 * input, then login or register sends an ApiClient request whose LoginCallback turns success, fail
 * and exception into handler messages 0, 3 and 5. LoginHandler runs these on the main thread,
 * hides the wait screen and clears isThreadRunning. On success it checks GameState.currentUser
 * before posting message 1, which sets the result, reloads the game and finishes. isThreadRunning
 * is shared by the request methods, the handler, switchMode and onKeyDown, which swallows every
 * key while it is set.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;

import java.lang.ref.WeakReference;

/**
 * Login and registration screen for sandbox accounts.
 */
public class OasisSdkSandboxLoginActivity extends OasisSdkBaseActivity 
{

    // Switch login and register;
    private int loginMode = 1;

    /**
     * Created in onCreate on the main thread, so callbacks from ApiClient are delivered to the UI
     * thread through it; the handler also reaches it through activity.handler to post message 1
     * after a success.
     */
    public LoginHandler handler = null;
    // Set while a request is in progress.
    boolean isThreadRunning = false;

    private EditText passwordInput;
    private EditText usernameInput;
    private Button submitButton;
    private TextView customerLoginView;
    /**
     * The value "auto_login", in any case, hides the toolbar up arrow in login mode and makes back
     * do nothing there, so back cannot close this screen in that case.
     */
    String fromType = "game";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oasisgames_sdk_sandbox_login_view);
        Intent intent = getIntent();
        if (intent != null) {
            // Extras arrive as strings; action_type_sandbox is parsed into the mode, where 1 is
            // login and 2 is register, and a non-numeric value makes Integer.parseInt throw
            // NumberFormatException.
            if (!TextUtils.isEmpty(intent.getStringExtra("action_type_sandbox")))
                loginMode = Integer.parseInt(intent.getStringExtra("action_type_sandbox"));

            if (!TextUtils.isEmpty(intent.getStringExtra("from_type_sandbox")))
                fromType = intent.getStringExtra("from_type_sandbox");
        }

        // Built before initViews wires the click listeners that start requests answered through
        // this handler.
        handler = new LoginHandler(this);
        initViews();

        // Adapt the layout to notched screens.
        NotchFitManager.fitNotch(OasisSdkSandboxLoginActivity.this, findViewById(R.id.oasisgames_sdk_login_login_view_oasis_sandbox_notch_content),
                mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a request is pending, every key is consumed, so the user cannot leave or switch
        // mode mid-request.
        if (isThreadRunning) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loginMode == 2) {
                // If in register mode, then press the back to login mode.
                loginMode = 1;
                switchMode(loginMode);
                return true;
            } else if (loginMode == 1) {
                if ("auto_login".equalsIgnoreCase(fromType)) {
                    return true;
                } else {
                    exitActivity();
                    return true;
                }
            }
        }
        // Reached for keys other than back, and for back when loginMode is neither 1 nor 2.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the views, attaches their listeners, then calls switchMode so the title, toolbar and
     * button text match the starting mode.
     */
    private void initViews() {
        submitButton = (Button) findViewById(R.id.oasisgames_sdk_login_login_view_submit_sandbox);
        usernameInput = (EditText) findViewById(R.id.oasisgames_sdk_login_login_view_username_sandbox);
        passwordInput = (EditText) findViewById(R.id.oasisgames_sdk_login_login_view_password_sandbox);
        customerLoginView = (TextView) findViewById(R.id.oasisgames_sdk_login_customer_login_sandbox);
        customerLoginView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty credentials make login take the auto path (type 1, "auto") instead of
                // sending an account; submit never reaches this case because validation rejects
                // empty input.
                login("","");
            }
        });

        // submit onclick listener
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait screen is shown before validation and hidden again on failure; on
                // success, login or register show it again and keep it until the handler answers.
                setWaitScreen(true);
                String username = usernameInput.getText().toString().trim();
                String passwd = passwordInput.getText().toString().trim();
                // check the Input.
                if (!validateInput(username, passwd)) {
                    setWaitScreen(false);
                    return;
                }
                switch (loginMode) {
                    case 1:
                        login(username, passwd);
                        break;
                    case 2:// 2 is register mode
                        register(username, passwd);
                        break;
                }
            }

            // Username: 6 to 50 characters, containing "@" and passing SdkUtil.isEmail. Password:
            // 6 to 20 characters, passing SdkUtil.isPasswordValid and having no space. Both are
            // trimmed first, so surrounding spaces never count. The first failing rule shows its
            // toast and returns false.
            private boolean validateInput(String username, String passwd) {
                if (TextUtils.isEmpty(username)) {
                    SdkUtil.showToast(OasisSdkSandboxLoginActivity.this, "请输入正确的邮箱地址");
                    return false;
                } else if (username.length() < 6
                        || username.length() > 50) {
                    SdkUtil.showToast(OasisSdkSandboxLoginActivity.this, "长度应该在6-50个字符之间");
                    return false;
                } else if (!username.contains("@")
                        || !SdkUtil.isEmail(username)) {
                    SdkUtil.showToast(OasisSdkSandboxLoginActivity.this, "请输入正确的邮箱地址");
                    return false;
                } else {
                    if (TextUtils.isEmpty(passwd)) {
                        SdkUtil.showToast(OasisSdkSandboxLoginActivity.this, "请输入密码");
                        return false;
                    } else if (passwd.length() < 6
                            || passwd.length() > 20) {
                        SdkUtil.showToast(
                                OasisSdkSandboxLoginActivity.this,
                                "密码在6-20个字符之间");
                        return false;
                    } else if (!SdkUtil.isPasswordValid(passwd) || passwd.contains(" ")) {
                        SdkUtil.showToast(OasisSdkSandboxLoginActivity.this, "密码不能包含&、#、空格");
                        return false;
                    }
                }
                return true;
            }
        });
        // Runs after both listeners are set so the initial mode shows its title, toolbar and
        // button text.
        switchMode(loginMode);
    }

    /**
     * Rebuilds the toolbar, title, button text and customer-login visibility for a mode, clears
     * both inputs and resets isThreadRunning; any value other than 1 or 2 changes nothing.
     */
    public void switchMode(int mode) {
        switch (mode) {
            // 1 is login mode.
            case 1:
                initializeToolbar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitActivity();
                    }
                }, R.drawable.oasisgames_sdk_common_head_sysback,
                        R.drawable.oasisgames_sdk_history_change_user,
                        new View.OnClickListener() {
                    // The right toolbar button, drawn with the change-user icon, enters register
                    // mode.
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginMode = 2;
                                switchMode(loginMode);
                            }
                        });
                    }
                });
                // For auto login the up arrow is hidden, in line with onKeyDown, which also
                // ignores back in this case.
                if ("auto_login".equalsIgnoreCase(fromType)) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
                setTitle("沙箱账号登录");
                // The customer login link is hidden when the current user's type is 1 and shown
                // otherwise; register mode always hides it.
                if (GameState.currentUser.type == 1) {
                    customerLoginView.setVisibility(View.GONE);
                } else {
                    customerLoginView.setVisibility(View.VISIBLE);
                }
                usernameInput.setText("");
                passwordInput.setText("");
                submitButton.setText("登录");
                isThreadRunning = false;
                break;
            case 2:
                // Register mode's left listener returns to login mode, and its right slot gets 0
                // and null instead of a drawable and listener.
                initializeToolbar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If in register mode, then press the back to login mode.
                        loginMode = 1;
                        switchMode(loginMode);
                    }
                },
                        R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
                setTitle("沙箱账号注册");
                customerLoginView.setVisibility(View.GONE);
                usernameInput.setText("");
                passwordInput.setText("");
                submitButton.setText("注册");
                isThreadRunning = false;
                break;
        }
    }

    private void exitActivity() {
        finish();
    }

    /**
     * When SdkUtil.isLoginInProgress is true, no result is set and the game is not reloaded; the
     * screen still finishes.
     */
    private void handleResultForActivity() {
        // In order: set RESULT_OK, clear the login state, then ask the platform interface, when
        // one is set, to reload the game with GameState.currentUser and log the reload.
        if (!SdkUtil.isLoginInProgress()) {
            setResult(Activity.RESULT_OK);
            SdkUtil.clearLoginState();

            if (GameState.platformInterface != null) {
                GameState.platformInterface.reloadGame(GameState.currentUser);
                SdkUtils.logReloadGame();
            }
        }
        finish();
    }

    /**
     * register sandbox account
     */
    private void register(String username, String passwd) {
        // The flag is set before the request so onKeyDown blocks keys until the handler clears it.
        setWaitScreen(true);
        isThreadRunning = true;
        ApiClient.getInstance().register(username, passwd,
                new LoginCallback());
    }

    /**
     * login
     */
    private void login(String username, String passwd) {
        setWaitScreen(true);
        isThreadRunning = true;

        // Both empty selects the auto path with no credentials; otherwise type 2 with "oas" sends
        // the username twice along with the password.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(passwd)) {
            ApiClient.getInstance().login(1, "auto", "", "", "", "", new LoginCallback());
        } else {
            ApiClient.getInstance().login(2, "oas", username, passwd, username, "", new LoginCallback());
        }

    }

    /**
     * Maps outcomes to handler codes: success 0, fail 3, exception 5. The callback touches no
     * views, leaving all UI work to the handler thread.
     */
    private class LoginCallback implements RequestCallback {
        @Override
        public void success(Object obj, String code, String msg) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void exception(Exception e) {
            handler.sendEmptyMessage(5);
        }

        @Override
        public void fail(String code, String msg) {
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Holds the activity weakly so a pending message does not keep a finished screen alive.
     */
    static class LoginHandler extends Handler {
        private WeakReference<OasisSdkSandboxLoginActivity> mOuter;

        public LoginHandler(OasisSdkSandboxLoginActivity activity) {
            mOuter = new WeakReference<OasisSdkSandboxLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OasisSdkSandboxLoginActivity activity = mOuter.get();

            switch (msg.what) {
                // A successful request is not enough on its own: the account only counts when
                // GameState.currentUser.status is "ok"; loginMode picks whether the toast says
                // login or register.
                case 0:
                    activity.setWaitScreen(false);
                    activity.isThreadRunning = false;
                    String action = "登录";
                    if (activity.loginMode == 2)
                        action = "注册";
                    // Login successful, the server returns the data exists.
                    if ((GameState.currentUser != null)
                            && ("ok".equals(GameState.currentUser.status))) {
                        SdkUtil.showToast(activity, action + "成功\n" + "uid:"
                                + GameState.currentUser.uid);
                        // Finishing is posted as message 1 rather than called here, so it runs
                        // after this message has been handled.
                        activity.handler.sendEmptyMessage(1);
                    } else {
                        SdkUtil.showToast(activity, action + "失败.错误码:"
                                + GameState.currentUser.error + "\n"
                                + GameState.currentUser.err_msg);
                        SdkUtil.logError("Oasis-SandBox", action + "失败.错误码:"
                                + GameState.currentUser.error + "\n"
                                + GameState.currentUser.err_msg);
                    }
                    break;

                case 1:
                    activity.handleResultForActivity();
                    break;

                // Server failure (3) and exception (5) only hide the wait screen, show a toast and
                // clear isThreadRunning, leaving the screen open for another attempt.
                case 3:
                    activity.setWaitScreen(false);
                    SdkUtil.showToast(activity, "发生异常，请稍后重试");
                    activity.isThreadRunning = false;
                    break;

                case 5:
                    activity.setWaitScreen(false);
                    SdkUtil.showToast(activity, "网络异常,请稍后重试");
                    activity.isThreadRunning = false;
                    break;

            }
            super.handleMessage(msg);
        }
    }

}
