/*
 * Drives OasisSdkCustomerServiceQuestionLogActivity, the message log of one question, against a
 * local GameServer. Each test files or names a question and builds the screen from an intent
 * carrying its qid, "old" as the question type and a status. It then sends text, feeds pictures
 * back as if chosen on OasisSdkPictureListActivity, or reloads through the list's refresh
 * listener. Sent messages appear in activity.logs at once and change status as the server answers,
 * and a reload replaces them with the server's copies. Rows are rendered by calling the adapter
 * directly, and server failures come from pointing GlobalConfig.apiUrl at a stopped server.
 */
package com.lannorio.sdk.activity;

import static com.lannorio.sdk.activity.CustomerServiceCalls.ask;
import static com.lannorio.sdk.activity.CustomerServiceCalls.start;
import static com.lannorio.sdk.activity.LoginSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;

import com.lannorio.sdk.base.entity.QuestionInfoLog;
import com.lannorio.sdk.base.integration.GlobalConfig;
import com.lannorio.sdk.base.integration.SdkGlobals;
import com.lannorio.sdk.base.view.MsgListView;
import com.lannorio.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OasisSdkCustomerServiceQuestionLogActivityTest {
    GameServer server;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        start(server, "log" + System.nanoTime());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static OasisSdkCustomerServiceQuestionLogActivity open(String qid, int status) {
        Intent intent = new Intent().putExtra("qid", qid).putExtra("questiontype", "old").putExtra("questionstatus", status);
        return Robolectric.buildActivity(OasisSdkCustomerServiceQuestionLogActivity.class, intent).setup().get();
    }

    static void sendText(OasisSdkCustomerServiceQuestionLogActivity activity, String text) {
        LoginSupport.type(activity, R.id.oasisgames_sdk_customer_service_q_details_edit, text);
        activity.findViewById(R.id.oasisgames_sdk_customer_service_q_details_send).performClick();
    }

    static QuestionInfoLog last(OasisSdkCustomerServiceQuestionLogActivity activity) {
        return activity.logs.get(activity.logs.size() - 1);
    }

    /** The row the list shows for the message at index. */
    static View row(OasisSdkCustomerServiceQuestionLogActivity activity, int index) {
        // A null convertView makes the adapter inflate a new row, so each call builds and binds a
        // fresh one.
        return activity.adapter.getView(index, null, activity.listView);
    }

    static File picture(Activity activity, String name) throws Exception {
        File picture = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(picture);
        // An 8 by 8 PNG gives the screen a real picture to decode and upload.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return picture;
    }

    /** The player picks the file on the picture list. */
    static void pick(OasisSdkCustomerServiceQuestionLogActivity activity, File picture) {
        // Robolectric records the picture list's launch without running it. The result carrying
        // the chosen path under "pictures" is handed back by hand, matched to that intent.
        activity.findViewById(R.id.oasisgames_sdk_customer_service_q_details_picture).performClick();
        Intent pick = LoginSupport.started(OasisSdkPictureListActivity.class);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pictures", picked));
    }

    @Test
    public void messagesLoadATextAndAPickedPictureAreSentAndThePictureOpensLarge() throws Exception {
        String qid = ask("Where is my order?");
        final OasisSdkCustomerServiceQuestionLogActivity activity = open(qid, 1);
        // A fresh question loads as two entries: a first entry of content_type "0", then the
        // question text itself.
        waitFor(() -> activity.logs.size() == 2);
        assertEquals("0", activity.logs.get(0).content_type);
        assertEquals("Where is my order?", activity.logs.get(1).content);

        sendText(activity, "Still waiting");
        // A send counts as done once its entry's status turns status_ok.
        waitFor(() -> QuestionInfoLog.status_ok.equals(last(activity).status));

        pick(activity, picture(activity, "shot.png"));
        waitFor(() -> QuestionInfoLog.status_ok.equals(last(activity).status));
        // After the upload, the entry carries the server's address for the picture, under its
        // /img/ path.
        String url = last(activity).getImg_url();
        assertTrue(url, url.startsWith(server.url() + "/img/"));

        // the server keeps both: a reload shows them
        activity.listView.onRefreshListener.onRefresh();
        // After the reload four entries remain. The last has no local_img_url, which shows it now
        // comes from the server rather than from the local copy that was sent.
        waitFor(() -> activity.logs.size() == 4 && activity.logs.get(3).local_img_url == null);
        assertEquals("Still waiting", activity.logs.get(2).content);
        assertEquals(url, activity.logs.get(3).getImg_url());

        // Row 3 is bound fresh and its image tapped. The gallery built from the started intent
        // must hold only the server URL, in one page.
        row(activity, 3).findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_image_local_right).performClick();
        Intent large = shadowOf(activity).getNextStartedActivity();
        OasisSdkPictureGalleryActivity gallery = Robolectric.buildActivity(OasisSdkPictureGalleryActivity.class, large).setup().get();
        assertEquals(url, gallery.pictures.get(0));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.oasisgames_sdk_pictrue_gallery_viewpager)).getAdapter().getCount());
    }

    @Test
    public void aRowReusedWhileItsPictureLoadsKeepsItsNewPicture() throws Exception {
        final OasisSdkCustomerServiceQuestionLogActivity activity = open(ask("Two shots"), 1);
        waitFor(() -> activity.logs.size() == 2);
        pick(activity, picture(activity, "first.png"));
        waitFor(() -> QuestionInfoLog.status_ok.equals(last(activity).status));
        activity.listView.onRefreshListener.onRefresh();
        waitFor(() -> activity.logs.size() == 3 && activity.logs.get(2).local_img_url == null);
        pick(activity, picture(activity, "second.png"));

        // Every request on the shared queue is tracked from queued to finished, so the test can
        // wait until none is left. The listener is added before row 2 is built, so that row's
        // picture load is counted.
        Set<Object> loading = Collections.synchronizedSet(new HashSet<>());
        RequestQueue.RequestEventListener track = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) loading.add(request);
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) loading.remove(request);
        };
        SdkGlobals.getRequestQueue().addRequestEventListener(track);
        // Row 2 shows the server's copy of the first picture and starts loading it. The same view
        // is then rebound to row 3, the local second picture, as a ListView does when it recycles
        // a row.
        View reused = row(activity, 2);
        activity.adapter.getView(3, reused, activity.listView);
        ImageView image = reused.findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_image_local_right);
        Drawable second = image.getDrawable();
        // Once every load has finished, a late answer for row 2 must not have replaced the second
        // picture. assertSame checks that it is the very same Drawable object.
        waitFor(loading::isEmpty);
        SdkGlobals.getRequestQueue().removeRequestEventListener(track);
        assertSame(second, image.getDrawable());
    }

    @Test
    public void aPickedFileThatHoldsNoPictureShowsAnEmptyRow() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no picture decodes to null
        final OasisSdkCustomerServiceQuestionLogActivity activity = open(ask("Broken shot"), 1);
        waitFor(() -> activity.logs.size() == 2);
        File broken = new File(activity.getCacheDir(), "broken.png");
        // The file holds text rather than image data, so decoding fails and the row shows no
        // picture instead of breaking.
        Files.write(broken.toPath(), "no picture".getBytes());
        pick(activity, broken);
        ImageView image = row(activity, 2).findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_image_local_right);
        assertNull(image.getDrawable());
    }

    @Test
    public void aFailedSendIsMarkedAndATapOnTheMarkResendsIt() throws Exception {
        String qid = ask("Refund please");
        final OasisSdkCustomerServiceQuestionLogActivity activity = open(qid, 1);
        waitFor(() -> activity.logs.size() == 2);
        GameServer down = GameServer.start();
        down.stop();
        GlobalConfig.getInstance().apiUrl = down.url();
        sendText(activity, "Hello?");
        // The entry object is kept so the reload below can be told apart from it by identity.
        final QuestionInfoLog hello = last(activity);
        waitFor(() -> QuestionInfoLog.status_fail.equals(hello.status));
        View mark = row(activity, 2).findViewById(R.id.oasisgames_sdk_customer_service_q_details_item_content_status_right);
        assertEquals(View.VISIBLE, mark.getVisibility());

        GlobalConfig.getInstance().apiUrl = server.url();
        // Tapping the mark resends at once, so the status is status_sending before any looper
        // runs.
        mark.performClick();
        assertEquals(QuestionInfoLog.status_sending, last(activity).status);
        waitFor(() -> QuestionInfoLog.status_ok.equals(last(activity).status));
        activity.listView.onRefreshListener.onRefresh();
        // After the reload, index 2 is a new object from the server holding the same text, which
        // shows the resent message reached it.
        waitFor(() -> activity.logs.size() == 3 && activity.logs.get(2) != hello);
        assertEquals("Hello?", activity.logs.get(2).content);
    }

    @Test
    public void aClosedQuestionIsReadOnlyAndOnlyAPullReloadsIt() throws Exception {
        // With status 2 the input bar is gone. The load of this qid ends in the generic error
        // toast, so later loads can be counted by toasts.
        final OasisSdkCustomerServiceQuestionLogActivity activity = open("999", 2);
        assertEquals(View.GONE, activity.findViewById(R.id.oasisgames_sdk_customer_service_q_details_input).getVisibility());
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.oasisgames_sdk_error_exception)));

        MsgListView list = activity.listView;
        long now = SystemClock.uptimeMillis();
        // A tap, down then up with no movement, must not reload: after 300 ms and an idle looper
        // the toast count is still 1.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // A drag from y 10 to 900 is a pull. It reloads, and the reload's failure gives the second
        // toast.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 900, 0));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }
}
