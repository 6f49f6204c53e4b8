/*
 * Robolectric test that EventActivity loads the notice list for the id saved in Prefs into its
 * WebView, and that the title bar's left button finishes the activity; each test ends by resetting
 * the app's static state.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.selnenix.android.todisk.activity.EventActivity;
import com.selnenix.android.todisk.common.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 공지 (EventActivity)
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@After
	public void tearDown() {
		// Clears singletons and static flags so the next test starts like a freshly launched app.
		AppHost.reset();
	}

	@Test
	public void loadsNoticeListOfSavedIdAndLeftButtonCloses() {
		// The saved id becomes the id query parameter of the loaded URL, so it has to be stored
		// before launch.
		Prefs.put("id", AppHost.USER);
		EventActivity event = AppHost.launch(EventActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EventActivity.class));
		WebView web = event.findViewById(R.id.event_web);
		assertEquals("http://m.service.example/mobile/asp_app/android/notice_list.php?id=" + AppHost.USER,
				shadowOf(web).getLastLoadedUrl());

		AppHost.click(event, R.id.title_left_btn);
		assertTrue(event.isFinishing());
	}
}
