/*
 * Exercises the forced set-password screen and the change-password screen against the game server,
 * with the AccountSession rule providing the signed-in player. The submit helper types each value
 * into its field, clears earlier toasts, clicks submit and waits for a new toast, so every
 * assertion sees only the answer to its own submit. The tests walk through the input checks one
 * failing case at a time before the valid case. Each screen stays open on rejected input and
 * finishes once a change succeeds.
 */
package com.lannorio.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.integration.GameState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Set password (forced for a guest whose password was never set) and change password from account info, against the game server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    /**
     * Gives each test a logged-in player that the screens act on.
     */
    @Rule
    public final AccountSession session = new AccountSession();

    /** Fills the fields, submits, and returns the toast that answers. */
    private static String submit(Activity activity, int submit, int[] fields, String... values) {
        // Values are matched to fields by position, so each call passes exactly one value per
        // field.
        for (int i = 0; i < fields.length; i++) {
            LoginSupport.type(activity, fields[i], values[i]);
        }
        // Without this reset, the toast from the previous submit would satisfy the wait at once
        // and be returned again.
        ShadowToast.reset();
        activity.findViewById(submit).performClick();
        LoginSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forcedSetPasswordChecksTheInputAndKeepsThePlayerUntilItIsSet() {
        OasisSdkLoginResetActivity reset = Robolectric.buildActivity(OasisSdkLoginResetActivity.class).setup().get();
        // Back on the forced screen shows a notice and keeps it open, because the password has not
        // been set yet.
        reset.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(reset.getString(R.string.oasisgames_sdk_login_reset_notice_2), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());

        int submit = R.id.oasisgames_sdk_login_reset_submit;
        int[] fields = {R.id.oasisgames_sdk_login_reset_pw, R.id.oasisgames_sdk_login_reset_repw};
        // Cases run in order: blank input, "abc12" at five characters, "abc 123" with a space,
        // then "abc123" against "abc124", which differ in the confirmation only.
        assertEquals(reset.getString(R.string.oasisgames_sdk_modify_5), submit(reset, submit, fields, "  ", ""));
        assertEquals(reset.getString(R.string.oasisgames_sdk_login_password_notice_error), submit(reset, submit, fields, "abc12", "abc12"));
        assertEquals(reset.getString(R.string.oasisgames_sdk_login_password_notice_error3), submit(reset, submit, fields, "abc 123", "abc 123"));
        assertEquals(reset.getString(R.string.oasisgames_sdk_modify_6), submit(reset, submit, fields, "abc123", "abc124"));
        // Only matching six-character input with no space is accepted, and that also closes the
        // screen.
        assertEquals(reset.getString(R.string.oasisgames_sdk_modify_7), submit(reset, submit, fields, "abc123", "abc123"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void accountInfoOpensChangePasswordWhichNeedsTheOldOneAndTheNewOneLogsIn() {
        OasisSdkPersonalInfoActivity info = Robolectric.buildActivity(OasisSdkPersonalInfoActivity.class).setup().get();
        // A guest's account info hides the change-password entry; it appears only after
        // registering.
        assertEquals(View.GONE, info.findViewById(R.id.oasisgames_sdk_pcenter_modify).getVisibility());
        // Registering turns the guest into an "oas" account, and the test waits for that platform
        // before going on.
        ApiClient.getInstance().register("pw@test.io", "abc123", new LoginSupport.Answer());
        LoginSupport.waitFor(() -> "oas".equals(GameState.currentUser.platform));
        // Rebuilt so the screen reads the registered user and shows the entry.
        info = Robolectric.buildActivity(OasisSdkPersonalInfoActivity.class).setup().get();
        info.findViewById(R.id.oasisgames_sdk_pcenter_modify).performClick();

        OasisSdkModifyActivity modify = LoginSupport.next(OasisSdkModifyActivity.class);
        int submit = R.id.oasisgames_sdk_modify_submit;
        int[] fields = {R.id.oasisgames_sdk_modify_oldpw, R.id.oasisgames_sdk_modify_newpw, R.id.oasisgames_sdk_modify_newrepw};
        // An empty old password is rejected first, then "wrong1", which is long enough to pass the
        // length check and is refused only because it does not match.
        assertEquals(modify.getString(R.string.oasisgames_sdk_modify_4), submit(modify, submit, fields, "", "xyz789", "xyz789"));
        assertEquals(modify.getString(R.string.oasisgames_sdk_modify_8), submit(modify, submit, fields, "wrong1", "xyz789", "xyz789"));
        assertFalse(modify.isFinishing());
        assertEquals(modify.getString(R.string.oasisgames_sdk_modify_7), submit(modify, submit, fields, "abc123", "xyz789", "xyz789"));
        assertTrue(modify.isFinishing());
        // Logging in with the new password and getting status "ok" proves the change was stored.
        AccountSession.login(2, "oas", "pw@test.io", "xyz789");
        assertEquals("ok", GameState.currentUser.status);
    }
}
