/*
 * Tests the mobile tab's WebView. It covers how MobileFragment opens the site: a POST carrying the
 * stored id and token, or the plain site when logged out. It also covers the JavaScript bridge
 * registered as "android", back navigation, and the JS alert and confirm dialogs.
 * ShadowPostingWebView records what postUrl received, and tests read it through Shadow.extract.
 * callBridge calls a bridge method by name through reflection, as page script would, and returns
 * the next started intent. field decodes one form value so the encoding checks can compare it.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.IntroActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.common.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * 모바일 웹 (MainTabActivity 의 모바일 탭, MobileFragment)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileWebTest.ShadowPostingWebView.class)
public class MobileWebTest {

	/** Robolectric 의 ShadowWebView 는 postUrl 을 적어 두지 않으므로, WebView 가 받은 POST 를 적어 둔다 */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * The last POST target and body. Each postUrl call overwrites both, and they stay null
		 * until the WebView posts.
		 */
		String postedUrl;
		String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The bytes are turned into text with the platform default charset.
			postedBody = new String(postData);
		}
	}

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static WebView openMobileTab(Intent mainIntent) {
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.click(main, R.id.mobile_btn);
		return main.findViewById(R.id.webview);
	}

	/** 웹 페이지의 자바스크립트가 하듯 android 브리지를 부르고, 앱이 띄운 인텐트를 돌려준다 */
	private static Intent callBridge(WebView web, String name, String... args) throws Exception {
		// The bridge object is looked up under "android", the name page script uses.
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		// Every bridge method called here takes only String parameters, so the signature is that
		// many String.class entries. For example, OpenViewer with three arguments resolves to
		// getMethod(name, String, String, String).
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = bridge.getClass().getMethod(name, types);
		// setAccessible lets the call succeed even when the bridge class itself is not public.
		method.setAccessible(true);
		method.invoke(bridge, (Object[]) args);
		return AppHost.nextStartedActivity(1000);
	}

	@Test
	public void loggedInPostsLoginAndBridgeStartsViews() throws Exception {
		WebView web = openMobileTab(AppHost.login(AppHost.USER, AppHost.PASSWORD));
		String token = Prefs.getString("pw");
		ShadowPostingWebView shadow = Shadow.extract(web);
		assertEquals("http://m.filestore.example/mobile/login_app.php", shadow.postedUrl);
		assertEquals("app_id=" + AppHost.USER + "&app_pw=" + token, shadow.postedBody);

		Intent browser = callBridge(web, "OpenBrowser", "http://m.filestore.example/board/101");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// For OpenBrowser only the data's prefix is checked, not the full string.
		assertTrue(browser.getDataString().startsWith("javascript:"));
		Intent popup = callBridge(web, "CreatePopupWindow", "http://m.filestore.example/popup");
		assertEquals("http://m.filestore.example/popup", popup.getDataString());
		Intent viewer = callBridge(web, "OpenViewer", "http://m.filestore.example/view?no=1", AppHost.USER, token);
		// OpenViewer wraps the target in the login URL: id and token are appended, and app_url is
		// the target percent-encoded, for example ':' to %3A, '/' to %2F and '?' to %3F.
		assertEquals("http://m.filestore.example/mobile/login_app.php?app_id=" + AppHost.USER + "&app_pw=" + token
				+ "&app_url=http%3A%2F%2Fm.filestore.example%2Fview%3Fno%3D1", viewer.getDataString());
		Intent video = callBridge(web, "OpenVideo", "http://m.downloads.example/files/a.mp4");
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());

		// DownVideo goes through IntroActivity with boardidx as the string "101". Launching that
		// intent must reach MainTabActivity with board_idx as the int 101.
		Intent intro = callBridge(web, "DownVideo", "101", AppHost.USER, token);
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("101", intro.getStringExtra("boardidx"));
		AppHost.launch(IntroActivity.class, intro);
		Intent main = AppHost.nextStartedActivity(10000);
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(101, main.getIntExtra("board_idx", -1));
	}

	/** 서버처럼 폼 (a=1&b=2) 에서 한 값을 URL 디코딩해 읽는다 */
	private static String field(String form, String name) throws Exception {
		// Splitting on '&' before decoding lets an encoded '&' inside a value survive. Only the
		// first matching name counts, and null means the field is absent.
		for (String part : form.split("&")) {
			if (part.startsWith(name + "=")) {
				return URLDecoder.decode(part.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	@Test
	public void passwordWithFormCharactersReachesLoginPostAndViewerWhole() throws Exception {
		AppHost.server();
		// Every character here has meaning in a form: '&' splits fields, '+' decodes to a space,
		// '%' starts an escape and '=' splits name from value. Any of them left unencoded would
		// change the decoded password.
		String pw = "p&ss+1%=";
		Prefs.put("id", AppHost.USER);
		Prefs.put("pw", pw);
		WebView web = openMobileTab(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		ShadowPostingWebView shadow = Shadow.extract(web);
		assertEquals(AppHost.USER, field(shadow.postedBody, "app_id"));
		assertEquals(pw, field(shadow.postedBody, "app_pw"));

		Intent viewer = callBridge(web, "OpenViewer", "http://m.filestore.example/view?no=1", AppHost.USER, pw);
		// getEncodedQuery keeps the escapes, so field() decodes exactly once. A decoded query
		// would already have split at the password's '&'.
		String query = Uri.parse(viewer.getDataString()).getEncodedQuery();
		assertEquals(pw, field(query, "app_pw"));
		assertEquals("http://m.filestore.example/view?no=1", field(query, "app_url"));
	}

	@Test
	public void loggedOutOpensSiteAndBackAlertConfirmWork() {
		AppHost.server();
		MainTabActivity main = AppHost.launch(MainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		AppHost.click(main, R.id.mobile_btn);
		WebView web = main.findViewById(R.id.webview);
		ShadowPostingWebView shadow = Shadow.extract(web);
		// Logged out, the site root is still sent through postUrl, with an empty body.
		assertEquals("http://m.filestore.example", shadow.postedUrl);
		assertEquals("", shadow.postedBody);

		// With back history available, the back press must go back inside the WebView instead of
		// leaving the activity.
		shadow.setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());

		WebChromeClient chrome = shadow.getWebChromeClient();
		// A no-op receiver is enough, because the result is read back from the JsResult itself.
		JsResult alert = new JsResult(r -> { });
		assertTrue(chrome.onJsAlert(web, "http://m.filestore.example", "저장했습니다", alert));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("저장했습니다", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handling queued on the main looper before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(r -> { });
		assertTrue(chrome.onJsConfirm(web, "http://m.filestore.example", "삭제할까요?", confirm));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button must cancel the JsResult, which leaves getResult false.
		assertTrue(shadowOf(confirm).wasCancelled());
		assertFalse(confirm.getResult());
	}
}
