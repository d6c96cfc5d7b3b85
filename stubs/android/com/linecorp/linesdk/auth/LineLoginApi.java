package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Stand-in for the LINE SDK's login API. The login intent opens LineAuthenticationActivity, which
 * signs in the local LINE account of this device instead of the LINE service.
 */
public class LineLoginApi {

    public static Intent getLoginIntent(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channelId is empty");
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            // No answer from the login screen: the user left it.
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("no result"));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS,
                new LineProfile(intent.getStringExtra(LineAuthenticationActivity.EXTRA_USER_ID),
                        intent.getStringExtra(LineAuthenticationActivity.EXTRA_DISPLAY_NAME), ""),
                new LineCredential(new LineAccessToken(
                        intent.getStringExtra(LineAuthenticationActivity.EXTRA_ACCESS_TOKEN))),
                null);
    }
}
