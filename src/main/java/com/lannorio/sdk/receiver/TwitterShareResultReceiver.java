/*
 * Maps the three Twitter tweet-composer result broadcasts to a toast and a shareCallback to the
 * game. Success passes the tweet id, while failure and cancel pass an empty id with a message. Any
 * other action is ignored, and the callback is skipped when no platform interface is set.
 */
package com.lannorio.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;

public class TwitterShareResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // Yields 0 if the extra is missing; getExtras() is expected to be non-null for this
            // action.
            final long tweetId = intent.getExtras().getLong("EXTRA_TWEET_ID");
            SdkUtil.log("","Receiver twitter share success " + tweetId);
            //如果需要处理成功请在此

            SdkUtil.showToast(context, context.getString(R.string.oasisgames_sdk_share_success));

            if(GameState.platformInterface != null) {
                // The status codes used in this receiver are -1 for success, 0 for failure and 4
                // for a user cancel; the tweet id is sent as a string.
                GameState.platformInterface.shareCallback("twitter", -1, "" + tweetId, "");
            }

        }else if("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            SdkUtil.log("","Receiver twitter share failure");

            final Intent retryIntent = intent.getExtras().getParcelable("EXTRA_RETRY_INTENT");
            //如果需要处理失败请在此
            SdkUtil.showToast(context, context.getString(R.string.oasisgames_sdk_share_fail));

            if(GameState.platformInterface != null) {
                GameState.platformInterface.shareCallback("twitter", 0, "", "分享失败");
            }
        }else if("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            SdkUtil.log("","Receiver twitter share cancel");
            //如果需要处理取消分享请在此
            SdkUtil.showToast(context, context.getString(R.string.oasisgames_sdk_share_cancled));

            if(GameState.platformInterface != null) {
                GameState.platformInterface.shareCallback("twitter", 4, "", "用户取消操作");
            }
        }
    }
}
