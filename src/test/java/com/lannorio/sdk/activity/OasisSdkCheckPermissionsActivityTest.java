/*
 * Drives OasisSdkCheckPermissionsActivity under Robolectric. The game calls
 * OASISPlatform.checkPermissions, and the helper answer picks up the screen that call starts,
 * reads the permissions it asked for, sets whether Android would show a rationale and feeds back
 * the results. The tests then read the screen's result code and finishing state, or the notice
 * dialog it shows when a permission is denied with no rationale. The second test runs that notice
 * path with GlobalConfig's language blanked and puts the old value back afterwards.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.base.integration.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkCheckPermissionsActivityTest {

    /**
     * Fails at once if the number of results differs from the number of permissions the screen
     * requested, so each call must pass exactly one result per permission: two for CAMERA plus
     * RECORD_AUDIO, one for a single permission. The rationale flag is set before the results
     * arrive because the screen's reaction to a denial depends on it. The result goes in with
     * request code 0, apart from the codes the game passes to checkPermissions.
     */
    private static OasisSdkCheckPermissionsActivity answer(Activity game, boolean rationale, int... results) {
        OasisSdkCheckPermissionsActivity screen = LoginSupport.next(OasisSdkCheckPermissionsActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(results.length, request.requestedPermissions.length);
        for (String permission : request.requestedPermissions) {
            shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        screen.onRequestPermissionsResult(0, request.requestedPermissions, results);
        return screen;
    }

    @Test
    public void permissionScreenAnswersForTheRequestCode() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        OASISPlatform.checkPermissions(game, 1103, new String[]{Manifest.permission.CAMERA},
                new String[]{Manifest.permission.RECORD_AUDIO}, OASISPlatformConstant.Language.EN);
        // Both requested permissions are granted, so the screen returns RESULT_OK and finishes.
        OasisSdkCheckPermissionsActivity screen = answer(game, false, granted, granted);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        OASISPlatform.checkPermissions(game, 65534, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Needed to save the picture");
        // A denial while Android would still show a rationale counts as a plain refusal:
        // RESULT_CANCELED and no notice.
        screen = answer(game, true, denied);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // turned down for good: the notice, then the app's settings page
        OASISPlatform.checkPermissions(game, 65534, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Needed to save the picture");
        // With no rationale, the screen shows the caller's text in the no-title dialog. Confirming
        // it opens this app's details settings and finishes with result code 1, which is set apart
        // from RESULT_OK (-1) and RESULT_CANCELED (0).
        screen = answer(game, false, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView notice = dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        assertEquals("Needed to save the picture", notice.getText().toString());
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noticeShowsWithoutAnyLanguageCode() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        String language = GlobalConfig.getInstance().language;
        // The shared singleton is blanked for this test only. The finally block restores it, so
        // later tests see the original language even if an assertion fails.
        GlobalConfig.getInstance().language = "";
        try {
            OASISPlatform.checkPermissions(game, 65534, Manifest.permission.CAMERA, "Needed for the camera");
            answer(game, false, PackageManager.PERMISSION_DENIED);
            TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
            assertEquals("Needed for the camera", notice.getText().toString());
        } finally {
            GlobalConfig.getInstance().language = language;
        }
    }
}
