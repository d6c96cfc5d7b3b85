/*
 * Sends a request to the given URL through ApiClient and reduces the outcome to a flag. Success
 * calls success("true"), while a failure or exception calls error("false"). The response, code and
 * message are dropped, and a null callback is allowed.
 */
package com.lannorio.sdk.base.integration;

import com.android.http.callback.RequestCallback;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.base.api.ApiClient;

public class SdkRequestHelper {

    public static void sendRequest(String payUrl, final OasisCallback callback) {
        ApiClient.getInstance().request(payUrl, new RequestCallback() {
            @Override
            public void success(Object response, String code, String msg) {
                if (callback != null) {
                    callback.success("true");
                }

            }

            @Override
            public void exception(Exception e) {
                if (callback != null) {
                    callback.error("false");
                }
            }

            @Override
            public void fail(String code, String msg) {
                if (callback != null) {
                    callback.error("false");
                }
            }
        });
    }
}
