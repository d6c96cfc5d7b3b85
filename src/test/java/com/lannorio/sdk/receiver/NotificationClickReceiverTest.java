/*
 * Checks what NotificationClickReceiver does on a click. If a task's base intent is SdkActivity,
 * that task is moved to the front. If there is no task, SdkActivity is started again.
 */
package com.lannorio.sdk.receiver;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lannorio.sdk.activity.LoginSupport;
import com.zaltanix.comsdk.SdkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppTask;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @Test
    public void clickBringsTheGameTaskToTheFront() {
        SdkActivity activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        // The base intent names SdkActivity, so the task is the game's own.
        info.baseIntent = new Intent().setComponent(new ComponentName(activity, SdkActivity.class));
        Shadows.shadowOf(task).setTaskInfo(info);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        Shadows.shadowOf(am).setAppTasks(Collections.singletonList(task));

        // The broadcast carries a paused_taskid extra of 5.
        activity.sendBroadcast(new Intent(activity, NotificationClickReceiver.class).putExtra("paused_taskid", 5));
        // Broadcasts are delivered on the main looper, so it is idled before the assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Shadows.shadowOf(task).hasMovedToFront());
    }

    @Test
    public void clickWithoutATaskRelaunchesTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        // No paused_taskid extra is sent and no app tasks are set.
        context.sendBroadcast(new Intent(context, NotificationClickReceiver.class));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        LoginSupport.started(SdkActivity.class);
    }
}
