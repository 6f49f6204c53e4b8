/*
 * Exercises the shared helpers under Robolectric: Prefs fallbacks for missing keys, the size text
 * from SDMemoryCheck, the pull-to-refresh list driven by synthetic touch events, and LogUtils
 * error logging with a tag. The After hook calls AppHost.reset after each test, so values these
 * tests write into Prefs are not left for the next test.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selnenix.android.todisk.common.Constants;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.common.SDMemoryCheck;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshBase;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;

/**
 * 새로 채운 공통 클래스의 규칙: Prefs 기본값, 용량 표시, 당겨서 새로고침과 업데이트 시간 라벨,
 * 태그를 붙인 오류 로그
 */
@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	@Test
	public void prefsGiveTheDefaultsCallersTestFor() {
		assertEquals("", Prefs.getString("id"));
		assertFalse(Prefs.getBoolean("password_use"));
		assertTrue(Prefs.getBoolean("autologin", true));
		// A key that was never written reads back as -1 from getInt.
		assertEquals(-1, Prefs.getInt("17"));
		Prefs.put("17", 17);
		// Putting and then removing the key must give the -1 fallback again, which shows that
		// remove deletes the entry rather than storing a value.
		Prefs.remove("17");
		assertEquals(-1, Prefs.getInt("17"));
	}

	@Test
	public void sizesAreShownInKMbAndGb() {
		assertEquals("0K", SDMemoryCheck.FormatSize(0));
		// 1048575 bytes is one byte short of 1 MB, and 1048575 / 1024 is 1023.999. It prints as
		// 1023K, so the K range drops the fraction instead of rounding up to 1024K or switching to
		// MB.
		assertEquals("1023K", SDMemoryCheck.FormatSize(1024L * 1024 - 1));
		// 1572864 bytes is 1.5 MB and is printed with two decimals, as 1.50MB.
		assertEquals("1.50MB", SDMemoryCheck.FormatSize(1024L * 1024 * 3 / 2));
		assertEquals("2.00GB", SDMemoryCheck.FormatSize(2L * 1024 * 1024 * 1024));
		// No volume holding the current directory can offer Long.MAX_VALUE bytes, so the
		// availability check has to answer false.
		assertFalse(SDMemoryCheck.isAvailableSDMemory(".", Long.MAX_VALUE));
	}

	@Test
	public void pullFromTheTopRefreshesAndKeepsTheTimePerKey() {
		PullToRefreshListView list = new PullToRefreshListView(RuntimeEnvironment.getApplication());
		// The list gets an exact 320x480 size and a layout before any touch, so the drag distances
		// below are measured against a real height.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);
		// A one-element array lets the anonymous listener count calls, because a local captured by
		// an inner class cannot be reassigned.
		final int[] refreshed = new int[1];
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				refreshed[0]++;
			}
		});
		// 조금 당기면 새로고침하지 않는다
		drag(list, 30);
		assertEquals(0, refreshed[0]);
		// A 600 px drag is longer than the whole 480 px list and triggers exactly one refresh.
		drag(list, 600);
		assertEquals(1, refreshed[0]);
		assertTrue(list.isRefreshing());

		list.onRefreshComplete();
		// Setting the label after completion stores a time under that key. The other category's
		// key stays empty, which shows that update times are kept per key.
		list.setLastUpdatedLabel(Constants.DIS_ON_CATEGORY_ALL_UPDATE_TIME);
		assertFalse(list.isRefreshing());
		assertFalse(Prefs.getString(Constants.DIS_ON_CATEGORY_ALL_UPDATE_TIME).isEmpty());
		assertEquals("", Prefs.getString(Constants.BUYDATA_CATEGORY_ALL_UPDATE_TIME));
	}

	@Test
	public void errorWithTagKeepsItsThrowable() {
		IOException cause = new IOException("저장 공간 부족");
		LogUtils.e("Down", "쓰기 실패", cause);
		// The entry is filed under Constants.LOG_TAG, and the caller's tag "Down" appears only as
		// a bracketed prefix of the message.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Constants.LOG_TAG);
		ShadowLog.LogItem last = logs.get(logs.size() - 1);
		assertEquals("[Down] 쓰기 실패", last.msg);
		assertSame(cause, last.throwable);
	}

	/**
	 * Sends down at y=10, the same move to 10+distance twice, and then up at that point. The event
	 * times are 0, 10 and 20 ms after now.
	 */
	private static void drag(PullToRefreshListView list, float distance) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0);
		list.dispatchTouchEvent(down);
		list.dispatchTouchEvent(move);
		list.dispatchTouchEvent(move);
		list.dispatchTouchEvent(up);
	}
}
