/*
 * Handles GCM intents passed on by a wakeful broadcast receiver and releases that receiver's wake
 * lock at the end of every call. Send-error and deleted messages are ignored. For ordinary data
 * messages it acts only while the "puch_check" preference is on, which it is by default. It reads
 * the message text, start flag and link URL from the extras, posts a notification whose tap starts
 * AppAliveCheckService, then opens PopupActivity with the same three values while the screen is
 * held awake. getRecentTaskInfo scans recent tasks for this package and writes the result into the
 * shared Common.isAppLive flag.
 */
package com.selnenix.android.todisk;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnenix.android.todisk.activity.PopupActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Constants;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.gcm.AppAliveCheckService;
import com.selnenix.android.todisk.gcm.WakeUpScreen;

import java.util.Iterator;
import java.util.List;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock held for it by {@code GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService {
	/**
	 * A fixed id, so each new push replaces the notification already shown instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCM";

	private NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	/**
	 * Static, so it is shared by every instance of the service; it is passed to setNumber on each
	 * notification.
	 */
	private static int noti_cnt = 0;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling, but the wake lock below is still released.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				// The key defaults to true, so pushes are shown until the user turns them off.
				boolean isPushCheck = Prefs.getBoolean("puch_check", true);
				if (isPushCheck) {
					showMessage(intent);
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Any of the three extras may be absent; the null is passed on to the notification and popup
	 * unchanged.
	 */
	private void showMessage(Intent intent) {
		// Post notification of received message.
		String message = intent.getStringExtra("GCM_DATA_MESSAGE");
		String strStartApp = intent.getStringExtra("GCM_DATA_STARTAPP");
		String link_url = intent.getStringExtra("GCM_DATA_LINK_URL");

		notiStart(message, strStartApp, link_url);
	}

	private void notiStart(final String message, String strStartApp, String link_url) {
		LogUtils.vv("dw_debug", " msg = [[ " + message + " ]]");
		LogUtils.vv("dw_debug", "startFlag [[ = " + strStartApp + " ]]");
		LogUtils.vv("dw_debug", "link url  [[ = " + link_url + " ]]");

		// The screen is kept awake only while the notification is posted and the popup is started,
		// and is released at the end of this method.
		WakeUpScreen.acquire(getApplicationContext());

		String app_name = getResources().getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, AppAliveCheckService.class);
		// The intent data takes part in PendingIntent matching, so each distinct message text gets
		// its own PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when the same text
		// arrives again.
		intent.setData(Uri.parse(message));
		intent.putExtra("link_url", link_url);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Html.fromHtml renders any markup in the message, so a push may carry simple formatting.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.app_icon)
				.setTicker(app_name)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
				.setLights(Color.BLUE, 300, 1000)
				.setContentTitle(app_name)
				.setContentText(Html.fromHtml(message))
				.setNumber(noti_cnt)
				.setContentIntent(pendingIntent);

		notificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		Intent popup = new Intent(this, PopupActivity.class);
		// Starting an activity from a Service context requires NEW_TASK, because there is no
		// calling task to join.
		popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		popup.putExtra("msg", message);
		popup.putExtra("start_flag", strStartApp);
		popup.putExtra("link_url", link_url);
		startActivity(popup);

		WakeUpScreen.release();
	}

	/**
	 * Returns the stored count. When Prefs gives -1, it writes 1 but still returns 0, so the first
	 * call returns 0 and later calls return 1 until something else changes the value.
	 */
	public int getNotiCnt() {
		int cnt = 0;
		if (Prefs.getInt(Constants.NOTI_CNT) != -1) {
			cnt = Prefs.getInt(Constants.NOTI_CNT);
		} else {
			Prefs.put(Constants.NOTI_CNT, 1);
		}

		return cnt;
	}

	public boolean getRecentTaskInfo() {
		boolean result = false;
		ActivityManager.RecentTaskInfo r;
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		// Reads at most 100 recent tasks with the given flag value.
		List<ActivityManager.RecentTaskInfo> recentlist = activityManager.getRecentTasks(100, 268435456);
		if (recentlist != null) {
			Iterator<ActivityManager.RecentTaskInfo> it = recentlist.iterator();
			while (it.hasNext()) {
				r = it.next();
				Intent intent = r.baseIntent;
				ComponentName cName = intent.getComponent();

				LogUtils.vv("DEBUG19", "getRecentTaskInfo cname : " + cName.getPackageName() + ",getPackageName :"
						+ getPackageName());
				// Matching is by package name only. The first task from this app sets the flag
				// true and stops the scan; no match or a null list sets it false.
				if (cName.getPackageName().equals(this.getPackageName())) {
					result = true;
					Common.isAppLive = true;
					break;
				}
			}
			if (!result) {
				Common.isAppLive = false;
			}
		} else {
			Common.isAppLive = false;
		}
		return result;
	}
}
