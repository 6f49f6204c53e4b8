package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.IntroActivity;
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

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 딥 링크 (IntroActivity -> 자동 로그인 -> MainTabActivity 의 다운로드 탭)
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** 서버가 로그인 때 내주는 토큰: "id:비밀번호" 의 SHA-256 (소문자 hex) */
	private static String token() throws Exception {
		// Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 result gives
		// 64 characters. %02x keeps a leading zero (0x0a prints as 0a), and a negative byte prints
		// as its unsigned value (-1 prints as ff).
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256")
				.digest((AppHost.USER + ":" + AppHost.PASSWORD).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** IntroActivity 가 로그인을 저장하고 자동 로그인한 뒤 연 메인 탭의 다운로드 탭에 자료의 파일이 있다 */
	private static void opensBoardInDownloadTab(Intent intro, String token) {
		// AppHost.server is called for its effect before the intro is built, as the lock test also
		// does, so the server is there when the intro logs in.
		AppHost.server();
		Robolectric.buildActivity(IntroActivity.class, intro).setup();
		// The test waits up to 10000 ms for the intro to start its next screen, and uses that
		// Intent to check where the flow went.
		Intent next = AppHost.nextStartedActivity(10000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppHost.USER, Prefs.getString("id"));
		// The stored pw is the hex token that came in with the link or extras, not the plain
		// password.
		assertEquals(token, Prefs.getString("pw"));

		MainTabActivity main = AppHost.launch(MainTabActivity.class, next);
		assertEquals(MainTabFragment.TabItem.DOWNLOAD, main.mainTab.getCurrentTab());
		// 파일 목록이 오면 다운로드 탭을 다시 만드므로 목록을 그때마다 다시 찾는다
		assertTrue(AppHost.idleUntil(() -> ((ListView) main.findViewById(R.id.down_list)).getChildCount() > 0, 10000));
		ListView list = main.findViewById(R.id.down_list);
		// The first row's title and a download count of "1" show that board 101 put exactly one
		// file in the download tab.
		assertEquals("바다의노래_1.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.down_item_title)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.download_cnt)).getText().toString());
	}

	@Test
	public void viewLinkLogsInAndPutsTheBoardsFilesInTheDownloadTab() throws Exception {
		String token = token();
		// The link passes the board as the query parameter board_idx, while the extras form below
		// uses the key boardidx for the same value.
		opensBoardInDownloadTab(new Intent(Intent.ACTION_VIEW,
				Uri.parse("todisk://open?userid=" + AppHost.USER + "&userpw=" + token + "&board_idx=101")), token);
	}

	@Test
	public void mobileTabDownVideoExtrasDoTheSame() throws Exception {
		String token = token();
		Intent intro = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
		// The board index goes in as the string "101". The lock test shows that it is passed on as
		// an int.
		intro.putExtra("boardidx", "101");
		intro.putExtra("userid", AppHost.USER);
		intro.putExtra("userpw", token);
		opensBoardInDownloadTab(intro, token);
	}

	/** 잠금을 켠 회원은 링크로 열어도 비밀번호 화면을 거친다 (자료 번호는 넘겨준다) */
	@Test
	public void linkAndExtrasAskForThePasswordWhenLockIsOn() throws Exception {
		AppHost.server();
		// The lock flag is set before either intro is built, so both inputs see it on.
		Prefs.put("password_use", true);
		Intent extras = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("boardidx", "101")
				.putExtra("userid", AppHost.USER).putExtra("userpw", token());
		// Each pass builds a fresh IntroActivity from one of the two inputs, using the same server
		// and Prefs.
		for (Intent intro : new Intent[] { extras, new Intent(Intent.ACTION_VIEW,
				Uri.parse("todisk://open?userid=" + AppHost.USER + "&userpw=" + token() + "&board_idx=101")) }) {
			Robolectric.buildActivity(IntroActivity.class, intro).setup();
			Intent next = AppHost.nextStartedActivity(10000);
			assertEquals(PassWordActivity.class.getName(), next.getComponent().getClassName());
			// The string "101" from the extras and the link both have to arrive at
			// PassWordActivity as the int 101. The -1 default makes a missing extra fail.
			assertEquals(101, next.getIntExtra("board_idx", -1));
		}
	}
}
