/*
 * Binds the current account to an email address, a phone number or a third-party login (Google,
 * Facebook, Twitter, LINE, VK), chosen by the "platform" intent extra. onCreate either builds a
 * form with a verification code field or launches a platform login activity, whose result comes
 * back in onActivityResult. A successful form submit or platform login ends in an ApiClient bind
 * call. Each ApiClient callback only posts a numbered message to BindHandler, which does the UI
 * work and reads the outcome from GameState.pendingUser and GameState.currentUser. Credentials of
 * the last attempt are kept in fields so a rebind can resend them after the user confirms a retry
 * dialog.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.android.http.callback.RequestCallback;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.lannorio.sdk.activity.helper.FacebookLoginHelper;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.MemberBaseInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.lannorio.sdk.base.notchfit.NotchFitManager;
import com.lannorio.sdk.base.notchfit.args.NotchScreenType;
import com.lannorio.sdk.base.task.EventReporter;
import com.lannorio.sdk.base.view.CountrySelectView;
import com.lannorio.sdk.base.view.VerifyButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Requests run off the UI path and report back only through handler, so every field below is
 * written before a request is sent and read later when its message arrives.
 */
public class OasisSdkBindActivity extends OasisSdkBaseActivity {
    public static final String TAG = OasisSdkBindActivity.class.getName();
    private View phoneLayout;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText codeInput;
    AppCompatButton submitButton;
    VerifyButton verifyButton;
    private TextView descriptionView;
    /**
     * Set to 3 by startBind and passed to bindAccount; sendBindRequest takes it as a parameter of
     * the same name, so the field and the value sent can be told apart only by where they are
     * read.
     */
    int bindState = 0;
    /**
     * username, password and nickname hold the last attempt: the typed email or phone, or the
     * third-party account, token and display name. retryBind resends them, and showBindDialog and
     * the sdk_bind/sdk_login events read username.
     */
    String username = "";
    String password = "";
    String secret = "";
    String nickname = "";
    /**
     * Read once from the intent in onCreate; it picks the login activity or the form layout, the
     * event "type" (1 for email/oas/mobile, 3 otherwise) and the loginType sent by retryBind.
     */
    String platform;
    /**
     * Compared only with "game": when equal, outcomes go to
     * GameState.platformInterface.connectCallback with source "api" and most paths finish at once;
     * otherwise the source is "sdk" and the user sees toasts and dialogs.
     */
    String fromType = "";//game申请进入，bind是给游戏返回结果

    /**
     * Created first in onCreate, before any branch can post to it; it is bound to the thread
     * running onCreate, so the callbacks' UI work runs there.
     */
    public BindHandler handler = null;
    private CountrySelectView countrySelect;


    /**
     * Message codes: 0 bind call succeeded, 1 finish with RESULT_OK, 2 show the pending user's
     * error, 3 failure (arg1 and obj carry code and text for a game caller), 5 request exception,
     * 100 rebind result. Other codes are ignored.
     */
    static class BindHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a closed activity alive.
         */
        private WeakReference<OasisSdkBindActivity> mOuter;

