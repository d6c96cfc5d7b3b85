/*
 * Launches the LINE SDK login screen and turns its outcome into a result for the calling activity.
 * onCreate first checks SdkUtils.isLineSdkAvailable and then reads the channel id string resource;
 * if either step fails it returns result code 1 and finishes without starting anything. Otherwise
 * it starts the LINE login intent under requestCode. onActivityResult passes a matching result to
 * handleLoginResult, which returns RESULT_OK with extras, 2 on a user cancel, or RESULT_CANCELED
 * otherwise. Each branch of onActivityResult and handleLoginResult ends in finish(), so the
 * activity lives for one login attempt only.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;

/**
 * LINE Log in
 */
public class OasisSdkLoginByLine extends OasisSdkBaseActivity {

    /**
     * Tags the LINE login launch; onActivityResult parses only results carrying this same value
     * and treats any other code as a cancel.
     */
    private final int requestCode = 1;
    final String TAG = OasisSdkLoginByLine.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SdkUtils.isLineSdkAvailable()) {
            // Result code 1 is a custom value, distinct from RESULT_OK (-1) and RESULT_CANCELED
            // (0), so the caller can tell an unavailable LINE integration apart from a failed or
            // cancelled login.
            setResult(1);
            SdkUtil.logError(TAG, "可能原因：1、没有关联 line-sdk-*.aar\n2、trackinfo.xml中没有配置line_app_channelId参数\n");
            finish();
            return;
        }
        try {
            // The resource id is looked up by name at runtime; any exception while reading the
            // channel id or building and starting the intent lands in the catch below and also
            // yields result code 1.
            int resId = SdkUtil.getResourceId("string", "line_app_channelId");
            Intent loginIntent = LineLoginApi.getLoginIntent(this, getString(resId));
            // Nothing else happens here; the activity waits for the LINE screen to return through
            // onActivityResult.
            startActivityForResult(loginIntent, requestCode);
        } catch (Exception e) {
            setResult(1);
            SdkUtil.logError(TAG, "可能原因：1、没有关联 line-sdk-*.aar\n2、trackinfo.xml中没有配置line_app_channelId参数\n" + e.toString());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        SdkUtil.logDebug(TAG, "可能原因：1、");
        // Results with another request code are not parsed; the activity reports RESULT_CANCELED
        // and closes.
        if(reqCode == requestCode) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            handleLoginResult(result);
        }
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void handleLoginResult(LineLoginResult result) {
        // Maps the LINE response code onto this activity's result codes: SUCCESS with both a
        // display name and a token gives RESULT_OK, CANCEL gives 2, and every other code gives
        // RESULT_CANCELED.
        switch (result.getResponseCode()) {
            case SUCCESS:
                String accessToken = "" + result.getLineCredential().getAccessToken().getAccessToken();
                if (!TextUtils.isEmpty(result.getLineProfile().getDisplayName()) && !TextUtils.isEmpty
                        (accessToken)) {
                    // Extras handed back to the caller under the keys display_name, user_id and
                    // accessToken.
                    Intent data = new Intent();
                    data.putExtra("display_name", result.getLineProfile().getDisplayName());
                    data.putExtra("user_id", result.getLineProfile().getUserId());
                    data.putExtra("accessToken", accessToken);
                    setResult(RESULT_OK, data);
                }
                else {
                    // A successful login that lacks a display name or token is reported as a
                    // cancel with no data.
                    setResult(RESULT_CANCELED);
                }
                // Profile fields are logged on every SUCCESS response, whether or not the result
                // above was accepted.
                SdkUtil.logDebug(TAG, "display_name="+result.getLineProfile().getDisplayName());
                SdkUtil.logDebug(TAG, "status_message="+result.getLineProfile().getStatusMessage());
                SdkUtil.logDebug(TAG, "user_id="+result.getLineProfile().getUserId());
                finish();
                break;

            case CANCEL:
                // Login canceled by user
                SdkUtil.logDebug(TAG, "LINE Login Canceled by user!!");
                // 2 is reserved for a cancel by the user, separate from RESULT_CANCELED (0), which
                // the error branches use.
                setResult(2);
                finish();
                break;

            case SERVER_ERROR:
                // Server error
                SdkUtil.logDebug(TAG, "LINE Login failed due to a server-side error.!");
                setResult(RESULT_CANCELED);
                finish();
                break;

            case NETWORK_ERROR:
                // Network error
                SdkUtil.logDebug(TAG, "The login failed because the SDK could not connect to the LINE Platform.!");
                setResult(RESULT_CANCELED);
                finish();
                break;

            case INTERNAL_ERROR:
                // Internal error
                SdkUtil.logDebug(TAG, "The login failed due to an unknown error.");
                setResult(RESULT_CANCELED);
                finish();
                break;

            default:
                // Login FAILED!
                setResult(RESULT_CANCELED);
                SdkUtil.logDebug(TAG, "Login FAILED!");
                SdkUtil.logDebug(TAG, result.getErrorData().toString());
                finish();
                break;
        }
    }

}
