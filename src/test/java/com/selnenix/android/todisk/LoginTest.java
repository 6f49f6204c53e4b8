/*
 * Exercises LoginActivity against the AppHost server: empty-field warnings, a correct login that
 * stores the id and a SHA-256 token, server error messages, a double tap, connection failures
 * through a redirected proxy, the sign-up link and the keyboard guide animation. open() starts the
 * server before building the activity. submit() fills both fields, taps login and polls the
 * warning text. The proxy tests always restore http.proxyPort to the server's port, since later
 * requests in the JVM use it.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.common.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

/**
 * 로그인 (LoginActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * Starts the AppHost server before the activity is built, so the screen comes up with the
	 * server already available.
	 */
	private static LoginActivity open() {
		AppHost.server();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** 아이디/비밀번호를 넣고 로그인 버튼을 눌러, 경고문이 바뀌거나 응답이 올 때까지 기다린다 */
	private static String submit(LoginActivity login, String id, String pw) {
		TextView warning = login.findViewById(R.id.warning_text);
		// Clearing the warning first lets the wait below detect a fresh message. Without this, the
		// same warning left by the previous submit would end the wait at once.
		warning.setText("");
		((EditText) login.findViewById(R.id.edit_id)).setText(id);
		((EditText) login.findViewById(R.id.edit_pw)).setText(pw);
		AppHost.click(login, R.id.login_btn);
		AppHost.idleUntil(() -> warning.getText().length() > 0, 10000);
		// If no message arrives before the wait ends, this returns the empty string set above.
		return warning.getText().toString();
	}

	@Test
	public void emptyFieldsWarnAndRightLoginSavesTokenAndOpensMainTabs() throws Exception {
		LoginActivity login = open();
		assertEquals("아이디를 입력해주세요", submit(login, "", ""));
		assertEquals("비밀번호를 입력해주세요", submit(login, AppHost.USER, ""));

		((EditText) login.findViewById(R.id.edit_pw)).setText(AppHost.PASSWORD);
		AppHost.click(login, R.id.login_btn);
		Intent next = AppHost.nextStartedActivity(10000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppHost.USER, Prefs.getString("id"));
		// The stored pw must be the lowercase hex SHA-256 of "id:password", here
		// "tester:pass1234". %064x over a positive BigInteger keeps leading zeros, so the string
		// is always 64 characters.
		byte[] sha = MessageDigest.getInstance("SHA-256").digest("tester:pass1234".getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%064x", new BigInteger(1, sha)), Prefs.getString("pw"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongIdAndWrongPasswordShowServerMessages() {
		LoginActivity login = open();
		assertEquals("등록되지 않은 아이디입니다.", submit(login, "nobody", AppHost.PASSWORD));
		assertEquals("비밀번호가 일치하지 않습니다.", submit(login, AppHost.USER, "wrong"));
		// After both failed logins the test expects pw to read as an empty string, not null.
		assertEquals("", Prefs.getString("pw"));
	}

	@Test
	public void doubleTapLeavesNoProgressDialogOpen() {
		LoginActivity login = open();
		((EditText) login.findViewById(R.id.edit_id)).setText(AppHost.USER);
		((EditText) login.findViewById(R.id.edit_pw)).setText("wrong");
		// The two clicks fire back to back without idling, so two requests are in flight together.
		// The check below requires every dialog ever shown to be closed once both answers have
		// come back.
		login.findViewById(R.id.login_btn).performClick();
		login.findViewById(R.id.login_btn).performClick();
		// 두 응답이 모두 오면 진행 대화상자는 하나도 떠 있지 않다
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing), 10000));
	}

	@Test
	public void unreachableServerToastsConnectionFailure() throws Exception {
		AppHost.server();
		int closedPort;
		// Binding port 0 and closing it at once gives a local port with nothing listening, so
		// requests sent through it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		loginThroughProxyToastsConnectionFailure(closedPort);
	}

	/** 프록시를 port 로 돌려 로그인하면 "연결 실패" 가 뜬다 (프록시는 서버 대역으로 되돌린다) */
	private static void loginThroughProxyToastsConnectionFailure(int port) {
		LoginActivity login = open();
		// The proxy is switched after open(), so only the login request goes to the given port.
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			((EditText) login.findViewById(R.id.edit_id)).setText(AppHost.USER);
			((EditText) login.findViewById(R.id.edit_pw)).setText(AppHost.PASSWORD);
			AppHost.click(login, R.id.login_btn);
			AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
			assertEquals("연결 실패", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restored even if the assertion fails, because the property is JVM-wide.
			System.setProperty("http.proxyPort", String.valueOf(AppHost.server().getPort()));
		}
	}

	@Test
	public void answerThatIsNotJsonToastsConnectionFailure() throws Exception {
		// 서버 대신 HTML 페이지로 답하는 곳 (공용 와이파이의 로그인 페이지 같은)
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets status 200 with an HTML body. The connection succeeds, but the login
		// reply cannot be read as JSON, and the app must still report the connection-failure
		// toast.
		page.createContext("/", exchange -> {
			byte[] body = "<html><body>login</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			loginThroughProxyToastsConnectionFailure(page.getAddress().getPort());
		} finally {
			// stop(0) shuts the page server at once, without waiting for open exchanges.
			page.stop(0);
		}
	}

	@Test
	public void signUpOpensBrowser() {
		LoginActivity login = open();
		AppHost.click(login, R.id.signup);
		Intent next = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// Only the action and scheme are checked: sign-up must hand an http URL to an ACTION_VIEW
		// intent rather than open a screen inside the app.
		assertEquals("http", next.getData().getScheme());
	}

	@Test
	public void keyboardGuideRowExpandsAndFolds() {
		LoginActivity login = open();
		View guide = login.findViewById(R.id.keyborad_img_layout);
		// The guide row starts GONE, so it takes no space until the hangul keyboard row is tapped.
		assertEquals(View.GONE, guide.getVisibility());

		AppHost.click(login, R.id.layout_hangulkeyboard);
		// 애니메이션은 메인 루퍼의 시계를 앞당겨야 끝까지 돈다
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, guide.getVisibility());
		// A positive height shows the expand animation ran to its end, not just that visibility
		// flipped.
		assertTrue(guide.getHeight() > 0);

		AppHost.click(login, R.id.layout_hangulkeyboard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second tap, after the same clock advance, folds the row back to GONE.
		assertEquals(View.GONE, guide.getVisibility());
	}
}
