/*
 * Shares an image, text and link to Twitter, then reports the outcome through
 * GameState.platformInterface.shareCallback and finishes. onCreate either asks for storage
 * permission (when an image path is given) or goes straight to the Twitter login activity.
 * onActivityResult then chains permission result, login result and composer result, told apart by
 * the three request codes. The intent extras are kept in fields so that later steps can read them.
 * shareViaComposer picks the installed Twitter app's composer or the in-app ComposerActivity, and
 * getImageUri turns the file path into a media content URI for either one.
 */
package com.lannorio.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.activity.R;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.integration.SdkUtil;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class OasisSdkShareByTwitterActivity extends OasisSdkBaseActivity {

    String imagePath;
    String linkUrl;
    String text;

    /**
     * Request codes that tell apart the three results arriving in onActivityResult; they must stay
     * distinct from one another.
     */
    private final int permissionRequestCode = 0xFFFE;
    private final int composerRequestCode = 0xFFFD;
    private final int loginRequestCode = 0xFFFC;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra("share_img_url");
        linkUrl = getIntent().getStringExtra("share_link");
        text = getIntent().getStringExtra("share_text");

        // Without an image no storage access is needed, so login starts at once; otherwise the
        // permission outcome is handled in onActivityResult under permissionRequestCode, and login
        // follows from there.
        if (TextUtils.isEmpty(imagePath))
        {
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, OasisSdkLoginByTwitter.class);
            startActivityForResult(loginIntent, loginRequestCode);
        }
        else
        {
            OASISPlatform.checkPermissions(this, permissionRequestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.oasisgames_sdk_permissions_storage));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                shareViaComposer();
            }
            else if (resultCode == 2)
            {
                // A login result code of 2 is treated as a user cancel and reported with code 4;
                // any other code that is not RESULT_OK is reported as a failure with code 0.
                SdkUtil.showToast(OasisSdkShareByTwitterActivity.this, getString(R.string.oasisgames_sdk_share_cancled));
                SdkUtil.logDebug("", "twitter share canceled");
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("twitter", 4, "", "用户取消操作");
                }
                finish();
            }
            else //失败
            {
                SdkUtil.logDebug("", "twitter share fail");
                SdkUtil.showToast(OasisSdkShareByTwitterActivity.this, getString(R.string.oasisgames_sdk_share_fail));
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("twitter", 0, "", "Twitter授权失败");
                }
                finish();
            }
        }
        else if (requestCode == permissionRequestCode)
        {
            // A denied permission does not stop the share: clearing imagePath makes
            // shareViaComposer skip the image and go on with text and link only.
            if (resultCode != Activity.RESULT_OK)
            {
                imagePath = "";
            }
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, OasisSdkLoginByTwitter.class);
            startActivityForResult(loginIntent, loginRequestCode);
        }
        else if (requestCode == composerRequestCode) {
            // Composer outcomes map to shareCallback codes -1 for success (with "0" as the id
            // argument), 4 for cancel and 0 for failure, and every branch ends in finish().
            if (resultCode == Activity.RESULT_OK) {
                SdkUtil.showToast(OasisSdkShareByTwitterActivity.this, getString(R.string.oasisgames_sdk_share_success));
                // The composer may answer with no Intent or one without the tweet id; 0 is logged then.
                SdkUtil.logDebug("", "twitter share cheng gong" + (data == null ? 0 : data.getLongExtra("EXTRA_TWEET_ID", 0)));
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("twitter", -1, "0", "");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                SdkUtil.showToast(OasisSdkShareByTwitterActivity.this, getString(R.string.oasisgames_sdk_share_cancled));
                SdkUtil.logDebug("", "twitter share canceled");
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("twitter", 4, "", "用户取消操作");
                }
            } else //失败
            {
                SdkUtil.logDebug("", "twitter share fail");
                SdkUtil.showToast(OasisSdkShareByTwitterActivity.this, getString(R.string.oasisgames_sdk_share_fail));
                if(GameState.platformInterface != null){
                    GameState.platformInterface.shareCallback("twitter", 0, "", "Twitter分享失败");
                }
            }
            finish();
        }
    }

    private void shareViaComposer() {
        // The path depends on whether the Twitter app package is installed: that app's composer
        // returns its result here under composerRequestCode, while the in-app ComposerActivity is
        // started without a request code.
        boolean twitterInstalled = SdkUtil.isAppInstalled(this, "com.twitter.android");
        if (twitterInstalled) { // Use the Tweet Composer
            TweetComposer.Builder builder = new TweetComposer.Builder(this);
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = getImageUri(new File(imagePath));
                if (uri != null) {
                    builder.image(uri);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            // A malformed link is only logged, and the tweet is still composed with whatever image
            // and text were set.
            try {
                if (!TextUtils.isEmpty(linkUrl)) {
                    builder.url(new URL(linkUrl));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            startActivityForResult(builder.createIntent(), composerRequestCode);
        } else { // Use the in-app ComposerActivity

            // This path takes its session from GameState.twitterSession and does not apply
            // linkUrl. The activity finishes right after starting the composer, so no
            // shareCallback is sent from here for this path.
            ComposerActivity.Builder builder = new ComposerActivity.Builder(this);
            builder.session(GameState.twitterSession).createIntent();
            if (!TextUtils.isEmpty(imagePath)) {
                Uri uri = getImageUri(new File(imagePath));
                if (uri != null) {
                    builder.image(uri);
                }
            }
            if (!TextUtils.isEmpty(text)) {
                builder.text(text);
            }
            startActivity(builder.createIntent());
            finish();
        }
    }

    /**
     * 通过文件路径获取文件Uri
     */
    public Uri getImageUri(File file) {
        if (file != null && file.isFile()) {
            String path = file.getAbsolutePath();
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{path}, null);
            int id;
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                cursor.close();
                Uri baseUri = Uri.parse("content://media/external/images/media");
                return Uri.withAppendedPath(baseUri, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // With no matching row, a new row carrying only the path is inserted and its URI
                // is returned; callers skip the image when the result is null.
                if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    return null;
                }
            }
        }
        return null;
    }
}
