/*
 * Exercises the bind screen and the account-info screen against the game server. The
 * AccountSession rule starts that server before each test with a signed-in guest and stops it
 * afterwards. Tests build each screen with Robolectric, take the screens it starts through
 * LoginSupport.started, hand results back with receiveResult, and poll the main looper with
 * waitFor while the server answers on its own thread. Verification codes are read from the
 * server's own record. Results are checked through the bind screen's result code,
 * GameState.currentUser or pendingUser, toasts, dialogs and SocialCalls. Tests whose code button
 * starts a countdown remove the bind window at the end.
 */
package com.lannorio.sdk.activity;

import static com.lannorio.sdk.activity.AccountSession.server;
import static com.lannorio.sdk.activity.LoginSupport.started;
import static com.lannorio.sdk.activity.LoginSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.base.integration.GameState;
import com.lannorio.sdk.base.view.CountrySelectView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkBindActivityTest {

    /**
     * As an instance rule, its before and after run around every test, so each test gets a new
     * server and a new guest through the rule's static server and game fields.
     */
    @Rule
    public final AccountSession session = new AccountSession();

    /**
     * Finds, among the connected view's children, the row whose platform label equals
     * platformName; if none matches, it throws an AssertionError naming the platform instead of
     * returning null.
     */
    private static View row(Activity info, String platformName) {
        ViewGroup rows = info.findViewById(R.id.oasisgames_sdk_connected_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView platform = rows.getChildAt(i).findViewById(R.id.oasisgames_sdk_connected_platform);
            if (platformName.equals(platform.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(platformName);
    }

    @Test
    public void accountInfoBindsAnEmailByCodeThenAsksTheGuestToSetAPassword() {
        OasisSdkPersonalInfoActivity info = Robolectric.buildActivity(OasisSdkPersonalInfoActivity.class).setup().get();
        // Before binding, the email row shows its not-connected mark, and clicking it starts the
        // bind screen, which is built here from that same intent.
        assertEquals(View.VISIBLE, row(info, "Email").findViewById(R.id.oasisgames_sdk_unconnected).getVisibility());
        row(info, "Email").performClick();
        Intent bindIntent = started(OasisSdkBindActivity.class);
        final OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class, bindIntent).setup().get();

        // The server is later asked for the code under the address without spaces, so this passes
        // only if the screen trims what was typed.
        type(bind, R.id.oasisgames_sdk_edittext_email_address, " guest@example.com ");
        bind.findViewById(R.id.oasisgames_sdk_verify_code_getbtn).performClick();
        // The code request goes out on another thread; the wait ends once the server has recorded
        // a code for the address.
        LoginSupport.waitFor(() -> server.verifyCode("guest@example.com") != null);
        type(bind, R.id.oasisgames_sdk_edittext_verify_code, "x");
        // Reset first so that a count above zero means the toast came from this submit.
        ShadowToast.reset();
        bind.findViewById(R.id.oasisgames_sdk_bind_email_or_phone_submit).performClick();
        LoginSupport.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // A wrong code shows the -6 message and leaves the screen open for another try.
        assertEquals(bind.getString(R.string.oasisgames_sdk_common_errorcode_negative_6), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        type(bind, R.id.oasisgames_sdk_edittext_verify_code, server.verifyCode("guest@example.com"));
        bind.findViewById(R.id.oasisgames_sdk_bind_email_or_phone_submit).performClick();
        LoginSupport.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding with the real code closes the screen with RESULT_OK, and the game's last call is
        // a connect callback that begins with auto, -1, sdk.
        assertTrue(SocialCalls.calls.get(SocialCalls.calls.size() - 1).startsWith("connectCallback [auto, -1, sdk"));

        // Handing the result back makes the info screen show the bound address in its email row
        // and then start the password-reset screen for the guest.
        shadowOf(info).receiveResult(bindIntent, Activity.RESULT_OK, null);
        TextView username = row(info, "Email").findViewById(R.id.oasisgames_sdk_connected_username);
        assertEquals("guest@example.com", username.getText().toString());
        started(OasisSdkLoginResetActivity.class);
        // the code button counts down for a minute: without its window, no later test's start lays it out
        bind.getWindowManager().removeViewImmediate(bind.getWindow().getDecorView());
    }

    @Test
    public void phoneBindTakesTheCountryPickedInTheList() {
        // The "mobile" platform extra makes the bind screen show the phone form with its country
        // picker.
        Intent intent = new Intent().putExtra("platform", "mobile");
        final OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class,
                intent.setClass(AccountSession.game, OasisSdkBindActivity.class)).setup().get();
        CountrySelectView country = bind.findViewById(R.id.oasisgames_sdk_sublayout_phone_code);
        country.performClick();
        Intent pick = started(OasisSdkCountryListActivity.class);
        // The list screen's result sets the picker's text to the country number it returns.
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country_number", "+81"));
        assertEquals("+81", country.getText().toString());

        type(bind, R.id.oasisgames_sdk_sublayout_phone_number, "9012345678");
        bind.findViewById(R.id.oasisgames_sdk_verify_code_getbtn).performClick();
        // The server keys the code by country number plus phone number, "+81" + "9012345678"
        // giving "+819012345678".
        LoginSupport.waitFor(() -> server.verifyCode("+819012345678") != null);
        type(bind, R.id.oasisgames_sdk_edittext_verify_code, server.verifyCode("+819012345678"));
        bind.findViewById(R.id.oasisgames_sdk_bind_email_or_phone_submit).performClick();
        LoginSupport.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // A successful bind adds a mobile entry with the full number to the current user's
        // connected list.
        assertTrue(GameState.currentUser.connectedInfoList.stream()
                .anyMatch(info -> "mobile".equals(info.platform) && "+819012345678".equals(info.username)));
        // Removes the window so the running countdown is not laid out during a later test's start.
        bind.getWindowManager().removeViewImmediate(bind.getWindow().getDecorView());
    }

    @Test
    public void closingTheBindScreenEndsItsCodeCountdown() throws Exception {
        Intent intent = new Intent(AccountSession.game, OasisSdkBindActivity.class).putExtra("platform", "email");
        ActivityController<OasisSdkBindActivity> controller = Robolectric.buildActivity(OasisSdkBindActivity.class, intent).setup();
        type(controller.get(), R.id.oasisgames_sdk_edittext_email_address, "guest@example.com");
        TextView button = controller.get().findViewById(R.id.oasisgames_sdk_verify_code_getbtn);
        button.performClick();
        // "59s" shows that the countdown has ticked once after the code was requested.
        LoginSupport.waitFor(() -> "59s".equals(button.getText().toString()));
        controller.pause().stop().destroy();
        // With the screen destroyed, 1.5 s of sleep plus a looper run would let further ticks
        // through if the countdown were still going; the text staying "59s" shows that destroying
        // the screen ended it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("59s", button.getText().toString());
    }

    @Test
    public void twitterLineAndVkBindWithWhatTheirSignInScreensReturn() {
        // Each case gives the platform, the sign-in screen the bind screen must start for it, and
        // the result intent that screen hands back, with the extras that platform uses.
        Object[][] cases = {{"twitter", OasisSdkLoginByTwitter.class, new Intent().putExtra("name", "T").putExtra("token", "tw-token").putExtra("secret", "s")},
                {"line", OasisSdkLoginByLine.class, new Intent().putExtra("display_name", "L").putExtra("accessToken", "line-token")},
                {"vk", OasisSdkLoginByVK.class, new Intent().putExtra("name", "V").putExtra("email", "v@example.com").putExtra("token", "vk-token")}};
        for (Object[] c : cases) {
            Intent intent = new Intent(AccountSession.game, OasisSdkBindActivity.class).putExtra("platform", (String) c[0]);
            OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class, intent).setup().get();
            // The cast is unchecked because the cases sit in an Object array.
            @SuppressWarnings("unchecked")
            Intent signIn = started((Class<? extends Activity>) c[1]);
            shadowOf(bind).receiveResult(signIn, Activity.RESULT_OK, (Intent) c[2]);
            LoginSupport.waitFor(bind::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
            // The bind counts as done when the current user's connected list holds an entry for
            // that platform.
            assertTrue(GameState.currentUser.connectedInfoList.stream().anyMatch(info -> c[0].equals(info.platform)));
        }
    }

    @Test
    public void googleAccountOfAnotherUserOffersToSwitchToIt() {
        // Signs in once with the Google account so that another user owns it on the server, keeps
        // that user's uid, and then goes back to a guest.
        AccountSession.login(3, "google", "other@example.com", "token");
        String other = GameState.currentUser.uid;
        AccountSession.login(1, "auto", "", "");

        Intent intent = new Intent(AccountSession.game, OasisSdkBindActivity.class).putExtra("platform", "google");
        OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class, intent).setup().get();
        Intent google = started(OasisSdkLoginByGoogle.class);
        shadowOf(bind).receiveResult(google, Activity.RESULT_OK,
                new Intent().putExtra("name", "Other").putExtra("email", "other@example.com").putExtra("token", "token"));
        LoginSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView notice = dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_content);
        // The dialog names the account that already belongs to the other user, in quotes.
        assertTrue(notice.getText().toString().contains("\"other@example.com\""));

        // Confirming switches accounts: the screen closes with RESULT_OK and from
        // "bind-to-switch", and the current user becomes the other user.
        dialog.findViewById(R.id.oasisgames_sdk_common_dialog_notitle_sure).performClick();
        LoginSupport.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("bind-to-switch", shadowOf(bind).getResultIntent().getStringExtra("from"));
        assertEquals(other, GameState.currentUser.uid);
    }

    /** Binds the device's LINE account through the LINE screens. */
    private static OasisSdkBindActivity bindLine() throws Exception {
        Intent intent = new Intent(AccountSession.game, OasisSdkBindActivity.class).putExtra("platform", "line");
        OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class, intent).setup().get();
        // signIn runs the sign-in screen the bind screen started, and any screen that one started
        // in turn, handing each result back to its caller.
        LoginSupport.signIn(bind);
        return bind;
    }

    @Test
    public void theDevicesLineAccountBoundToOneUserIsAConflictForAnother() throws Exception {
        OasisSdkBindActivity first = bindLine();
        // The first guest's bind of the device's LINE account succeeds.
        LoginSupport.waitFor(first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        AccountSession.login(3, "google", "other@example.com", "token");
        // After switching to the Google user, binding the same LINE account again is refused, and
        // the failure arrives in pendingUser with error -8.
        bindLine();
        LoginSupport.waitFor(() -> GameState.pendingUser != null);
        assertEquals("-8", GameState.pendingUser.error);
    }

    @Test
    public void bindErrorsShowTheirNoticeOrTheFeedbackScreenAndClose() {
        // Each case pairs an error with what must follow: the name of a string resource that the
        // toast must begin with, or a one-character feedback type ("0" or "1"). For example, "-16"
        // opens the feedback screen with type 1.
        String[][] cases = {{"-4", "oasisgames_sdk_common_errorcode_negative_4"}, {"-6", "oasisgames_sdk_common_errorcode_negative_6"},
                {"-7", "oasisgames_sdk_common_errorcode_negative_7"}, {"-12", "oasisgames_sdk_error_exception"},
                {"-20", "oasisgames_sdk_bind_same_platform"}, {"-99", "oasisgames_sdk_common_errorcode_negative_999"},
                {"-13", "0"}, {"-14", "0"}, {"-15", "0"}, {"-16", "1"}};
        for (String[] c : cases) {
            // Twitter binds show no form: every failure closes the screen
            Intent intent = new Intent(AccountSession.game, OasisSdkBindActivity.class).putExtra("platform", "twitter");
            OasisSdkBindActivity bind = Robolectric.buildActivity(OasisSdkBindActivity.class, intent).setup().get();
            ShadowToast.reset();
            // The failure is placed in pendingUser and message 2 is sent straight to the screen's
            // handler, so each error path runs without a server call.
            GameState.pendingUser = new UserInfo();
            GameState.pendingUser.error = c[0];
            bind.handler.sendEmptyMessage(2);
            LoginSupport.waitFor(bind::isFinishing);
            assertTrue(c[0], bind.isFinishing());
            // The length of the expected value decides the check: one character means the feedback
            // screen with that type and its matching notice, anything else a toast.
            if (c[1].length() == 1) {
                Intent feedbackIntent = started(OasisSdkFeedbackActivity.class);
                assertEquals(Integer.parseInt(c[1]), feedbackIntent.getIntExtra("type", -1));
                OasisSdkFeedbackActivity feedback = Robolectric.buildActivity(OasisSdkFeedbackActivity.class, feedbackIntent).setup().get();
                TextView notice = feedback.findViewById(R.id.oasisgames_sdk_feedback_notice);
                assertEquals(feedback.getString("1".equals(c[1]) ? R.string.oasisgames_sdk_feedback_notice_1
                        : R.string.oasisgames_sdk_feedback_notice_0), notice.getText().toString());
            } else {
                // The toast's string is looked up by its resource name from the case, and the
                // toast must begin with it.
                int id = bind.getResources().getIdentifier(c[1], "string", bind.getPackageName());
                assertTrue(c[0], ShadowToast.getTextOfLatestToast().startsWith(bind.getString(id)));
            }
        }
    }
}
