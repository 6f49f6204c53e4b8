/*
 * Checks SettingActivity's switches and rows, and LogoutActivity's logout path. A row can open
 * different screens depending on state: the logout row leads to LogoutActivity when logged in and
 * to LoginActivity otherwise, and the lock row passes "password_off" only while a lock is on.
 * Logout clears the saved id and password and opens the login screen. With a download running, it
 * first asks for confirmation, then cancels the task and empties Common.downLoadTaskMap.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.EventActivity;
import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.LogoutActivity;
import com.selnenix.android.todisk.activity.PassWordActivity;
import com.selnenix.android.todisk.activity.SettingActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 설정 (SettingActivity), 로그아웃 (LogoutActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * Starts the server first so that any request the screen makes on create reaches it.
	 */
	private static <T extends android.app.Activity> T open(Class<T> clazz) {
		AppHost.server();
		return AppHost.launch(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz));
	}

	private static Intent clickAndNext(android.app.Activity activity, int id) {
		AppHost.click(activity, id);
		return AppHost.nextStartedActivity(1000);
	}

	@Test
	public void switchesAreSavedAndRowsOpenTheirScreens() {
		AppHost.login("empty", "pass0000");
		SettingActivity setting = open(SettingActivity.class);
		// 읽지 않은 공지가 있는 회원
		View newMark = setting.findViewById(R.id.notice_newmark);
		// The new-notice mark appears only after a server reply, so the test waits up to ten
		// seconds for it.
		assertTrue(AppHost.idleUntil(() -> newMark.getVisibility() == View.VISIBLE, 10000));
		assertEquals("v1.0", ((TextView) setting.findViewById(R.id.version_option_text)).getText().toString());
		assertFalse(((TextView) setting.findViewById(R.id.storage_option_text)).getText().toString().isEmpty());

		// Each click toggles one stored switch; the defaults passed to getBoolean below are the
		// opposite of the expected values, so a key that was never written fails the check.
		AppHost.click(setting, R.id.login_keep_layout);
		AppHost.click(setting, R.id.telecom_layout);
		AppHost.click(setting, R.id.push_layout);
		AppHost.click(setting, R.id.mainpage_layout);
		assertFalse(Prefs.getBoolean("autologin", true));
		assertFalse(Prefs.getBoolean("telecom_check", true));
		assertFalse(Prefs.getBoolean("puch_check", true));
		assertTrue(Prefs.getBoolean("mainpage_check", false));

		assertEquals(LogoutActivity.class.getName(), clickAndNext(setting, R.id.logout_golayout).getComponent().getClassName());
		assertEquals(EventActivity.class.getName(), clickAndNext(setting, R.id.notice_golayout).getComponent().getClassName());
		Intent lock = clickAndNext(setting, R.id.pw_option_layout);
		assertEquals(PassWordActivity.class.getName(), lock.getComponent().getClassName());
		// With no lock on, the lock row opens the keypad in set-a-new-code mode.
		assertFalse(lock.hasExtra("password_off"));
	}

	@Test
	public void loggedOutRowOpensLoginAndLockRowTurnsLockOff() {
		Prefs.put("password_use", true);
		SettingActivity setting = open(SettingActivity.class);
		// No login happens in this test, so the logout row opens LoginActivity directly.
		assertEquals(LoginActivity.class.getName(), clickAndNext(setting, R.id.logout_golayout).getComponent().getClassName());
		Intent lock = clickAndNext(setting, R.id.pw_option_layout);
		assertEquals(PassWordActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(lock.getBooleanExtra("password_off", false));
	}

	@Test
	public void logoutClearsLoginAndOpensLogin() {
		AppHost.login(AppHost.USER, AppHost.PASSWORD);
		LogoutActivity logout = open(LogoutActivity.class);
		assertEquals(AppHost.USER, ((TextView) logout.findViewById(R.id.logout_id)).getText().toString());

		assertEquals(LoginActivity.class.getName(), clickAndNext(logout, R.id.logout_btn).getComponent().getClassName());
		// Logging out stores empty strings for both id and pw.
		assertEquals("", Prefs.getString("id"));
		assertEquals("", Prefs.getString("pw"));
		assertTrue(logout.isFinishing());
	}

	@Test
	public void logoutWhileDownloadingAsksThenCancelsDownload() {
		AppHost.login(AppHost.USER, AppHost.PASSWORD);
		LogoutActivity logout = open(LogoutActivity.class);
		// 앱이 하듯 다운로드 중(상태 1)인 작업을 맵에 둔다
		DownItem item = new DownItem.Builder().setRealname("running.mp4").build();
		DownLoadTask task = new DownLoadTask(logout, -1, null, null, item);
		task.downLoading();
		Common.downLoadTaskMap.put(item.realname, task);

		AppHost.click(logout, R.id.logout_btn);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(logout.getString(R.string.logout_msg), shadowOf(confirm).getMessage().toString());
		// Nothing is cleared until the dialog is answered, so the id is still saved here.
		assertEquals(AppHost.USER, Prefs.getString("id"));

		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent next = AppHost.nextStartedActivity(1000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", Prefs.getString("pw"));
		assertTrue(task.isCancelled());
		// Confirming cancels every task in the map and leaves it empty, as well as clearing the
		// password and opening login.
		assertTrue(Common.downLoadTaskMap.isEmpty());
	}
}
