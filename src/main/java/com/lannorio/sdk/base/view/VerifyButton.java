/*
 * A button that requests a verification code for a phone number, email or account, then blocks new
 * requests during a countdown. setVerifySource must be called first to supply the input field, the
 * verify type and, for phones, the country selector. A tap validates the input, shows a sending
 * state and calls ApiClient.sendVerifyCode. On success isSent is set, and updateButtonState starts
 * a countdown driven by a Timer whose task posts to a main-thread Handler that rewrites the text
 * each second. A failed request, or the end of the countdown in stopCountdown, makes the button
 * usable again.
 */
package com.lannorio.sdk.base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.SdkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyButton extends AppCompatButton {

    // Timer 重复请求验证码的时候计时
    private Timer timer = null;
    // 计时的时候有用，允许用户一分钟后重新发送验证码
    private TimerTask timerTask = null;
    // 计时时间
    private int disableTime = 60;
    // 可用的时候默认颜色是白色
    private int enableColor = 0xFFFFFFFF;
    // disabled 时候默认颜色
    private int disableColor = 0xFF888888;
    // 正常时候显示的文字
    private String enableString = getContext().getString(R.string.oasisgames_sdk_get_verify_code);
    // 发送完验证码如果页面没有关闭允许用户重新发送
    private boolean canRequest = true;
    /**
     * Set by setVerifySource and passed unchanged to sendVerifyCode.
     */
    private int codeType = 0;

    // 国家代码控件
    private CountrySelectView countrySelectView;
    // 输入框
    private EditText inputEditText;
    // 请求code的类型
    private String verifyType;

    // 根据请求状态判定是否发送了验证码
    boolean isSending = false;
    /**
     * Together with isSending, selects the look in updateButtonState; stopCountdown clears both.
     */
    boolean isSent = false;

    public VerifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public int getDisableTime() {
        return disableTime;
    }

    public int getEnableColor() {
        return enableColor;
    }

    public void setEnableColor(int enableColor) {
        this.enableColor = enableColor;
        setTextColor(enableColor);
    }

    public int getDisableColor() {
        return disableColor;
    }

    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
    }

    public String getEnableString() {
        return enableString;
    }

    public void setEnableString(String enableString) {
        this.enableString = enableString;
        if (this.enableString != null) {
            setText(enableString);
        }
    }

    /**
     * Bound to the main looper, so ticks coming from the Timer's own thread change the text on the
     * UI thread; only message 0x00 has an effect.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // 根据接到的数据不同执行不同操作
            if (msg.what == 0x00) {
                updateCountdown();
            }
            super.handleMessage(msg);
        }
    };

    // 加载一些控件
    private void initView() {
        setText(enableString);
        setGravity(Gravity.CENTER);
        setTextColor(enableColor);

        // 创建Timer
        createTimer();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
    }

    /* 点击时校验输入并请求验证码 */
    private void requestVerifyCode() {
        // 这个仅当发送的手机的时候有用
        if ((countrySelectView == null || TextUtils.isEmpty(countrySelectView.getText().toString()))
                && "mobile".equals(verifyType)) {
            SdkUtil.log("参数异常", "使用VerifyButton验证phone的时候必须有countynum");
            return;
        }
        // Without an input field there is nothing to send, so the tap is only logged.
        if (inputEditText == null) {
            SdkUtil.log("参数异常", "setVerifySource()必须调用");
            return;
        }
        // Leading and trailing spaces are dropped before validation and before the text is sent.
        String input = inputEditText.getText().toString().trim();

        /* 输入框validate */
        // 手机号空检查
        if ("mobile".equalsIgnoreCase(verifyType)) {
            if (TextUtils.isEmpty(input)) {
                inputEditText.requestFocus();
                SdkUtil.showToast(inputEditText.getContext(), inputEditText.getContext().getString(R.string.oasisgames_sdk_login_notice_23));
                return;
            } else if (!SdkUtil.isValidPhone(input)) {
                inputEditText.requestFocus();
                SdkUtil.showToast(inputEditText.getContext(), inputEditText.getContext().getString(R.string.oasisgames_sdk_login_notice_29));
                return;
            }
        }

        // 验证邮箱和账号
        if ("oas".equalsIgnoreCase(verifyType) || "email".equalsIgnoreCase(verifyType)) {
            // Accounts and emails share one check and one error message; a verifyType other than
            // mobile, oas or email is sent without checking the input.
            if (TextUtils.isEmpty(input) || !SdkUtil.isValidUsername(input)) {
                inputEditText.requestFocus();
                SdkUtil.showToast(inputEditText.getContext(), inputEditText.getContext().getString(R.string.oasisgames_sdk_login_username_notice_error));
                return;
            }
        }

        // 等待发送状态
        setClickable(false);
        // Disabling before the request keeps repeated taps from sending twice; after a success the
        // button stays disabled through the countdown until stopCountdown enables it.
        setEnabled(false);
        isSending = true;
        updateButtonState();

        // 发送请求
        ApiClient.getInstance().sendVerifyCode(codeType, "mobile".equals(verifyType) ? countrySelectView.getText().toString() : "", input,
                verifyType, new RequestCallback() {
                    @Override
                    public void success(Object resultCode, String successContent,
                                        String resultMsg) {
                        // Only a sent code starts the countdown; a failure shows an error and
                        // makes the button usable again.
                        isSending = false;
                        isSent = true;
                        updateButtonState();
                    }

                    @Override
                    public void fail(String resultCode, String resultMsg) {
                        isSending = false;
                        updateButtonState();
                        SdkUtil.showToast(getContext(), getContext().getString(R.string.oasisgames_sdk_error_exception));
                    }

                    @Override
                    public void exception(Exception e) {
                        isSending = false;
                        updateButtonState();
                        SdkUtil.showToast(getContext(), getContext().getString(R.string.oasisgames_sdk_error_exception));
                    }
                });
    }

    private void createTimer() {
        timer = new Timer();
    }

    /**
     * The screen holding the button is gone: its Timer thread, and a countdown still running on
     * it, end with it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    private void createTimerTask() {
        // A cancelled TimerTask cannot be scheduled again, so each countdown gets a new one.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(0x00);
            }
        };
    }

    /**
     * canRequest keeps a second countdown from starting while one is running; a button whose
     * screen is gone, its Timer cancelled, starts none.
     */
    public void startCountdown() {
        if (canRequest && isAttachedToWindow()) {
            canRequest = false;
            String tipsString = getContext().getString(R.string.oasisgames_sdk_verify_code_2);
            // disableTime就是初始设定的计时时间60
            setBackgroundResource(R.drawable.oasisgames_sdk_button_verify_code_sended);
            // Shows the full count at once; the first tick runs with no delay, so the text drops
            // from 60 to 59 right away.
            setText(String.format(tipsString, "" + disableTime));
            createTimerTask();
            // Ticks every 1000 ms starting now; the 60th tick, about 59 seconds later, brings
            // disableTime to 0 and ends the countdown.
            timer.schedule(timerTask, 0, 1000);// 每秒执行一次
        }
    }

    private void updateCountdown() {
        disableTime--;
        String tipsString = getContext().getString(R.string.oasisgames_sdk_verify_code_2);
        setText(String.format(tipsString, "" + disableTime));
        // Reaching zero resets everything, and stopCountdown replaces the 0 just shown with
        // enableString.
        if (disableTime <= 0) {
            stopCountdown();
        }
    }

    public void stopCountdown() {
        // Expects a running countdown, since it cancels timerTask directly; cancelling only the
        // task stops further ticks and leaves the Timer usable for the next countdown.
        timerTask.cancel();
        timerTask = null;
        disableTime = 60;

        setText(enableString);
        setTextColor(enableColor);
        // Lollipop and newer get the ripple background, older versions the selector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundResource(R.drawable.oasisgames_sdk_button_ripple);
        } else {
            setBackgroundResource(R.drawable.oasisgames_sdk_button_selector);
        }

        setEnabled(true);
        setClickable(true);

        isSending = false;
        isSent = false;
        // Lets startCountdown run again after the next successful request.
        canRequest = true;
    }

    /* 更新界面,根据isSending和isSent 判定界面状态 */
    private void updateButtonState() {
        // Sending shows the "sending" state, sent starts the countdown, and any other mix makes
        // the button usable again with the default text.
        if (isSending && !isSent) {
            // 正在发送状态
            setBackgroundResource(R.drawable.oasisgames_sdk_button_verify_code_sending);
            setText(getContext().getString(R.string.oasisgames_sdk_verify_code_1));
        } else if (!isSending && isSent) {
            // 已经发送成功，等待用户输入验证码状态
            startCountdown();
        } else {
            // 可以发送
            setText(getContext().getString(R.string.oasisgames_sdk_get_verify_code));
            // the same background as after a countdown (stopCountdown)
            setBackgroundResource(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? R.drawable.oasisgames_sdk_button_ripple : R.drawable.oasisgames_sdk_button_selector);
            setEnabled(true);
            setClickable(true);
        }
    }

    /* 重要参数处理，必须调用，否则无法发送验证码 */
    public void setVerifySource(CountrySelectView countrySelectView, @NonNull EditText inputEditText,
                                @NonNull String verifyType, int codeType) {
        // A null country selector keeps any selector set before.
        if (countrySelectView != null) {
            this.countrySelectView = countrySelectView;
        }
        this.inputEditText = inputEditText;
        this.verifyType = verifyType;
        this.codeType = codeType;
    }

    public void setVerifySource(Activity activity, int countrySelectViewId, @NonNull int inputEditTextId,
                                @NonNull String verifyType, int codeType) {
        // Looks both views up by id in the activity; an id that is not found leaves the field
        // null, and a missing input field makes a tap only log.
        this.countrySelectView = (CountrySelectView) activity.findViewById(countrySelectViewId);
        this.inputEditText = (EditText) activity.findViewById(inputEditTextId);
        this.verifyType = verifyType;
        this.codeType = codeType;
    }
}
