/*
 * Schedules local notifications for the current Unity activity and writes or reads plain text on
 * the clipboard. NotifyInfo stores each id's title and content in shared maps, then either shows
 * the notification at once or schedules a NotifyTimerTask that later calls ShowNoitfication with
 * the same id. ShowNoitfication reads those maps, so the entries must exist when it runs.
 * ClearAllNotification cancels pending timers and empties the maps. The id string doubles as the
 * integer system notification id.
 */
package com.eltelio.customnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public class CustomNotification {
	protected final int notifyRecoverPowerId = 58413;
	protected final int notifyCardId = 58414;
	protected final int notifyGetPowerId = 58415;
	protected final int notifyTraUniWarId = 58416;
	protected final int notifyPeakPvpId = 58417;
	protected final int notifyServerWarId = 58418;
	protected final int notifyShopId = 58412;
	protected final int notifySkillId = 58411;
	protected String mClipBoardText;

	protected Map<String, Timer> m_TimerMap = new HashMap<String, Timer>();
	protected Map<String, String> m_TitleMap = new HashMap<String, String>();
	protected Map<String, String> m_ContentMap = new HashMap<String, String>();
	
	final Activity activity = UnityPlayer.currentActivity;
	protected ClipboardManager clipboard = null;

	/**
	 * The time argument is a whole number of seconds as text, and Long.parseLong throws on
	 * anything else. For example, "30" schedules the task after 30000 ms, while "0" or a negative
	 * value shows the notification right away. Both this method and ShowNoitfication lock this
	 * object, so a firing timer waits for the lock.
	 */
	public synchronized void NotifyInfo(String id, String title, String content, String time) {
		if (m_TimerMap.containsKey(id)) {
			// Cancelling the earlier timer makes a repeated id replace its pending notification
			// instead of adding a second one.
			m_TimerMap.get(id).cancel();
		}

		// setup parameters
		this.m_TitleMap.put(id, title);
		this.m_ContentMap.put(id, content);
		Timer timer = new Timer();
		long delayTime = Long.parseLong(time);
		System.out.println("id为" + id + "的通知延时发送时间：" + delayTime + "s");

		this.m_TimerMap.put(id, timer);
		NotifyTimerTask timerTask = new NotifyTimerTask(id, this);
		if (delayTime > 0) {
			timer.schedule(timerTask, delayTime * 1000);
		} else
			ShowNoitfication(id);
	}

	public synchronized void ShowNoitfication(String key) {
    	// getIdentifier returns 0 when no drawable named app_icon exists in the package.
    	int iconId = activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName());		
		
		NotificationManager manager = (NotificationManager) activity
			.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(activity);
		// From Android O on, a notification without a channel is not shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("notify", "Notification",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("notify");
		}

		// An id that was never set, or was removed by ClearAllNotification, produces no
		// notification.
		if (this.m_TitleMap.containsKey(key) == false)
			return;
		if (this.m_ContentMap.containsKey(key) == false)
			return;
		
		builder.setContentTitle(m_TitleMap.get(key))
				.setContentText(m_ContentMap.get(key))
				.setContentIntent(getDefaultIntent(PendingIntent.FLAG_IMMUTABLE))
				.setTicker(m_ContentMap.get(key))
				.setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
				.setPriority(Notification.PRIORITY_DEFAULT)// 设置优先级
				.setAutoCancel(true)// 设置这个标志当用户单击面板就可以让通知将自动取消
				.setOngoing(false)// ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,
									// 用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_SOUND)// 向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
				.setLargeIcon(BitmapFactory.decodeResource(this.activity.getResources(),
						iconId))// 设置 largeIcon 可以显示右侧图标
				.setSmallIcon(iconId);
		// Integer.parseInt throws on a non-numeric key. Reusing a numeric id replaces the
		// notification already shown under it.
		manager.notify(Integer.parseInt(key), builder.build());
	}

	protected PendingIntent getDefaultIntent(int flags) {
		Intent startupIntent = new Intent(Intent.ACTION_MAIN);
		startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		startupIntent.setClass(activity, activity.getClass());
		startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The request code is fixed and the intent is the same each time, so every notification
		// gets an equivalent PendingIntent. Tapping any notification brings the activity's
		// launcher task forward.
		return PendingIntent.getActivity(activity, 1,
				startupIntent, flags);
	}

	/**
	 * Only pending timers and stored texts are dropped. Notifications already posted to the
	 * manager stay visible.
	 */
	public synchronized void ClearAllNotification() {
		for (Entry<String, Timer> entry : m_TimerMap.entrySet()) {
			entry.getValue().cancel();
		}
		m_TimerMap.clear();
		m_TitleMap.clear();
		m_ContentMap.clear();
	}

	/**
	 * The clipboard is written from a Timer thread after 10 ms. Looper.prepare runs first so that
	 * thread has a Looper; the Timer is then cancelled so its thread ends.
	 */
	public void CopyTextToClipboard(String copyStr) {
		// GetClip reads this field when the timer fires, so a second call within 10 ms makes both
		// writes copy the newer text.
		mClipBoardText = copyStr;
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
		    @Override
		    public void run() {
		        Looper.prepare();
		        GetClip();
		        timer.cancel();
		    } 
		}, 10);
	}
	
	protected void GetClip()
	{	
		// The ClipboardManager is looked up once and cached for both the copy and the read paths.
		if(clipboard == null)
			clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		//创建一个新的文本clip对象
		ClipData clipData = ClipData.newPlainText("data",mClipBoardText);
		clipboard.setPrimaryClip(clipData);
	}
	
	/**
	 * Reads only the first item of a plain-text clip. Returns the string "null" when nothing
	 * suitable is there.
	 */
	public String GetTextFromClipboard() {
		if (clipboard == null)
			clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// 在使用剪贴板时首先要确保剪贴板中有复制的内容
		if (clipboard != null && clipboard.hasPrimaryClip()) {
			// 检查剪贴板
			ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
			if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData clipData = clipboard.getPrimaryClip();//这里仅只处理第一个item
				ClipData.Item item = clipData.getItemAt(0);
				return item.getText().toString();
			}
		}
		return "null";
	}
}
