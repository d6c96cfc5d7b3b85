/*
 * Checks the orientation OasisSdkBaseActivity requests on creation, derived from
 * GameState.screenOrientation, on a device that reports no notch: a landscape game becomes sensor
 * landscape and a portrait game stays portrait.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;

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
        GameState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        OasisSdkBaseActivity landscape = Robolectric.buildActivity(OasisSdkBaseActivity.class).setup().get();
        // Asserted first so that both orientation checks are known to run on the no-notch path.
        assertFalse(NotchFitManager.getNotchProperty(landscape).hasNotch());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());

        GameState.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        OasisSdkBaseActivity portrait = Robolectric.buildActivity(OasisSdkBaseActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
    }
}
