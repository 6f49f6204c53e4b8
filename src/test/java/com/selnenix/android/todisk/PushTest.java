/*
 * Covers push registration and delivery end to end on Robolectric. Starting MainTabActivity makes
 * GCMCheckModule register and send the token to the local test server. A pushed message goes
 * through GcmBroadcastReceiver and GcmIntentService, which post a notification and the popup
 * intent. Tapping the notification starts AppAliveCheckService, which reopens MainTabActivity with
 * the link, and the activity shows the message as a dialog. The second test checks that an
 * existing token is not sent again and that with push turned off nothing is posted or started.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.activity.PopupActivity;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.gcm.AppAliveCheckService;
import com.selnenix.android.todisk.gcm.GCMCheckModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * 푸시 (GCMCheckModule, GcmBroadcastReceiver, GcmIntentService, AppAliveCheckService)
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String LINK = "http://m.webhard.example/event/7";

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * setup() takes the activity from create through resume; the extra idle runs work it posted to
	 * the main looper, such as starting token registration.
	 */
	private static ActivityController<MainTabActivity> startMain() {
		AppHost.server();
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void registersAtStartAndMessageOpensDialogWithLink() throws Exception {
		ActivityController<MainTabActivity> main = startMain();
		// Registration runs in the background, so the test polls until the token is saved and the
		// server has received that same token.
		assertTrue(AppHost.idleUntil(() -> !Prefs.getString(GCMCheckModule.PROPERTY_REG_ID).isEmpty()
				&& AppHost.server().getPushTokens().contains(Prefs.getString(GCMCheckModule.PROPERTY_REG_ID)), 10000));

		assertEquals(PopupActivity.class.getName(), AppHost.push("<b>새 이벤트</b> 안내", "0", LINK).getComponent()
				.getClassName());
		// Only one push was sent in this test, so the first notification is the one it posted; its
		// text has the HTML tags removed.
		Notification notification = notifications().get(0);
		assertEquals("새 이벤트 안내", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// 알림을 누르면 AppAliveCheckService 가 시작된다. 살아 있는 앱의 태스크는 시스템이 최근 태스크로 알려 준다.
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		// Using the running MainTabActivity's own intent as the base intent makes the recent task
		// look like this app's live task.
		task.baseIntent = main.get().getIntent();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(List.of(task));
		notification.contentIntent.send();
		Robolectric.buildIntentService(AppAliveCheckService.class, AppHost.nextStartedService(AppAliveCheckService.class))
				.create().handleIntent();

		Intent open = AppHost.nextStartedActivity(1000);
		assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(LINK, open.getStringExtra("link_url"));
		// The reopen intent is delivered to the existing activity as a new intent rather than
		// through a new launch, and the dialog is checked only after the looper runs.
		main.pause().newIntent(open).resume();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("새 이벤트 안내", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent view = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(LINK, view.getDataString());
	}

	@Test
	public void registeredDeviceDoesNotRegisterAgainAndPushOffPostsNothing() throws Exception {
		Prefs.put(GCMCheckModule.PROPERTY_REG_ID, "already-registered");
		Prefs.put("puch_check", false);
		int sent = AppHost.server().getPushTokens().size();
		startMain();
		// Expected to time out: within one second neither the server's token count nor the saved
		// token may change.
		assertFalse(AppHost.idleUntil(() -> AppHost.server().getPushTokens().size() != sent
				|| !"already-registered".equals(Prefs.getString(GCMCheckModule.PROPERTY_REG_ID)), 1000));

		// With "puch_check" false the service starts no activity, so push returns null.
		assertNull(AppHost.push("알림 끔", "0", LINK));
		assertTrue(notifications().isEmpty());
	}
}
