/*
 * Drives PassWordActivity's keypad in three modes chosen by intent extras: with no extra it sets a
 * new code, with "main_start" it checks the saved code before opening MainTabActivity, and with
 * "password_off" it checks the code before clearing the lock. Each test types four digits and lets
 * the activity's delayed check run. It then asserts the prompt text, whether the activity
 * finishes, and the "password_use" and "password" prefs.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.activity.PassWordActivity;
import com.selnenix.android.todisk.common.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 비밀번호 잠금 (PassWordActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] maps the character '7' to R.id.button7.
	 */
	private static final int[] DIGITS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static PassWordActivity open(String extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassWordActivity.class);
		if (extra != null) {
			// Only a boolean true is ever set; open(null) launches with no extra, which is the
			// set-a-new-code mode.
			intent.putExtra(extra, true);
		}
		return AppHost.launch(PassWordActivity.class, intent);
	}

	/** 숫자 버튼 네 개를 누르고 300 ms 뒤의 확인이 돌게 한다 */
	private static void enter(PassWordActivity activity, String code) {
		for (char c : code.toCharArray()) {
			activity.findViewById(DIGITS[c - '0']).performClick();
		}
		// The delayed check never runs under a plain idle(), so simulated time is advanced 400 ms,
		// past the delay with some margin, before the prompt and prefs are asserted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static String prompt(PassWordActivity activity) {
		return ((TextView) activity.findViewById(R.id.password_input_txt)).getText().toString();
	}

	@Test
	public void settingNeedsTheSameCodeTwice() {
		PassWordActivity set = open(null);
		enter(set, "1234");
		assertEquals(set.getString(R.string.password_check), prompt(set));
		// A second entry that differs from the first shows the wrong-code prompt and leaves the
		// lock off; entering 1234 again then completes the setting, so the first code is still
		// kept after a mismatch.
		enter(set, "1235");
		assertEquals(set.getString(R.string.password_wrong), prompt(set));
		assertFalse(Prefs.getBoolean("password_use"));

		enter(set, "1234");
		assertTrue(set.isFinishing());
		assertTrue(Prefs.getBoolean("password_use"));
		assertEquals("1234", Prefs.getString("password"));
	}

	@Test
	public void startCheckRefusesWrongCodeAndOpensMainOnRightCode() {
		Prefs.put("password_use", true);
		Prefs.put("password", "2580");
		PassWordActivity check = open("main_start");
		enter(check, "1111");
		assertEquals(check.getString(R.string.password_wrong), prompt(check));
		// Checked at once with no idling, since a wrong code must not have started any activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		enter(check, "2580");
		assertEquals(MainTabActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		assertTrue(check.isFinishing());
	}

	@Test
	public void rightCodeAtStartPassesThePushLinkOn() {
		Prefs.put("password_use", true);
		Prefs.put("password", "2580");
		PassWordActivity check = AppHost.launch(PassWordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PassWordActivity.class).putExtra("main_start", true)
						.putExtra("push_msg", "새 소식").putExtra("link_url", "http://m.service.example/event"));
		enter(check, "2580");
		Intent main = AppHost.nextStartedActivity(1000);
		// Both push extras must reach MainTabActivity unchanged so the push can still be shown
		// after unlocking.
		assertEquals("새 소식", main.getStringExtra("push_msg"));
		assertEquals("http://m.service.example/event", main.getStringExtra("link_url"));
	}

	@Test
	public void turningOffRefusesWrongCodeAndRightCodeClearsIt() {
		Prefs.put("password_use", true);
		Prefs.put("password", "2580");
		PassWordActivity off = open("password_off");
		enter(off, "1111");
		assertEquals(off.getString(R.string.password_wrong), prompt(off));
		assertFalse(off.isFinishing());
		assertTrue(Prefs.getBoolean("password_use"));

		enter(off, "2580");
		assertTrue(off.isFinishing());
		assertFalse(Prefs.getBoolean("password_use"));
		// Turning the lock off also stores an empty string as the code, not just a false flag.
		assertEquals("", Prefs.getString("password"));
	}
}
