/*
 * Opens the Facebook share dialog as soon as the activity is created and ends the screen once the
 * dialog reports back. onCreate registers a single callback that turns success, cancel and error
 * into a toast plus a shareResult call. onActivityResult must forward results to callbackManager,
 * or that callback never runs. shareResult notifies platformInterface when it is set and then
 * finishes the activity in every case.
 */
package com.lannorio.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkUtil;

/**
 * Shares to Facebook through the Facebook share dialog: the game's Facebook link (facebook_app_linkurl),
 * or with extras action=2 and bitmaps=image path the picture. The result goes to
 * platformInterface.shareCallback: -1 done, 0 failed, 4 cancelled.
 */
public class OasisSdkShareActivity extends OasisSdkBaseActivity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK has to be initialized before CallbackManager and ShareDialog are created below.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();
        ShareDialog dialog = new ShareDialog(this);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                SdkUtil.showToast(OasisSdkShareActivity.this, getString(R.string.oasisgames_sdk_share_success));
                // A missing post id is sent as an empty string so the game callback never receives
                // null.
                shareResult(-1, result.getPostId() == null ? "" : result.getPostId(), "");
            }

            @Override
            public void onCancel() {
                SdkUtil.showToast(OasisSdkShareActivity.this, getString(R.string.oasisgames_sdk_share_cancled));
                shareResult(4, "", "用户取消操作");
            }

            @Override
            public void onError(FacebookException error) {
                SdkUtil.showToast(OasisSdkShareActivity.this, getString(R.string.oasisgames_sdk_share_fail));
                shareResult(0, "", error.getMessage());
            }
        });

        ShareContent content;
        // Any action other than 2, including a missing extra (default 0), shares the configured
        // app link instead of a photo.
        if (getIntent().getIntExtra("action", 0) == 2) {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("bitmaps"));
            // An unreadable or missing file path makes decodeFile return null; the screen then
            // reports code 0 and finishes without ever showing the dialog.
            if (bitmap == null) {
                SdkUtil.showToast(this, getString(R.string.oasisgames_sdk_share_fail));
                shareResult(0, "", "图片无法读取");
                return;
            }
            content = new SharePhotoContent.Builder()
                    .addPhoto(new SharePhoto.Builder().setBitmap(bitmap).build()).build();
        } else {
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(GlobalConfig.getInstance().facebookAppLinkUrl)).build();
        }
        dialog.show(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the dialog's result never reaches the registered callback, so
        // the activity would stay open with no report.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void shareResult(int code, String postId, String msg) {
        if (GameState.platformInterface != null) {
            GameState.platformInterface.shareCallback("facebook", code, postId, msg);
        }
        finish();
    }
}
