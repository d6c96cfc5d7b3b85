package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageButton;

import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.notchfit.NotchFitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkBaseActivityTest {

    @Test
    public void withoutNotchTheGameOrientationIsApplied() {
        GameState.loginStatus = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        OasisSdkBaseActivity landscape = Robolectric.buildActivity(OasisSdkBaseActivity.class).setup().get();
        assertFalse(NotchFitManager.getNotchProperty(landscape).hasNotch());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());

        GameState.loginStatus = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        OasisSdkBaseActivity portrait = Robolectric.buildActivity(OasisSdkBaseActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
    }

    @Test
    public void layoutGetsTheToolbarWhoseIconCloses() {
        OasisSdkBaseActivity activity = Robolectric.buildActivity(OasisSdkBaseActivity.class).setup().get();
        activity.setContentView(R.layout.oasisigames_sdk_ogmenu_bottompop_window);
        assertEquals(View.GONE, activity.mToolbar.getVisibility());
        activity.initializeToolbar(R.drawable.oasisgames_sdk_common_share_vk, 0, null);
        activity.setTitle("title");
        assertEquals("title", activity.mToolbar.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.oasisgames_sdk_common_head_function_icon2).getVisibility());

        activity.setWaitScreen(true);
        activity.setWaitScreen(false);
        for (int i = 0; i < activity.mToolbar.getChildCount(); i++) {
            if (activity.mToolbar.getChildAt(i) instanceof ImageButton) {
                activity.mToolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isPageClose());
    }
}
