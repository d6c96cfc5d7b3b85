/*
 * Shares text, a link and optionally an image to VK through the VK SDK share dialog, reporting the
 * outcome via GameState.platformInterface.shareCallback before finishing. onCreate reads the
 * intent extras and falls back to a string resource for the link. It then either requests storage
 * permission (when an image is given) or goes to the login check. checkLoginAndShare reuses a
 * current, unexpired VK token or starts OasisSdkLoginByVK, and onActivityResult resumes from the
 * permission or login result. showShareDialog builds the dialog and decodes the image into the
 * bitmap field, which each listener callback recycles.
 */
package com.lannorio.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

public class OasisSdkShareByVKActivity extends OasisSdkBaseActivity {

    String imagePath;
    String linkUrl;
    String text;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra("share_img_url");
        linkUrl = getIntent().getStringExtra("share_link");
        text = getIntent().getStringExtra("share_text");
        // 未传入link时使用资源中配置的link
        if (TextUtils.isEmpty(linkUrl)) {
            // The fallback resource is looked up by name. A non-positive id means it is absent, so
            // linkUrl stays empty and no link is attached.
            int strRes = SdkUtil.getResourceId("string", "vk_share_linkurl");
            if (strRes > 0) {
                linkUrl = getResources().getString(strRes);
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            // 先验证是否需要登录
            checkLoginAndShare();
        } else {
            // 检查写外部存储的权限
            OASISPlatform.checkPermissions(this,
                    65534,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    getString(R.string.oasisgames_sdk_permissions_storage));
        }
    }

    private void checkLoginAndShare() {
        VKAccessToken vkAccessToken = VKAccessToken.currentToken();
        if (vkAccessToken != null && !vkAccessToken.isExpired()) {
            shareAfterLogin();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, OasisSdkLoginByVK.class);
            startActivityForResult(intent, 65533);
        }
    }

    private void shareAfterLogin() {
        showShareDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 65533 is the login request code. RESULT_OK continues to the dialog, 2 counts as a user
        // cancel (callback code 4), and anything else counts as a failure (code 0).
        if (requestCode == 65533) {
            if (resultCode == Activity.RESULT_OK) {
                shareAfterLogin();
            } else if (resultCode == 2) {
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("vk", 4, "", "用户取消VK登录操作，无法继续分享");
                }
                SdkUtil.showToast(OasisSdkShareByVKActivity.this, "用户取消操作");
                finish();
            } else {
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("vk", 0, "", "VK登录失败，无法继续分享");
                }
                finish();
            }
        }
        // 65534 is the permission request code. A denial clears imagePath so the share goes ahead
        // without the image, and the login check runs in either case.
        if (requestCode == 65534) {
            if (resultCode != Activity.RESULT_OK) {
                // 如果没有写外部存储的权限
                imagePath = "";
            }
            checkLoginAndShare();
        }
    }

    private void showShareDialog() {
        VKShareDialogBuilder builder = new VKShareDialogBuilder();
        if (!TextUtils.isEmpty(linkUrl)) {
            builder.setAttachmentLink("", linkUrl);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setText(text);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                // When decoding fails or throws, bitmap ends up null, no image is attached, and
                // the dialog carries only text and link.
                bitmap = BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            if (null != bitmap) {
                builder.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())});
            }
        }

        // Each outcome recycles the decoded bitmap, reports through shareCallback and finishes.
        // The codes are -1 for success (with the post id as the id argument), 4 for cancel and 0
        // for an error.
        builder.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                if (null != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
                SdkUtil.logInfo("vk-share", postId + "");
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("vk",-1,postId+"","");
                }
                finish();
            }

            @Override
            public void onVkShareCancel() {
                if (null != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
                SdkUtil.logInfo("vk-share", "onCancel");
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("vk",4,"","用户取消操作");
                }
                finish();
            }

            @Override
            public void onVkShareError(VKError error) {
                if (null != bitmap) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // The log line and callback message prefer the API error's message; without one,
                // the callback gets a fixed fallback message and the log omits that part.
                SdkUtil.logInfo("vk-share", (error.apiError != null ? error.apiError.errorMessage : "") + error.errorCode + "  " + error.errorMessage + "  " + error.errorReason);
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("vk",0,"",error.apiError!=null?error.apiError.errorMessage:"无法完成VK分享");
                }
                finish();
            }
        });
        // The dialog is shown as a fragment tagged "1" in this activity's support fragment
        // manager. The activity stays open until one of the listener methods finishes it.
        builder.show(getSupportFragmentManager(), "1");
    }
}
