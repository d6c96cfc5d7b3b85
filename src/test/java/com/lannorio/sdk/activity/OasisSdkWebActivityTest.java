/*
 * Opens the web screen as type 1 for a signed-in user and checks that the loaded URL carries that
 * user's uid. Back must then end the screen with RESULT_OK.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkWebActivityTest {

    @Test
    public void personalInfoPageLoadsForTheUserAndBackReturnsOk() {
        // The user must exist before the build, since the page URL is read at setup and has to
        // contain uid=42.
        GameState.currentUser = new UserInfo();
        GameState.currentUser.uid = "42";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OasisSdkWebActivity.class).putExtra("type", 1);
        OasisSdkWebActivity activity = Robolectric.buildActivity(OasisSdkWebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.oasisgames_sdk_web_webview);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("uid=42"));

        // Back on this screen must finish the screen with OK, not send the web view back a page.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
