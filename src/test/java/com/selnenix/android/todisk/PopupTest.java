/*
 * Sends a push through AppHost.push, which runs GcmIntentService, and checks the PopupActivity
 * intent it starts. It then launches that popup and checks where its text and close button lead. A
 * link opens a view intent for that URL, while an empty link or start flag "1" reopens the app at
 * IntroActivity.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.IntroActivity;
import com.selnenix.android.todisk.activity.PopupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 팝업 (GcmIntentService.notiStart 가 띄우는 PopupActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** 푸시 메시지가 GcmIntentService 를 거쳐 띄운 팝업 (푸시 켬) */
	private static PopupActivity popup(String msg, String startFlag, String linkUrl) throws Exception {
		Intent intent = AppHost.push(msg, startFlag, linkUrl);
		assertEquals(PopupActivity.class.getName(), intent.getComponent().getClassName());
		// The popup is started from a service rather than an activity, and Android requires
		// FLAG_ACTIVITY_NEW_TASK for that.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(msg, intent.getStringExtra("msg"));
		assertEquals(startFlag, intent.getStringExtra("start_flag"));
		assertEquals(linkUrl, intent.getStringExtra("link_url"));
		return AppHost.launch(PopupActivity.class, intent);
	}

	@Test
	public void showsHtmlMessageAndTextOpensLink() throws Exception {
		PopupActivity popup = popup("<b>새 영화</b>가 올라왔습니다", "0", "http://m.webhard.example/event");
		TextView text = popup.findViewById(R.id.textView);
		// The message is rendered as HTML, so the bold tags are stripped and only their text
		// remains.
		assertEquals("새 영화가 올라왔습니다", text.getText().toString());

		text.performClick();
		Intent view = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.webhard.example/event", view.getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void withoutLinkOrWithStartFlagOpensThisApp() throws Exception {
		PopupActivity noLink = popup("공지", "0", "");
		noLink.findViewById(R.id.textView).performClick();
		assertEquals(IntroActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		assertTrue(noLink.isFinishing());

		// Start flag "1" wins over a non-empty link: even with a URL present, closing the popup
		// opens the app, not the link.
		PopupActivity startApp = popup("공지", "1", "http://m.webhard.example/event");
		AppHost.click(startApp, R.id.btnClose);
		assertEquals(IntroActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		assertTrue(startApp.isFinishing());
	}
}
