/*
 * Checks that LoginHistoryListView calls its load listener again on a second drag, even though the
 * listener already called finishLoad during the first.
 */
package com.lannorio.sdk.base.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import com.lannorio.sdk.activity.LoginSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryListViewTest {

    /**
     * Sends a touch sequence that presses at y 10, moves to 30, 90, 150 and 210, and lifts at 210:
     * a 200-pixel downward drag with every event stamped at the same time.
     */
    static void drag(LoginHistoryListView list) {
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 30; y <= 210; y += 60) {
            list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 210, 0));
    }

    @Test
    public void aListenerThatFinishesAtOnceIsAskedAgainAtTheNextStopAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final LoginHistoryListView list = new LoginHistoryListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"player"}));
        final int[] loads = {0};
        list.setOnLoadListener(() -> {
            loads[0]++;
            // finishLoad is called inside the callback, before onLoad returns.
            list.finishLoad(false);
        });
        activity.setContentView(list);
        // The list is laid out before the drags so its touch handling has a size to work with.
        LoginSupport.layOut(list);
        drag(list);
        drag(list);
        // One load for each drag.
        assertEquals(2, loads[0]);
    }
}
