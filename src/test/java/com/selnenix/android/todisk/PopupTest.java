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
import org.robolectric.RuntimeEnvironment;

/**
 * 작업 14: 팝업 (PopupActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static PopupActivity popup(String msg, String startFlag, String linkUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class)
				.putExtra("msg", msg).putExtra("start_flag", startFlag).putExtra("link_url", linkUrl);
		return AppHost.launch(PopupActivity.class, intent);
	}

	@Test
	public void showsHtmlMessageAndTextOpensLink() {
		PopupActivity popup = popup("<b>새 영화</b>가 올라왔습니다", "0", "http://m.webhard.example/event");
		TextView text = popup.findViewById(R.id.textView);
		assertEquals("새 영화가 올라왔습니다", text.getText().toString());

		text.performClick();
		Intent view = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.webhard.example/event", view.getDataString());
		assertTrue(popup.isFinishing());
	}

	@Test
	public void withoutLinkOrWithStartFlagOpensThisApp() {
		PopupActivity noLink = popup("공지", "0", "");
		noLink.findViewById(R.id.textView).performClick();
		assertEquals(IntroActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		assertTrue(noLink.isFinishing());

		PopupActivity startApp = popup("공지", "1", "http://m.webhard.example/event");
		AppHost.click(startApp, R.id.btnClose);
		assertEquals(IntroActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		assertTrue(startApp.isFinishing());
	}
}
