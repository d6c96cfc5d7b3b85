/*
 * Brings the app forward when a notification is clicked. On Lollipop and later, an existing task
 * of this package is moved to the front; otherwise the package's launch activity is started in a
 * new task. The paused task id is stored and logged but does not change the path taken.
 */
package com.lannorio.sdk.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class NotificationClickReceiver extends BroadcastReceiver {

    ActivityManager am;
    int taskId;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is absent.
        taskId = intent.getIntExtra("paused_taskid", 0);
        openApp(context);
    }

    public void openApp(Context context) {
        Log.e("taskId", taskId + "");
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (ActivityManager.AppTask task : am.getAppTasks()) {
                if (packageName.equals(task.getTaskInfo().baseIntent.getComponent().getPackageName())) {
                    task.moveToFront();
                    return;
                }
            }
        }

        // No AppTask of this package found: relaunch the app, whether or not a paused task id came.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
