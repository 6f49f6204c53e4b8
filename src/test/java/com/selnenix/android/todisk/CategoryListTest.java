/*
 * Robolectric tests that drive the favourites and purchased tabs of MainTabActivity end to end
 * against AppHost's server. They log in, tap row and dialog buttons, then check the tab switch,
 * the server's points and purchases, local DbControl rows, and how many times each endpoint was
 * requested. Helpers at the bottom find the visible CategoryFragment page, wait for rows and
 * dialogs through AppHost.idleUntil, and simulate scrolling and the pull gesture.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.CategoryItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.fragment.CategoryFragment;
import com.selnenix.android.todisk.fragment.MainTabFragment.TabItem;
import com.selnenix.android.todisk.pulltorefresh.PullToRefreshListView;
import com.selnenix.android.todisk.request.DataDelRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import stub.StandInServer;

/**
 * 구매한자료 탭 (BuyDataTabFragment) 과 찜한자료 탭 (DisOnSomethingTab) 의 CategoryFragment.
 * 구매내역은 앱에서 결제해야만 생기므로 구매한자료 테스트는 찜한자료 탭에서 401 (300 포인트)을 먼저 산다.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

	@After
	public void tearDown() {
		// JUnit runs this even after a failed test, so the server and app statics never leak into
		// the next test.
		AppHost.reset();
	}

	// ---- 찜한자료 ----

	@Test
	public void payingForAFavouriteStoresItsFilesAndOpensDownloadTab() {
		StandInServer server = AppHost.server();
		// Exactly 600 points; the later check for 0 remaining points shows item 5201 consumed all
		// of them.
		server.chargePoints(AppHost.USER, 600);
		MainTabActivity main = openTab(R.id.dis_on_something_btn);
		ListView rows = rows(main);

		// 최근 찜부터: 5201 (600 포인트, 평가 12개)
		View first = row(rows, 5201);
		assertEquals("기초 영어 회화", text(first, R.id.buyitem_title));
		assertEquals("12개의 평가", text(first, R.id.buyitem_text2));
		assertEquals(View.VISIBLE, first.findViewById(R.id.r_start).getVisibility());

		AlertDialog ask = tapDownload(first);
		// The price question is the point amount followed by the point_alert_content string.
		assertEquals("600" + main.getString(R.string.point_alert_content), shadowOf(ask).getMessage().toString());
		// Confirming the price brings up the telecom notice, and its neutral button lets the
		// payment continue.
		AlertDialog telecom = confirm(ask);
		assertEquals(main.getString(R.string.telecom_alert_title), shadowOf(telecom).getTitle().toString());
		telecom.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		// Waits up to 10 s for the app to switch to the download tab, which happens only after a
		// successful payment.
		assertTrue(AppHost.idleUntil(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD, 10000));
		assertEquals(0, server.getPoints(AppHost.USER));
		assertTrue(server.hasPurchase(AppHost.USER, 5201));
		DbControl db = new DbControl(main).open();
		// Rows 52, 53 and 54 in the local DB show the item's file list was stored.
		assertTrue(db.isExist(52) && db.isExist(53) && db.isExist(54));
		db.close();
	}

	@Test
	public void tooFewPointsShowsTheServersMessage() {
		StandInServer server = AppHost.server();
		server.chargePoints(AppHost.USER, 300);
		MainTabActivity main = openTab(R.id.dis_on_something_btn);
		// With only 300 points the payment is refused, and the app shows the server's message
		// unchanged.
		AlertDialog refused = confirm(tapDownload(row(rows(main), 5201)));
		assertEquals("포인트가 부족합니다.", shadowOf(refused).getMessage().toString());
		// Unchanged points and an unchanged tab show the refusal stopped the flow before any
		// download.
		assertEquals(300, server.getPoints(AppHost.USER));
		assertEquals(TabItem.DIS_ON_SOMETHING, main.mainTab.getCurrentTab());
	}

	@Test
	public void pagesLoadOnScrollUntilAShortPageAndRefreshShowsTheUpdateTime() {
		// Requests are counted across this test's server lifetime, so the expected total is the
		// current count plus the two pages loaded on opening.
		int requests = count("zzim_list.php") + 2;    // 처음 보이는 두 페이지 (전체, 영화)
		MainTabActivity main = openTab(R.id.dis_on_something_btn);
		CategoryFragment page = page(main);
		ListView rows = rows(main);
		// Waiting for the opening loads means the later check counts only the paging request.
		AppHost.idleUntil(() -> count("zzim_list.php") == requests, 10000);

		scrollToEnd(page, rows);
		// The first scroll to the end fetches page two; 25 rows means a 20-row first page plus 5
		// more.
		assertTrue(AppHost.idleUntil(() -> rows.getAdapter().getCount() == 25, 10000));
		scrollToEnd(page, rows);
		// A short page ends paging: the footer is removed, and the second scroll sends no request,
		// so the total rose by exactly one.
		assertEquals(0, rows.getFooterViewsCount());
		assertEquals(requests + 1, count("zzim_list.php"));
		assertEquals(101, ((CategoryItem) rows.getItemAtPosition(24)).getBoardIdx());

		// 맨 위에서 끌어내리면 첫 쪽을 다시 읽고 분류 키로 시간을 남긴다
		assertEquals("", Prefs.getString("dis_on_category_all"));
		// The list must be back at its first row, or isReadyForPull refuses the drag.
		rows.setSelection(0);
		AppHost.idleUntil(() -> rows.getFirstVisiblePosition() == 0, 1000);
		pullDown((PullToRefreshListView) page.getView().findViewById(R.id.refresh_list));
		assertTrue(AppHost.idleUntil(() -> !Prefs.getString("dis_on_category_all").isEmpty(), 10000));
		// The refresh reloads only the first page, so the list drops from 25 rows to 20.
		assertEquals(20, rows.getAdapter().getCount());
		// Only the pulled page's key gets a time; the movie page's key stays empty.
		assertEquals("", Prefs.getString("dis_on_category_movie"));
		TextView header = (TextView) ((ViewGroup) page.getView().findViewById(R.id.refresh_list)).getChildAt(0);
		// The header is child 0 of the pull view, and its text uses setUpdatedLabel's format with
		// the stored time.
		assertEquals("마지막 업데이트 : " + Prefs.getString("dis_on_category_all"), header.getText().toString());

		// 분류 제목 7개, 찜이 없는 동영상 분류는 빈 문구
		ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		assertEquals(7, titles.getChildCount());
		assertEquals("동영상", ((TextView) titles.getChildAt(3)).getText().toString());
		// The wait passes once a different page is visible and shows its empty-list text.
		titles.getChildAt(3).performClick();
		assertTrue(AppHost.idleUntil(() -> page(main) != page && page(main).getView() != null
				&& page(main).getView().findViewById(R.id.textView_noexist).getVisibility() == View.VISIBLE, 10000));
	}

	// ---- 구매한자료 ----

	@Test
	public void redownloadChecksThePurchaseThenStoresFilesAndOpensDownloadTab() {
		MainTabActivity main = buyThenOpenPurchased(401, 300);
		View bought = row(rows(main), 401);
		assertEquals("꼬마 로봇 모험", text(bought, R.id.buyitem_title));
		// A fresh purchase is expected to show a date seven days from today.
		assertEquals("잔여일 : " + LocalDate.now().plusDays(7), text(bought, R.id.buyitem_text2));
		// Baselines are taken after setup so the differences below count only this tap's requests.
		int checks = count("purchase_check.php");
		int fileLists = count("file_list.php");

		// An existing purchase skips the price question, so the first dialog is already the
		// telecom notice.
		AlertDialog telecom = tapDownload(bought);
		assertEquals(main.getString(R.string.telecom_alert_title), shadowOf(telecom).getTitle().toString());
		telecom.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

		assertTrue(AppHost.idleUntil(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD, 10000));
		// Each redownload sends one purchase check and one file-list request.
		assertEquals(checks + 1, count("purchase_check.php"));
		assertEquals(fileLists + 1, count("file_list.php"));
		DbControl db = new DbControl(main).open();
		assertTrue(db.isExist(49));
		db.close();
	}

	@Test
	public void expiredPurchaseIsBoughtAgainThenDownloaded() {
		// 600 points pay for the first purchase and the repurchase, at 300 each, leaving 0.
		MainTabActivity main = buyThenOpenPurchased(401, 600);
		StandInServer server = AppHost.server();
		// Expiring the purchase makes the app offer to buy it again instead of downloading.
		server.expirePurchase(AppHost.USER, 401);
		int deletes = count("purchase_delete.php");
		int payments = count("purchase.php");

		AlertDialog again = tapDownload(row(rows(main), 401));
		assertEquals("재다운로드 기간/횟수를 초과하였습니다.\n 다시 구매하시겠습니까?", shadowOf(again).getMessage().toString());
		confirm(again).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();    // 데이터 통화 알림

		assertTrue(AppHost.idleUntil(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD, 10000));
		assertTrue(server.hasPurchase(AppHost.USER, 401));
		assertEquals(0, server.getPoints(AppHost.USER));
		// The repurchase deletes the old record and then pays again, one request each.
		assertEquals(deletes + 1, count("purchase_delete.php"));
		assertEquals(payments + 1, count("purchase.php"));
	}

	@Test
	public void refusedRepurchaseShowsTheServersMessageAndReloads() {
		// The first purchase spends all 300 points, so the repurchase after expiry is refused.
		MainTabActivity main = buyThenOpenPurchased(401, 300);
		AppHost.server().expirePurchase(AppHost.USER, 401);
		AlertDialog refused = confirm(tapDownload(row(rows(main), 401)));
		assertEquals("포인트가 부족합니다.", shadowOf(refused).getMessage().toString());
		int lists = count("purchase_list.php");
		// Taken before the click so the wait can see the loading indicator hide once the reload
		// ends.
		View loading = page(main).getView().findViewById(R.id.category_progress_center);
		refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Proof of the reload is a new purchase_list request plus the loading indicator becoming
		// GONE.
		assertTrue(AppHost.idleUntil(() -> count("purchase_list.php") > lists && loading.getVisibility() == View.GONE, 10000));
		assertFalse(shown(list(page(main)), 401));
		assertFalse(AppHost.server().hasPurchase(AppHost.USER, 401));
	}

	@Test
	public void editModeOpensAfterAPageChangeDeletesCheckedRowsAndEndsOnPageChange() {
		MainTabActivity main = buyThenOpenPurchased(401, 300);
		CategoryFragment all = page(main);
		ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		Button edit = (Button) main.findViewById(R.id.title_left_btn);
		// Switching to page two and back first checks that edit mode still reaches the first page
		// after page changes.
		titles.getChildAt(1).performClick();
		titles.getChildAt(0).performClick();
		AppHost.idleUntil(() -> page(main) == all, 1000);

		edit.performClick();
		assertTrue(all.getEditMode());
		assertEquals(View.VISIBLE, all.getView().findViewById(R.id.edit_layout).getVisibility());
		View bought = row(rows(main), 401);
		// Checks the row, deletes and confirms; the wait ends when the server no longer has the
		// purchase and edit mode closed on its own.
		bought.findViewById(R.id.del_check).performClick();
		all.getView().findViewById(R.id.delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.del_msg), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(AppHost.idleUntil(() -> !AppHost.server().hasPurchase(AppHost.USER, 401) && !all.getEditMode(), 10000));
		assertFalse(shown(list(all), 401));
		assertEquals(View.GONE, all.getView().findViewById(R.id.edit_layout).getVisibility());

		edit.performClick();
		assertTrue(all.getEditMode());
		// Changing page while editing ends edit mode on the page left behind and restores the
		// button label.
		titles.getChildAt(1).performClick();
		AppHost.idleUntil(() -> page(main) != all, 1000);
		assertFalse(all.getEditMode());
		assertEquals(View.GONE, all.getView().findViewById(R.id.edit_layout).getVisibility());
		assertEquals("편집", edit.getText().toString());
	}

	@Test
	public void refusedCheckAfterScrollingReloadsFromTheFirstPage() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		// Buying 101 through 121 gives 21 purchases, one more than the 20-row first page, so
		// scrolling loads a one-row second page.
		for (int board = 101; board <= 121; board++) {
			AppHost.buy(board, 1000);
		}
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.click(main, R.id.buy_data_btn);
		ListView rows = rows(main);
		AppHost.idleUntil(() -> rows.getAdapter().getCount() == 20, 10000);
		scrollToEnd(page(main), rows);
		assertTrue(AppHost.idleUntil(() -> rows.getAdapter().getCount() == 21, 10000));

		// 다른 기기에서 121 의 구매내역을 지운 뒤 그 줄의 다운로드를 누른다
		new DataDelRequest(AppHost.USER, "121", 2).request(result -> 0);
		// The row for 121 stays on screen while the server no longer has its purchase.
		AppHost.idleUntil(() -> !AppHost.server().hasPurchase(AppHost.USER, 121), 5000);
		AlertDialog refused = tapDownload(row(rows, 121));
		assertEquals("구매내역이 없습니다.", shadowOf(refused).getMessage().toString());
		refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// After the refusal the list reloads from the first page: back to 20 rows with 120 on top,
		// and the scrolled page is dropped.
		assertTrue(AppHost.idleUntil(() -> rows.getAdapter().getCount() == 20, 10000));
		assertEquals(120, ((CategoryItem) rows.getItemAtPosition(0)).getBoardIdx());
	}

	// ---- 탭의 뷰를 다시 만든 뒤 ----

	@Test
	public void editAndPageChangeStillReachThePagesAfterTheTabViewIsRebuilt() {
		MainTabActivity main = openTab(R.id.dis_on_something_btn);
		for (int tab : new int[] {R.id.dis_on_something_btn, R.id.buy_data_btn}) {
			AppHost.click(main, tab);
			FragmentManager fm = main.getSupportFragmentManager();
			// Detaching and reattaching recreates the tab's view without onCreate.
			AppHost.rebuildView(fm, fm.findFragmentById(R.id.main_frame));
			// Waits until a visible page with a view exists again before using it.
			AppHost.idleUntil(() -> page(main) != null && page(main).getView() != null, 5000);
			CategoryFragment all = page(main);

			AppHost.click(main, R.id.title_left_btn);
			assertTrue(all.getEditMode());
			((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
			AppHost.idleUntil(() -> page(main) != all, 1000);
			// Edit mode turning on and then off on a page change shows the rebuilt tab still
			// reaches its pages.
			assertFalse(all.getEditMode());
		}
	}

	// ---- 도우미 ----

	/** 포인트를 받아 찜한자료 탭에서 자료를 결제하고 (다운로드 탭이 열린 뒤) 구매한자료 탭을 연다 */
	private static MainTabActivity buyThenOpenPurchased(int boardIdx, int points) {
		StandInServer server = AppHost.server();
		server.chargePoints(AppHost.USER, points);
		// 다운로드 탭이 받기를 끝내면 재다운로드 단추가 잠기므로, 테스트 동안 파일 전송을 늦춘다
		server.setFileDelayMillis(1000);
		MainTabActivity main = openTab(R.id.dis_on_something_btn);
		// Pays for the item: confirm answers the price question, and the neutral button passes the
		// telecom notice.
		confirm(tapDownload(row(rows(main), boardIdx))).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Waiting for the download tab makes sure the purchase went through before the purchased
		// tab opens.
		AppHost.idleUntil(() -> main.mainTab.getCurrentTab() == TabItem.DOWNLOAD, 10000);
		AppHost.click(main, R.id.buy_data_btn);
		return main;
	}

	private static MainTabActivity openTab(int tabButton) {
		MainTabActivity main = AppHost.launch(MainTabActivity.class, AppHost.login(AppHost.USER, AppHost.PASSWORD));
		AppHost.click(main, tabButton);
		return main;
	}

	/** 탭 안에서 지금 보이는 분류 페이지 */
	private static CategoryFragment page(MainTabActivity main) {
		Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			// Off-screen pages stay in the child fragment manager, so only the one with the
			// visible hint is returned; otherwise null.
			if (f instanceof CategoryFragment && f.getUserVisibleHint()) {
				return (CategoryFragment) f;
			}
		}
		return null;
	}

	/** 지금 페이지의 목록 (행이 올 때까지 기다림) */
	private static ListView rows(MainTabActivity main) {
		// Waits up to 10 s for a visible page whose list has laid-out rows, so callers can read
		// child views at once.
		AppHost.idleUntil(() -> page(main) != null && page(main).getView() != null && list(page(main)).getChildCount() > 0, 10000);
		return list(page(main));
	}

	private static ListView list(CategoryFragment page) {
		return ((PullToRefreshListView) page.getView().findViewById(R.id.refresh_list)).getRefreshableView();
	}

	private static boolean shown(ListView rows, int boardIdx) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			// Reads adapter items rather than laid-out children, so rows scrolled off screen
			// count, and items that are not CategoryItem are skipped.
			if (item instanceof CategoryItem && ((CategoryItem) item).getBoardIdx() == boardIdx) {
				return true;
			}
		}
		return false;
	}

	/** 자료 번호의 행 (보이게 옮긴 뒤) */
	private static View row(ListView rows, int boardIdx) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((CategoryItem) rows.getItemAtPosition(i)).getBoardIdx() == boardIdx) {
				final int position = i;
				// setSelection scrolls the row to the top, and after layout the adapter position
				// maps to a child index; for example, position 12 with first visible 12 gives
				// child 0.
				rows.setSelection(position);
				AppHost.idleUntil(() -> rows.getFirstVisiblePosition() == position, 1000);
				return rows.getChildAt(position - rows.getFirstVisiblePosition());
			}
		}
		// Fails the test when no row with that board number is in the adapter.
		throw new AssertionError("행 없음: " + boardIdx);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 대화상자의 확인을 누르고 다음에 뜬 대화상자를 돌려준다 */
	private static AlertDialog confirm(AlertDialog dialog) {
		// The neutral button acts as the confirm button in these dialogs.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		return dialogAfter(dialog);
	}

	/** 행의 다운로드 단추를 누르고 뜬 대화상자를 돌려준다 */
	private static AlertDialog tapDownload(View row) {
		// The latest dialog is captured before the tap so the wait can tell a new dialog from an
		// older one.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		row.findViewById(R.id.buyitem_down).performClick();
		return dialogAfter(previous);
	}

	private static AlertDialog dialogAfter(AlertDialog previous) {
		// On timeout this returns the old dialog, which the caller's assertions then reject.
		AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 끝 행까지 내리고 스크롤이 멈춘 것을 알린다 */
	private static void scrollToEnd(CategoryFragment page, ListView rows) {
		int last = rows.getAdapter().getCount() - 1;
		rows.setSelection(last);
		AppHost.idleUntil(() -> rows.getLastVisiblePosition() >= last, 1000);
		// Calls the page's onScrollStateChanged with IDLE itself, so the end-of-list check runs
		// after setSelection.
		page.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 맨 위에서 손가락으로 끌어내렸다 놓는다 */
	private static void pullDown(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// The DOWN at y 10 sets the start point, and the moves to 40, 250 and 400 pass the slop.
		// The header then reaches (400 - 10) / 2 = 195 px, which must be at least mRefreshHeight
		// for the release to refresh.
		float[] ys = {10, 40, 250, 400};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
		for (int i = 0; i < ys.length; i++) {
			// All events share one down time and are 20 ms apart, so they form a single gesture.
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		// The release is at the last y, and PullToRefreshBase decides from the height reached
		// there.
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 400, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}

	private static int count(String endpoint) {
		int n = 0;
		for (String path : AppHost.server().getRequestedPaths()) {
			// Matches on the final path segment, so a path carrying a query string would not be
			// counted.
			n += path.endsWith("/" + endpoint) ? 1 : 0;
		}
		return n;
	}
}