        public BindHandler(OasisSdkBindActivity activity) {
            mOuter = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, messages are dropped without effect.
            OasisSdkBindActivity outer = mOuter.get();
            if (null != outer) {
                switch (msg.what) {
                    // Reached when the bind request itself succeeded; whether the account was
                    // bound is decided from GameState.pendingUser, which this handler only reads.
                    case 0: {
                        outer.setWaitScreen(false);
                        // A non-game caller with no pending user gets the code -1 callback below
                        // and still goes on to the event report and message 1 further down.
                        if (GameState.platformInterface != null) {
                            if (GameState.pendingUser == null) {
                                // With no pending user the bind is treated as successful: the game
                                // is told with code -1 and the current user, and an "api" caller
                                // (fromType "game") gets the activity closed right away.
                                GameState.platformInterface.connectCallback(GameState.currentUser.platform, -1, "game".equals(outer.fromType) ? "api" : "sdk", GameState.currentUser, "Bind success!");
                                SdkUtils.logConnectCallback(GameState.currentUser.platform, -1, "game".equals(outer.fromType) ? "api" : "sdk", "Bind success!");
                                if ("game".equals(outer.fromType)) {
                                    outer.finish();
                                    return;
                                }
                            }
                            // A game caller with a pending user gets code 0 and the error text
                            // joined by a newline, then closes without the retry dialog.
                            if (GameState.pendingUser != null && "game".equals(outer.fromType)) {
                                GameState.platformInterface.connectCallback(GameState.pendingUser.platform, 0, "game".equals(outer.fromType) ? "api" : "sdk", null, GameState.pendingUser.error + "\n" + GameState.pendingUser.err_msg);
                                SdkUtils.logConnectCallback(GameState.pendingUser.platform, 0, "game".equals(outer.fromType) ? "api" : "sdk", GameState.pendingUser.error + "\n" + GameState.pendingUser.err_msg);
                                outer.finish();
                                return;
                            }
                        }
                        // Only "-8" opens the retry dialog; any other pending error is shown
                        // through message 2.
                        if (GameState.pendingUser != null) {
                            if (!TextUtils.isEmpty(GameState.pendingUser.error) && "-8".equals(GameState.pendingUser.error)) {
                                outer.showBindDialog(1);
                            } else {
                                outer.handler.sendEmptyMessage(2);
                            }
                        } else {
                            // The report is wrapped so a failure while reporting cannot stop
                            // message 1 from being sent.
                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("type", "" + ("email".equals(outer.platform) || "oas".equals(outer.platform) || "mobile".equals(outer.platform)? 1 : 3));
                                params.put("username", outer.username);
                                params.put("platform", outer.platform);
                                EventReporter.report("sdk_bind", params, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Goes through the queue instead of finishing here, so the same
                            // success path is shared with the counter update in case 1.
                            outer.handler.sendEmptyMessage(1);
                        }
                    }
                    break;
                    // Posted by RetryBindCallback on success; the rebind outcome is read from
                    // GameState.currentUser rather than from the message.
                    case 100: {//重试绑定
                        outer.setWaitScreen(false);
                        //step1 登录成功则上报登录事件并返回结果
                        if (GameState.currentUser != null && "ok".equals(GameState.currentUser.status)) {
                            // Adds the uid as an Adjust session parameter, so Adjust events sent
                            // in this session carry it.
                            Adjust.addSessionCallbackParameter("oasisuid", GameState.currentUser.uid);

                            try {
                                Map<String, String> params = new HashMap<>();
                                params.put("login_type", "" + GameState.currentUser.loginType);
                                params.put("adid", TextUtils.isEmpty(GlobalConfig.getInstance().adid) ? "" : GlobalConfig.getInstance().adid);
                                params.put("build", "Build/"+ Build.ID);
                                // With no typed username the reported name depends on loginType: 1
                                // sends "", 2 sends username, 3 sends username for google or
                                // twitter and oasnickname otherwise. Example: loginType 3 on
                                // facebook reports oasnickname.
                                if (TextUtils.isEmpty(outer.username)) {
                                    if (GameState.currentUser.loginType == 1) {
                                        params.put("username", "");
                                    } else if (GameState.currentUser.loginType == 2 ||
                                            (GameState.currentUser.loginType == 3 &&
                                                    ("google".equalsIgnoreCase(GameState.currentUser.platform) ||
                                                            "twitter".equalsIgnoreCase(GameState.currentUser.platform)))) {
                                        params.put("username", GameState.currentUser.username);
                                    } else {
                                        params.put("username", GameState.currentUser.oasnickname);
                                    }
                                } else {
                                    params.put("username", outer.username);
                                }
                                params.put("platform", GameState.currentUser.platform);
                                params.put("uid", GameState.currentUser.uid);
                                // Attribution can be null; empty strings keep channel3 and
                                // channel4 in the event either way.
                                AdjustAttribution attribution = Adjust.getAttribution();
                                if (attribution != null) {
                                    params.put("channel3", TextUtils.isEmpty(attribution.adgroup) ? "" : attribution.adgroup);
                                    params.put("channel4", TextUtils.isEmpty(attribution.creative) ? "" : attribution.creative);
                                } else {
                                    params.put("channel3", "");
                                    params.put("channel4", "");
                                }
                                Map<String, String> attributeParams = new HashMap<>();
                                attributeParams.put("login_type", "" + GameState.currentUser.loginType);
                                EventReporter.report("sdk_login", params, attributeParams);
                            } catch (Exception e) {
                                // Any failure while building or sending the event is logged, and
                                // the activity still returns its result below.
                                Log.e(TAG, outer.username + "-> add mdata event fail by sdk_login");
                            }

                            // The "from" extra lets the caller tell a rebind that logged in as
                            // another account from the plain RESULT_OK sent by message 1.
                            Intent intent = new Intent();
                            intent.putExtra("from", "bind-to-switch");
                            outer.setResult(Activity.RESULT_OK, intent);
                            outer.finish();
                            return;
                        }

                        //step2 判断出错，决定错误提示
                        if ("-4".equals(GameState.currentUser.error)) {
                            SdkUtil.showErrorCode(outer, GameState.currentUser.error);
                            outer.finish();
                        } else if ("-13".equals(GameState.currentUser.error)) {
                            SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_common_errorcode_negative_13));
                            outer.finish();
                        } else if ("-14".equals(GameState.currentUser.error)) {
                            SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_login_notice_14));
                            outer.finish();
                        } else {
                            SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_common_errorcode_negative_999) + ".Error code:" + GameState.currentUser.error);
                            outer.finish();
                        }

                    }
                    break;
                    // Reached only through case 0 when there is no pending user.
                    case 1: {
                        if ("email".equals(outer.platform) || "oas".equals(outer.platform) || "mobile".equals(outer.platform)) {
                            // The stored count is cast to int with 0 as the default; for example,
                            // a stored 2 becomes 3. Only email, oas and mobile binds are counted.
                            int count = (int) SdkUtil.getValue("OASIS_USERLOGIN_COUNT", 0);
                            count += 1;
                            SdkUtil.putValue("OASIS_USERLOGIN_COUNT", count);
                        }
                        SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_login_result_1));
                        outer.setResult(Activity.RESULT_OK);
                        outer.finish();
                    }
                    break;
                    case 2: {
                        outer.setWaitScreen(false);
                        //展示绑定失败提示
                        if (GameState.pendingUser != null && !TextUtils.isEmpty(GameState.pendingUser.error)) {
                            // These three errors show their own error notice and, while the email
                            // or phone form is shown, break before finish, so the user can try
                            // again. Third-party binds have no form and close.
                            if ("-4".equals(GameState.pendingUser.error) || "-6".equals(GameState.pendingUser.error) || "-7".equals(GameState.pendingUser.error)) {
                                SdkUtil.showErrorCode(outer, GameState.pendingUser.error);
                                if (outer.phoneLayout != null) {
                                    break;
                                }
                            } else if ("-13".equals(GameState.pendingUser.error)) {
                                outer.startActivity(new Intent()
                                        .setClass(outer, OasisSdkFeedbackActivity.class)
                                        .putExtra("type", 0));
                            } else if ("-15".equals(GameState.pendingUser.error) || "-14".equals(GameState.pendingUser.error)) {
                                outer.startActivity(new Intent()
                                        .setClass(outer, OasisSdkFeedbackActivity.class)
                                        .putExtra("type", 0));
                            } else if ("-16".equals(GameState.pendingUser.error)) {
                                outer.startActivity(new Intent()
                                        .setClass(outer, OasisSdkFeedbackActivity.class)
                                        .putExtra("type", 1));
                            } else if ("-12".equals(GameState.pendingUser.error)) {
                                // For Facebook, FacebookLoginHelper.logout is called before the
                                // notice, as onCreate does before a Facebook login.
                                if ("facebook".equals(outer.platform)) {
                                    FacebookLoginHelper.logout();
                                }
                                SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_error_exception));
                            } else if ("-20".equals(GameState.pendingUser.error)) {
                                SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_bind_same_platform));
                            } else {
                                SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_common_errorcode_negative_999) + ".Error code:" + GameState.pendingUser.error);
                            }
                        } else {
                            SdkUtil.showToast(outer, outer.getString(R.string.oasisgames_sdk_error_exception));
                        }
                        // Every outcome except -4, -6 and -7 on the form closes the screen after
                        // its notice.
                        outer.finish();
                    }
                    break;
                    // Used for failures. A game caller gets msg.arg1 as the code and msg.obj as
                    // the message; messages built without them carry 0 and null. Every path ends
                    // in finish.
                    case 3: {
                        outer.setWaitScreen(false);
                        if ("game".equals(outer.fromType) && GameState.platformInterface != null) {
                            GameState.platformInterface.connectCallback(GameState.pendingUser != null ? GameState.pendingUser.platform : outer.platform, msg.arg1, "game".equals(outer.fromType) ? "api" : "sdk", null, (String) msg.obj);
                            // The log line records code 0 while the callback above passes
                            // msg.arg1.
                            SdkUtils.logConnectCallback(GameState.pendingUser != null ? GameState.pendingUser.platform : outer.platform, 0, "game".equals(outer.fromType) ? "api" : "sdk", (String) msg.obj);
                        } else {
                            SdkUtil.showToast(outer, "" + outer.getResources().getString(R.string.oasisgames_sdk_error_exception));
                        }
                        outer.finish();
                    }
                    break;
                    // Posted when a request throws. A game caller gets code 0 and a fixed text;
                    // others get a toast. The screen closes either way.
                    case 5: {
                        outer.setWaitScreen(false);
                        if ("game".equals(outer.fromType) && GameState.platformInterface != null) {
                            GameState.platformInterface.connectCallback(GameState.pendingUser != null ? GameState.pendingUser.platform : outer.platform, 0, "game".equals(outer.fromType) ? "api" : "sdk", null, "网络异常");
                            SdkUtils.logConnectCallback(GameState.pendingUser != null ? GameState.pendingUser.platform : outer.platform, 0, "game".equals(outer.fromType) ? "api" : "sdk", "网络异常");
                        } else {
                            SdkUtil.showToast(outer, "" + outer.getResources().getString(R.string.oasisgames_sdk_login_notice_autologin_exception));
                        }
                        outer.finish();
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each third-party platform starts its own login activity with its own request code, matched
     * again in onActivityResult; email, oas and mobile build the form; anything else posts message
     * 3, which closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new BindHandler(this);
        Intent intent = getIntent();
        fromType = intent.getStringExtra("formtype");
        platform = intent.getStringExtra("platform");
        if ("google".equals(platform)) {
            // The wait screen set here is cleared again by the setWaitScreen(false) that ends
            // onCreate for every branch.
            setWaitScreen(true);
            Intent googleIntent = new Intent();
            googleIntent.setClass(this, OasisSdkLoginByGoogle.class);
            startActivityForResult(googleIntent, 65000);
        } else if ("facebook".equals(platform)) {
            // FacebookLoginHelper.logout is called before the Facebook login activity is launched.
            FacebookLoginHelper.logout();
            Intent facebookIntent = new Intent();
            facebookIntent.setClass(this, OasisSdkLoginByFacebook.class);
            startActivityForResult(facebookIntent, 65001);
        } else if ("twitter".equals(platform)) {
            Intent twitterIntent = new Intent();
            twitterIntent.setClass(this, OasisSdkLoginByTwitter.class);
            startActivityForResult(twitterIntent, 65002);
        } else if ("line".equals(platform)) {
            Intent lineIntent = new Intent();
            lineIntent.setClass(this, OasisSdkLoginByLine.class);
            startActivityForResult(lineIntent, 65003);
        } else if ("vk".equals(platform)) {
            Intent vkIntent = new Intent();
            vkIntent.setClass(this, OasisSdkLoginByVK.class);
            startActivityForResult(vkIntent, 65004);
        } else if ("email".equals(platform) || "oas".equals(platform) || "mobile".equals(platform)) {
            initViews();
        } else {
            // 不支持的平台
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = 0;
            msg.obj = "Don't support";
            handler.sendMessage(msg);
        }
        setWaitScreen(false);
    }

    /**
     * Builds the form for email, oas or mobile: the toolbar back button finishes the activity, the
     * layout is switched by platform, and the submit button runs submitBind.
     */
    private void initViews() {
        setContentView(R.layout.oasisgames_sdk_bind_email_or_phone);
        initializeToolbar(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OasisSdkBindActivity.this.finish();
            }
        }, R.drawable.oasisgames_sdk_common_head_sysback, 0, null);
        phoneLayout = (LinearLayout) findViewById(R.id.oasisgames_sdk_sublayout_phone);
        emailInput = (EditText) findViewById(R.id.oasisgames_sdk_edittext_email_address);
        phoneInput = (EditText) findViewById(R.id.oasisgames_sdk_sublayout_phone_number);
        codeInput = (EditText) findViewById(R.id.oasisgames_sdk_edittext_verify_code);
        countrySelect = (CountrySelectView) findViewById(R.id.oasisgames_sdk_sublayout_phone_code);
        descriptionView = (TextView) findViewById(R.id.oasisgames_sdk_phoneoremail_description);
        submitButton = (AppCompatButton) findViewById(R.id.oasisgames_sdk_bind_email_or_phone_submit);
        verifyButton = (VerifyButton) findViewById(R.id.oasisgames_sdk_verify_code_getbtn);

        if ("oas".equals(platform) || "email".equals(platform)) {
            phoneLayout.setVisibility(View.GONE);
            findViewById(R.id.oasisgames_sdk_verify_email_address).setVisibility(View.VISIBLE);
            descriptionView.setText(getString(R.string.oasisgames_sdk_bind_email_description));
            setTitle(getString(R.string.oasisgames_sdk_bind_email_title));
            // The verify button reads the address from emailInput and gets no country selector;
            // the mobile branch passes countrySelect so the code request carries the country
            // prefix.
            verifyButton.setVerifySource(null, emailInput, "email", 0);
        } else if ("mobile".equals(platform)) {
            findViewById(R.id.oasisgames_sdk_verify_email_address).setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(getString(R.string.oasisgames_sdk_bind_phone_description));
            setTitle(getString(R.string.oasisgames_sdk_bind_phone_title));
            verifyButton.setVerifySource(countrySelect, phoneInput, "mobile", 0);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitBind();
            }
        });

        // Adjusts the form content and toolbar for notched screens in full-screen mode.
        NotchFitManager.fitNotch(this, findViewById(R.id.oasisgames_sdk_phoneoremail_content), mToolbar, NotchScreenType.FULL_SCREEN, null);
    }

    /**
     * Checks run in order: empty account, then empty code, each with its own toast and no request.
     * The wait screen is shown only once both pass, and both request kinds use BindCallback.
     */
    private void submitBind() {
        if ("oas".equals(platform) || "email".equals(platform)) {
            username = emailInput.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_username_notice_error));
                return;
            }
        } else if ("mobile".equals(platform)) {
            username = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_notice_23));
                return;
            }
        }
        // The code is required for every form platform.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_login_notice_24));
            return;
        }
        setWaitScreen(true);
        if ("oas".equals(platform) || "email".equals(platform)) {
            ApiClient.getInstance().bindEmail(username, code, new BindCallback());
        } else if ("mobile".equals(platform)) {
            // The country prefix is taken from the selector's displayed text, trimmed.
            ApiClient.getInstance().bindPhone(countrySelect.getText().toString().trim(), username, code, new BindCallback());
        }
    }

    /**
     * 获取Facebook用户资料后执行绑定
     */
    private void requestFacebookProfile() {
        // Profile fields are optional: the profile is replaced only when the response has a
        // non-empty id, and the bind starts in every case.
        setWaitScreen(true);
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object != null && object.has("id")) {
                            SdkUtil.logDebug("FACEBOOK------4", object.toString());
                            String id = object.optString("id");
                            if (id != null && !TextUtils.isEmpty(id)) {
                                Uri linkUri = null;
                                String link = null;
                                if (object.has("link")) {
                                    link = object.optString("link");
                                }
                                // A missing "link" leaves the profile's link Uri null.
                                if (link != null) {
                                    linkUri = Uri.parse(link);
                                }
                                Profile.setCurrentProfile(new Profile(id,
                                        object.has("first_name") ? object.optString("first_name") : "",
                                        object.has("middle_name") ? object.optString("middle_name") : "",
                                        object.has("last_name") ? object.optString("last_name") : "",
                                        object.has("name") ? object.optString("name") : ""
                                        , linkUri));
                                SdkUtil.logDebug("FACEBOOK------5", "name=" + (object.has("name") ? object.optString("name") : "")
                                        + " id=" + id + "  email=" + (object.has("email") ? object.optString("email") : ""));
                            }
                        }
                        // Runs whether or not the profile could be built; with no current profile
                        // the nickname sent is "". The Facebook username is always "", so the
                        // token identifies the account.
                        startBind("facebook", "",
                                AccessToken.getCurrentAccessToken().getToken(),
                                Profile.getCurrentProfile() == null ? "" : Profile.getCurrentProfile().getName());
                    }
                });
        Bundle parameters = new Bundle();
        // Fields asked from the Graph API; only id, the name parts and link are used to build the
        // profile.
        parameters.putString("fields", "id,name,birthday,email,first_name,middle_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 执行绑定
     *
     * @param inputUsername   第三方平台账号
     * @param platformToken   第三方平台token
     */
    private void startBind(String loginPlatform, String inputUsername, String platformToken, String platformUsername) {
        // Copies the values into fields before sending, so a later retryBind resends the same
        // account, token and name.
        SdkUtil.logDebug(TAG, inputUsername + " \n" + platformUsername);
        bindState = 3;
        username = inputUsername;
        password = platformToken;
        nickname = platformUsername;
        sendBindRequest(bindState, loginPlatform, inputUsername, platformToken, platformUsername);
    }

    /**
     * 发送绑定请求
     *
     * @param bindState 绑定类型
     */
    private void sendBindRequest(int bindState, final String loginPlatform, String username, String password, String nickname) {
        // success posts 0 and exception posts 5. fail posts 3; for Facebook it sets code 0 and
        // "Unknown", other platforms leave arg1 at 0 and obj null.
        ApiClient.getInstance().bindAccount(bindState, loginPlatform, username, password, nickname, new RequestCallback() {

            @Override
            public void success(Object result, String error, String errMsg) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void exception(Exception ex) {
                handler.sendEmptyMessage(5);
            }

            @Override
            public void fail(String error, String errMsg) {
                Message msg = new Message();
                msg.what = 3;
                if ("facebook".equals(loginPlatform)) {
                    msg.arg1 = 0;
                    msg.obj = "Unknown";
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 重试绑定
     */
    private void retryBind() {
        // Needs GameState.pendingUser, which is set when showBindDialog opens for error "-8"; its
        // uid and token go with the stored credentials.
        this.resetWaitScreen();
        // loginType is 2 for oas, mobile and email, compared ignoring case, and 3 for every other
        // platform.
        int loginType = 3;
        if ("oas".equalsIgnoreCase(this.platform) || "mobile".equalsIgnoreCase(this.platform)
                || "email".equalsIgnoreCase(this.platform)) {
            loginType = 2;
        }
        ApiClient.getInstance().rebindAccount(loginType, this.platform, this.username, this.password, this.nickname, GameState.pendingUser.uid,
                GameState.pendingUser.token, new RetryBindCallback());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the country selector first, so its own picker can finish
        // before the bind request codes are checked.
        if (countrySelect != null) {
            countrySelect.handleActivityResult(requestCode, resultCode, data);
        }

        //第三方授权完毕后，同步数据到后台
        if (requestCode == 65000) {
            if (resultCode == Activity.RESULT_OK) {
                //gmail登陆成功
                String name = data.getStringExtra("name");
                String username = data.getStringExtra("email");
                String password = data.getStringExtra("token");
                if (TextUtils.isEmpty(name)) {
                    name = data.getStringExtra("email");
                }
                setWaitScreen(true);
                startBind("google", username, password, name);
            } else if (resultCode == 2) {
                finish();
            } else {
                setWaitScreen(false);
                SdkUtil.logError(TAG, "login fail! " + requestCode + "  " + resultCode);
                handler.sendEmptyMessage(3);
            }
        }
        // Facebook needs a Graph profile fetch before binding, so RESULT_OK only starts
        // requestFacebookProfile; result code 2 and other failures both post message 3, with
        // different texts.
        if (requestCode == 65001) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                requestFacebookProfile();
            } else if (resultCode == 2) {
                setWaitScreen(false);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = "Facebook 授权被取消。";
                handler.sendMessage(msg);
            } else {
                setWaitScreen(false);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = "Facebook 授权失败。";
                handler.sendMessage(msg);
            }
        }
        // Twitter binds through bindTwitter and not startBind, so the fields are stored by hand
        // here. Its callback posts 3 on exception and 2 on fail, unlike sendBindRequest.
        if (requestCode == 65002) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                String name = data.getStringExtra("name");
                String username = data.getStringExtra("email");
                String password = data.getStringExtra("token");
                String secret = data.getStringExtra("secret");
                this.username = username;
                this.password = password;
                this.secret = secret;
                this.nickname = name;

                ApiClient.getInstance().bindTwitter(username, name, password, secret, new RequestCallback() {
                    @Override
                    public void success(Object result, String error, String errMsg) {

                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void exception(Exception ex) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void fail(String error, String errMsg) {
                        handler.sendEmptyMessage(2);
                    }
                });
            } else if (resultCode == 2) {
                finish();
            } else {
                setWaitScreen(false);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = "Twitter 授权失败。";
                handler.sendMessage(msg);
            }
        }
        // LINE sends an empty username, with the access token as password and the display name as
        // nickname.
        if (requestCode == 65003) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                String displayName = data.getStringExtra("display_name");
                String accessToken = data.getStringExtra("accessToken");
                startBind("line","",accessToken,displayName);
            } else if (resultCode == 2) {
                finish();
            } else {
                setWaitScreen(false);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = "LINE 授权失败。";
                handler.sendMessage(msg);
            }
        }
        // VK follows the same pattern as Twitter, including the field copies and the 3/2 mapping
        // for exception and fail.
        if (requestCode == 65004) {
            if (resultCode == Activity.RESULT_OK) {
                setWaitScreen(true);
                String name = data.getStringExtra("name");
                String username = data.getStringExtra("email");
                String password = data.getStringExtra("token");
                String secret = data.getStringExtra("secret");
                this.username = username;
                this.password = password;
                this.secret = secret;
                this.nickname = name;

                ApiClient.getInstance().bindVk(username, name, password, secret, new RequestCallback() {
                    @Override
                    public void success(Object result, String error, String errMsg) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void exception(Exception ex) {
                        handler.sendEmptyMessage(3);
                    }

                    @Override
                    public void fail(String error, String errMsg) {
                        handler.sendEmptyMessage(2);
                    }
                });
            } else if (resultCode == 2) {
                finish();
            } else {
                setWaitScreen(false);
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = 0;
                msg.obj = "VK 授权失败。";
                handler.sendMessage(msg);
            }
        }
    }

    private void showBindDialog(int type) {
        // Skips the dialog when isPageClose() reports the page closing.
        if (isPageClose()) {
            return;
        }
        //弹窗询问用户是否重试绑定
        final AlertDialog dialog = new AlertDialog.Builder(OasisSdkBindActivity.this).create();
        // The dialog is shown before its content is replaced, so the custom layout takes the place
        // of the content AlertDialog sets up on first show.
        dialog.show();
        dialog.setContentView(R.layout.oasisgames_sdk_common_dialog_notitle);
        dialog.setCanceledOnTouchOutside(false);
        TextView content = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        String desc = getResources().getString(R.string.oasisgames_sdk_bind_notice_error);
        String accountName = this.username;
        // The typed username wins; the pending user's username is used only when none was typed.
        if (TextUtils.isEmpty(accountName)) {
            accountName = GameState.pendingUser.username;
        }
        // Platforms for which MemberBaseInfo.isUseNickNameForPlatform is true show the pending
        // user's nickname, or its platform name when the nickname is empty.
        if (MemberBaseInfo.isUseNickNameForPlatform(this.platform)) {
            accountName = TextUtils.isEmpty(GameState.pendingUser.oasnickname) ? GameState.pendingUser.platform : GameState.pendingUser.oasnickname;
        }
        accountName = TextUtils.isEmpty(accountName) ? "" : " \"" + accountName + "\" ";
        desc = desc.replace("USERNAME", accountName);
        content.setText(Html.fromHtml(desc));

        TextView tvCancle = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_cancle);
        tvCancle.setText(getResources().getString(R.string.oasisgames_sdk_common_btn_cancle));
        // Cancelling logs out of Facebook only when the pending user is a Facebook account, then
        // closes the bind screen without telling the game.
        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!"google".equalsIgnoreCase(GameState.pendingUser.platform)
                        && "facebook".equalsIgnoreCase(GameState.pendingUser.platform)) {
                    FacebookLoginHelper.logout();
                }
                dialog.dismiss();
                //退出绑定界面
                OasisSdkBindActivity.this.finish();

            }
        });
        TextView tvSure = (TextView) dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure);
        tvSure.setText(getResources().getString(R.string.oasisgames_sdk_common_btn_sure));
        // Confirming sends the rebind with the stored credentials; its outcome arrives as message
        // 100, 5 or 3.
        tvSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                retryBind();

            }
        });
    }

    /**
     * These overrides only call the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Used by the email and phone form. fail posts message 3 without code or text, so a game
     * caller receives arg1 0 and a null message.
     */
    private class BindCallback implements RequestCallback {

        @Override
        public void success(Object result, String error, String errMsg) {
            handler.sendEmptyMessage(0);
        }

        @Override
        public void exception(Exception ex) {
            handler.sendEmptyMessage(5);
        }

        @Override
        public void fail(String error, String errMsg) {
            Message msg = new Message();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Used by retryBind: success posts 100, which reads GameState.currentUser; exception posts 5;
     * fail posts 3 with no code or text.
     */
    private class RetryBindCallback implements RequestCallback {

        @Override
        public void success(Object result, String error, String errMsg) {
            handler.sendEmptyMessage(100);
        }

        @Override
        public void exception(Exception ex) {
            handler.sendEmptyMessage(5);
        }

        @Override
        public void fail(String error, String errMsg) {
            handler.sendEmptyMessage(3);
        }
    }
}
