/*
 * Signs in through the VK SDK and returns the user's name, email, token and secret to the caller.
 * onCreate shows the wait screen and, when SdkUtils.isVkSdkAvailable is true, starts
 * SdkUtils.loginByVk with the email, friends, wall and photos scopes; otherwise it returns result
 * code 1. onActivityResult hands the result to VKSdk.onActivityResult. When that yields a token,
 * it requests the user record through VKApi.users().get and builds the extras from the first
 * element of the response array. A VK error, a response that cannot be parsed, or a result VKSdk
 * does not handle each give RESULT_CANCELED.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannorio.sdk.base.integration.SdkUtil;
import com.lannorio.sdk.base.integration.SdkUtils;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VK Log in
 */
public class OasisSdkLoginByVK extends OasisSdkBaseActivity {

    private final String TAG = "OasisSdkLoginByVK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setWaitScreen(true);
        if (SdkUtils.isVkSdkAvailable()) {
            SdkUtils.loginByVk(this, "email", "friends", "wall", "photos");
        }
        else {
            // Result code 1 marks an unavailable VK integration, distinct from RESULT_OK (-1) and
            // RESULT_CANCELED (0).
            setResult(1);
            SdkUtil.logError(TAG, "可能原因：1、没有关联 vk-sdk-*.aar\n2、trackinfo.xml中没有配置com_vk_sdk_AppId参数");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Availability is checked again here, so VKSdk is not called when the check fails; the
        // caller gets the same code 1.
        if (!SdkUtils.isVkSdkAvailable()) {
            setResult(1);
            SdkUtil.logError(TAG, "可能原因 ：1、没有关联 vk-sdk-*.aar\n2、trackinfo.xml中没有配置com_vk_sdk_AppId参数");
            finish();
            return;
        }
        // A false return from VKSdk.onActivityResult leads to the block at the end, which reports
        // RESULT_CANCELED; the callbacks below run only when the result is handled.
        if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {
                SdkUtil.logDebug(TAG, "Email:" + res.email + "; userId:" + res.userId);
                // The token carries no display name, so a second request fetches the user record
                // for res.userId; the activity stays open until that request calls back.
                VKApi.users().get(VKParameters.from("user_ids", res.userId)).executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        super.onComplete(response);
                        SdkUtil.logDebug(TAG, "json:" + response.json);
                        JSONArray array = response.json.optJSONArray("response");
                        try {
                            // A response such as {"response":[{"first_name":"A","last_name":"B"}]}
                            // yields the name "A B"; a missing array (null) or an empty one throws
                            // here and ends in the catch with RESULT_CANCELED.
                            JSONObject json = array.getJSONObject(0);
                            Intent data = new Intent();
                            data.putExtra("name", json.optString("first_name")
                                    + " " + json.optString("last_name"));
                            // A null or empty email or secret is sent as "", so the caller never
                            // gets null for these two keys; the token is passed as is.
                            data.putExtra("email", TextUtils.isEmpty(res.email) ? "" : res.email);
                            data.putExtra("token", res.accessToken);
                            data.putExtra("secret", TextUtils.isEmpty(res.secret) ? "" : res.secret);
                            setResult(RESULT_OK, data);
                            finish();
                        } catch (Exception e) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        super.attemptFailed(request, attemptNumber, totalAttempts);
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        SdkUtil.logDebug(TAG, "error:" + error.toString());
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long
                            bytesTotal) {
                        super.onProgress(progressType, bytesLoaded, bytesTotal);
                    }
                });
            }

            @Override
            public void onError(VKError error) {
                SdkUtil.logDebug(TAG, error.errorMessage);
                setResult(RESULT_CANCELED);
                finish();
            }
        })
                ) {
            // Reached only when VKSdk did not handle this result.
            SdkUtil.logDebug(TAG, "====================");
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
