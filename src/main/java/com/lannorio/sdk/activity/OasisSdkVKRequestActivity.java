/*
 * Reports the player's VK friends to the game as the raw JSON of the friends.get response. When a
 * usable token exists, onCreate requests the friends directly; otherwise it starts the VK login
 * screen and requests them only after that screen returns RESULT_OK. Every outcome ends in
 * friendsResult, which calls vkFriendsListCallback with the requested type and then finishes,
 * unless isPageClose() reports that the page is already closing.
 */
package com.lannorio.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannorio.sdk.base.integration.GameState;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Fetches the player's VK friends (extras request_type, friend_count, friend_offset), signing in to
 * VK first when there is no valid token. The list, as VK's JSON answer, goes to
 * platformInterface.vkFriendsListCallback with -1; a failure gives 0.
 */
public class OasisSdkVKRequestActivity extends OasisSdkBaseActivity {

    /**
     * Identifies the VK login screen's result in onActivityResult; results with any other request
     * code are ignored here.
     */
    private final int loginRequestCode = 65533;

    private String requestType;

    final VKRequest.VKRequestListener friendsListener = new VKRequest.VKRequestListener() {
        @Override
        public void onComplete(VKResponse response) {
            friendsResult(-1, response.json.toString(), "");
        }

        @Override
        public void onError(VKError error) {
            // The ternary binds looser than the concatenation, so the API error text is preferred;
            // otherwise errorMessage is used, and a null there becomes the text "null".
            friendsResult(0, "", error.apiError != null ? error.apiError.errorMessage : "" + error.errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wait screen stays up while login and the network request run, until finish closes
        // the activity.
        setWaitScreen(true);
        requestType = getIntent().getStringExtra("request_type");
        VKAccessToken token = VKAccessToken.currentToken();
        // A token that is missing or expired both lead to a fresh VK login.
        if (token != null && !token.isExpired()) {
            requestFriends();
        } else {
            startActivityForResult(new Intent(this, OasisSdkLoginByVK.class), loginRequestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that is cancelled or fails reports code 0 with no data.
        if (requestCode == loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                requestFriends();
            } else {
                friendsResult(0, "", "VK登录失败，无法获取好友");
            }
        }
    }

    private void requestFriends() {
        VKParameters params = VKParameters.from(VKApiConst.FIELDS, "first_name,last_name,photo_100");
        int count = getIntent().getIntExtra("friend_count", 0);
        // A count of 0 or less leaves out the count parameter, so VK applies its own default; the
        // offset is always sent, 0 when the extra is absent.
        if (count > 0) {
            params.put(VKApiConst.COUNT, count);
        }
        params.put(VKApiConst.OFFSET, getIntent().getIntExtra("friend_offset", 0));
        VKApi.friends().get(params).executeWithListener(friendsListener);
    }

    private void friendsResult(int code, String data, String msg) {
        // When the page is already closing, nothing is reported, so the game gets no callback for
        // that request.
        if (isPageClose()) {
            return;
        }
        if (GameState.platformInterface != null) {
            GameState.platformInterface.vkFriendsListCallback(code, requestType, data, msg);
        }
        finish();
    }
}
