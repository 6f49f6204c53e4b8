/*
 * Drives IntroActivity from the package's launch intent and checks which screen it starts next
 * under five stored states: nothing stored, the lock turned on, a saved login the server accepts,
 * one it rejects, and a server that cannot be reached. Tests set Prefs and the AppHost server
 * before building the activity, then read the next started intent. tearDown runs after every test
 * because these tests change shared state.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selnenix.android.todisk.activity.IntroActivity;
import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.activity.PassWordActivity;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.fragment.MainTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/**
 * 앱 시작 (IntroActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, because the tests below write Prefs values and the
		// JVM-wide http.proxyPort property.
		AppHost.reset();
	}

	/**
	 * Asks the package manager for the app's own launch intent, so IntroActivity starts with the
	 * same MAIN/LAUNCHER intent a home-screen tap would deliver.
	 */
	private Intent launcherIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void newUserOpensMainTabsOnStorageWithEmptyText() {
		// setup() runs the activity through create, start and resume, and IntroActivity's own code
		// picks and starts the next screen.
		Robolectric.buildActivity(IntroActivity.class, launcherIntent()).setup();
		Intent next = AppHost.nextStartedActivity(5000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		// The previous line only recorded the intent, so it is launched here to get a live
		// MainTabActivity to inspect.
		MainTabActivity main = AppHost.launch(MainTabActivity.class, next);
		assertEquals(MainTabFragment.TabItem.STORAGE, main.mainTab.getCurrentTab());
		// The empty-storage text view may only exist after queued work runs, so the test polls for
		// the view before it reads its visibility.
		AppHost.idleUntil(() -> main.findViewById(R.id.textView_noexist) != null, 3000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_noexist).getVisibility());
	}

	@Test
	public void lockOnOpensPasswordScreen() {
		// Turning password_use on before launch must route IntroActivity to the lock screen.
		// main_start must arrive as true; false is only the default read when the extra is absent.
		Prefs.put("password_use", true);
		Robolectric.buildActivity(IntroActivity.class, launcherIntent()).setup();
		Intent next = AppHost.nextStartedActivity(5000);
		assertEquals(PassWordActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("main_start", false));
	}

	@Test
	public void savedLoginAutoLogsIn() {
		// Credentials are stored before launch, so IntroActivity takes the auto-login path.
		// Checking the last requested path proves the auto-login endpoint was the final request,
		// not just some request.
		AppHost.login(AppHost.USER, AppHost.PASSWORD);
		Robolectric.buildActivity(IntroActivity.class, launcherIntent()).setup();
		Intent next = AppHost.nextStartedActivity(10000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppHost.server().getRequestedPaths().get(AppHost.server().getRequestedPaths().size() - 1)
				.endsWith("iphone_login_auto.php"));
		// 읽지 않은 공지가 있으므로 새 소식 표시가 켜진다
		assertTrue(Prefs.getBoolean("event_new_mark"));
	}

	@Test
	public void wrongStoredPasswordToastsAndOpensLogin() {
		// The server is up, but the stored pw does not match. The auto-login is rejected, and the
		// server's message must be the latest toast when LoginActivity opens.
		AppHost.server();
		Prefs.put("id", AppHost.USER);
		Prefs.put("pw", "not-the-token");
		Robolectric.buildActivity(IntroActivity.class, launcherIntent()).setup();
		Intent next = AppHost.nextStartedActivity(10000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreachableServerOnAutoLoginToastsAndOpensMainTabs() throws Exception {
		AppHost.server();
		Prefs.put("id", AppHost.USER);
		Prefs.put("pw", "saved-token");
		// Port 0 asks the OS for any free port. Closing the socket at once leaves a port with
		// nothing listening, so proxied HTTP requests fail to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		}
		try {
			Robolectric.buildActivity(IntroActivity.class, launcherIntent()).setup();
			// Even when auto-login cannot connect, the launch still ends on the main tabs, with
			// the connection-failure toast last.
			Intent next = AppHost.nextStartedActivity(10000);
			assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("연결 실패", ShadowToast.getTextOfLatestToast());
		} finally {
			// The proxy goes back to the AppHost server's port in finally, because the property is
			// shared by every later request in the JVM.
			System.setProperty("http.proxyPort", String.valueOf(AppHost.server().getPort()));
		}
	}
}
