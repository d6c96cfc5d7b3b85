/*
 * Runs OasisSdkCustomerServiceListFixActivity against a local GameServer. Each test starts a fresh
 * server and a host activity from start with a name made unique by System.nanoTime(), often files
 * a question through ask, then opens the screen through OASISPlatform.contactCustomerService. It
 * keeps the screen's ActivityController so the lifecycle can be driven. The screen holds two
 * fragment pages, open questions at index 0 and closed ones at index 1, and the tests wait on
 * their adapters and status texts, which fill in asynchronously. Server failures are simulated by
 * pointing GlobalConfig.apiUrl at a server that has already stopped.
 */
package com.lannorio.sdk.activity;

import static com.lannorio.sdk.activity.CustomerServiceCalls.ask;
import static com.lannorio.sdk.activity.CustomerServiceCalls.start;
import static com.lannorio.sdk.activity.LoginSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.base.api.ApiClient;
import com.lannorio.sdk.base.entity.QuestionInfo;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkCustomerServiceListFixActivityTest {
    GameServer server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        host = start(server, "cs" + System.nanoTime());
    }

    @After
    public void tearDown() {
        // Each test's server is stopped, so the next test starts on a fresh one.
        server.stop();
    }

    ActivityController<OasisSdkCustomerServiceListFixActivity> controller;

    /**
     * contactCustomerService only records a started intent on the host, and Robolectric does not
     * launch it. The intent is taken back and the activity built from it by hand, with the
     * controller kept for later pause, resume and destroy calls.
     */
    OasisSdkCustomerServiceListFixActivity open() {
        OASISPlatform.contactCustomerService(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(OasisSdkCustomerServiceListFixActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The tests use index 0 as the open-questions page and index 1 as the closed page. setup() has
     * already created the fragments, so their views exist.
     */
    static View page(OasisSdkCustomerServiceListFixActivity activity, int index) {
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    @Test
    public void openTabListsThePlayersQuestionsAndClosedTabShowsItsNotice() throws Exception {
        String qid = ask("My gems are gone");
        OasisSdkCustomerServiceListFixActivity activity = open();
        final ListView open = page(activity, 0).findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        final TextView closedStatus = page(activity, 1).findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        // Both conditions are awaited together because the closed tab loads on its own. Its status
        // only gains text once its empty load has returned.
        waitFor(() -> open.getAdapter().getCount() == 1 && closedStatus.getText().length() > 0);

        QuestionInfo info = (QuestionInfo) open.getAdapter().getItem(0);
        assertEquals(qid, info.qid);
        assertEquals("Payment", info.question_type_name);
        assertEquals("My gems are gone", info.content);
        assertEquals(View.VISIBLE, open.getVisibility());
        // With no closed questions, the closed tab shows notice5 as its status text.
        assertEquals(activity.getString(R.string.oasisgames_sdk_customer_notice5), closedStatus.getText().toString());

        // Tapping an open question starts the log screen for it as an existing ("old") question
        // with status 1.
        shadowOf(open).performItemClick(0);
        Intent log = LoginSupport.started(OasisSdkCustomerServiceQuestionLogActivity.class);
        assertEquals(qid, log.getStringExtra("qid"));
        assertEquals("old", log.getStringExtra("questiontype"));
        assertEquals(1, log.getIntExtra("questionstatus", 0));
    }

    @Test
    public void aPickedTypeCreatesTheQuestionAndOpensItsLog() throws Exception {
        OasisSdkCustomerServiceListFixActivity activity = open();
        activity.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.oasisgames_sdk_common_dialog_list_content);
        // The type dialog offers four types. Index 2 is the one the server later reports as Bug.
        assertEquals(4, types.getAdapter().getCount());

        shadowOf(types).performItemClick(2);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent log = LoginSupport.started(OasisSdkCustomerServiceQuestionLogActivity.class);
        assertEquals("new", log.getStringExtra("questiontype"));
        // back from the log, the list reloads
        final ListView open = page(activity, 0).findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        // Pausing and resuming stands in for coming back from the log screen. The resume must
        // reload the open list, which then holds the new question.
        controller.pause().resume();
        waitFor(() -> open.getAdapter().getCount() == 1);
        assertEquals(log.getStringExtra("qid"), ((QuestionInfo) open.getAdapter().getItem(0)).qid);
        assertEquals("Bug", ((QuestionInfo) open.getAdapter().getItem(0)).question_type_name);
    }

    @Test
    public void aListPausedWhileLoadingRefreshesNoMore() throws Exception {
        OasisSdkCustomerServiceListFixActivity activity = open();
        final ListView open = page(activity, 0).findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        final TextView status = page(activity, 0).findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        // Idling first lets the screen send its initial loads before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // The load already in flight still finishes and sets the status text while paused.
        waitFor(() -> status.getText().length() > 0);
        ask("Asked while the list is hidden");
        // 31 seconds of main-looper time pass while paused, with a new question now on the server.
        // The list must not pick it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        LoginSupport.Answer later = new LoginSupport.Answer();
        // The test's own awaited call to loadQuestionList, answered into a separate
        // LoginSupport.Answer, must come back before the adapter is read.
        ApiClient.getInstance().loadQuestionList(2, 1, 50, later);
        later.await();
        assertEquals(0, open.getAdapter().getCount());
    }

    @Test
    public void typesAnsweringAfterTheScreenClosedShowNoDialog() {
        OasisSdkCustomerServiceListFixActivity activity = open();
        activity.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        // The screen is destroyed while the type request is still out. Once questionTypes arrives,
        // no dialog may be shown for the dead activity.
        controller.pause().stop().destroy();
        waitFor(() -> activity.questionTypes != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableServerShowsRetryWhichReloadsAndTypeErrorsShowTheirMessage() throws Exception {
        ask("Lost my sword");
        // Starting and at once stopping a server yields a URL where nothing listens, so every call
        // from the screen fails to connect.
        GameServer down = GameServer.start();
        down.stop();
        GlobalConfig.getInstance().apiUrl = down.url();
        OasisSdkCustomerServiceListFixActivity activity = open();
        View page = page(activity, 0);
        final TextView status = page.findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        final View retry = page.findViewById(R.id.oasisgames_sdk_customer_service_list_retry);
        // both tabs have failed (and toasted) before the toasts are counted
        final TextView closedStatus = page(activity, 1).findViewById(R.id.oasisgames_sdk_customer_service_list_empty_status);
        waitFor(() -> status.getText().length() > 0 && closedStatus.getText().length() > 0);
        assertEquals(activity.getString(R.string.oasisgames_sdk_login_notice_autologin_exception), status.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // A connection failure shows the autologin exception text both as the status and as a
        // toast, with the retry button visible.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.oasisgames_sdk_login_notice_autologin_exception)));

        // The toast count is taken after both pages have failed, so the next toast can only come
        // from the fab's type request. That request fails too and opens no dialog.
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.oasisgames_sdk_customer_service_list_edit_fab).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertNull(ShadowDialog.getLatestDialog());

        // With the URL back on the live server, retry reloads the open page, which now lists the
        // question filed at the start of the test.
        GlobalConfig.getInstance().apiUrl = server.url();
        retry.performClick();
        final ListView open = page.findViewById(R.id.oasisgames_sdk_customer_service_list_question);
        waitFor(() -> open.getVisibility() == View.VISIBLE);
        assertEquals(1, open.getAdapter().getCount());
    }
}
