/*
 * Robolectric tests of CustomNotification: notifications shown at once or after a delay, clearing
 * pending ones, and clipboard copy and read, the copy checked for not leaving a timer thread
 * running.
 */
package com.eltelio.customnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lannorio.sdk.activity.LoginSupport;
import com.zaltanix.comsdk.SdkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CustomNotificationTest {
    SdkActivity activity;
    CustomNotification notification;
    ShadowNotificationManager manager;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(SdkActivity.class).setup().get();
        notification = new CustomNotification();
        // The shadow lets the tests look up posted notifications by id.
        manager = Shadows.shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notifyInfoShowsAtOnceAndAfterTheDelay() {
        // With the last argument "0" the notification is posted under id 7 before the call
        // returns.
        notification.NotifyInfo("7", "Energy", "Your energy is full", "0");
        Notification shown = manager.getNotification(7);
        assertEquals("Energy", Shadows.shadowOf(shown).getContentTitle());
        assertEquals("Your energy is full", Shadows.shadowOf(shown).getContentText());

        notification.NotifyInfo("8", "Shop", "New items", "1");
        // With "1" nothing is posted yet; waitFor polls until the delayed notification appears.
        assertNull(manager.getNotification(8));
        LoginSupport.waitFor(() -> manager.getNotification(8) != null);
        assertEquals("New items", Shadows.shadowOf(manager.getNotification(8)).getContentText());
    }

    @Test
    public void clearAllNotificationStopsPendingOnes() throws Exception {
        notification.NotifyInfo("9", "Card", "A card is ready", "1");
        notification.ClearAllNotification();
        // The sleep gives a still-pending notification time to fire, so its absence shows the
        // clear cancelled it.
        Thread.sleep(1500);
        assertNull(manager.getNotification(9));
    }

    @Test
    public void clipboardRoundTrip() throws Exception {
        notification.CopyTextToClipboard("gift-code-42");
        // The copy lands asynchronously, so the read is polled before being asserted.
        LoginSupport.waitFor(() -> "gift-code-42".equals(notification.GetTextFromClipboard()));
        assertEquals("gift-code-42", notification.GetTextFromClipboard());

        // text that another app copied is read as well
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "from elsewhere"));
        // A fresh instance reads the system clipboard, not state kept from its own copy.
        assertEquals("from elsewhere", new CustomNotification().GetTextFromClipboard());
    }

    @Test
    public void clipboardCopyLeavesNoThreadBehind() {
        long before = timerThreads();
        notification.CopyTextToClipboard("gift-code-43");
        LoginSupport.waitFor(() -> "gift-code-43".equals(notification.GetTextFromClipboard()) && timerThreads() <= before);
    }

    private static long timerThreads() {
        // Counts live threads named Timer-, the default name of a java.util.Timer thread; the copy
        // must end with no more than before.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
