/*
 * Checks MainTabActivity and its tab fragments: tab buttons swap the fragment in main_frame, and
 * logged-out users get a login prompt on member tabs. The new-notice mark must follow the server's
 * unread state, and the startup data check must reconcile the download folder with the database.
 * The shortcut broadcast and the double back press to exit are also covered. Tests launch either
 * with the intent AppHost.login returns or logged out, after starting the server. The data-check
 * tests prepare files in Common.TODISK_FOLDER_PATH and rows through DbControl before launch, then
 * read the database back.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.activity.SettingActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Constants;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.fragment.BuyDataTabFragment;
import com.selnenix.android.todisk.fragment.DisOnSomethingTab;
import com.selnenix.android.todisk.fragment.DonwListFragement;
import com.selnenix.android.todisk.fragment.MobileFragment;
import com.selnenix.android.todisk.fragment.StorageTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 메인 탭 (MainTabActivity, MainTabFragment)
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static Fragment mainFrame(MainTabActivity main) {
		// Fragment transactions from a tab click are committed asynchronously. Running them first
		// makes findFragmentById return the fragment just chosen, not the previous one.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
	}

	/**
	 * No credentials are stored, so the activity opens for a logged-out user; the server is still
	 * started for requests made at startup.
	 */
	private static MainTabActivity openLoggedOut() {
		AppHost.server();
		return AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
	}

	@Test
	public void tabsReplaceMainFrameAndSettingOpens() {
		MainTabActivity main = AppHost.launch(MainTabActivity.class, AppHost.login(AppHost.USER, AppHost.PASSWORD));
		assertTrue(mainFrame(main) instanceof StorageTabFragment);
		AppHost.click(main, R.id.download_btn);
		assertTrue(mainFrame(main) instanceof DonwListFragement);
		AppHost.click(main, R.id.buy_data_btn);
		assertTrue(mainFrame(main) instanceof BuyDataTabFragment);
		AppHost.click(main, R.id.dis_on_something_btn);
		assertTrue(mainFrame(main) instanceof DisOnSomethingTab);
		AppHost.click(main, R.id.mobile_btn);
		assertTrue(mainFrame(main) instanceof MobileFragment);
		AppHost.click(main, R.id.storage_btn);
		assertTrue(mainFrame(main) instanceof StorageTabFragment);

		// Settings is a separate activity, not a tab, so it is checked through the next started
		// intent.
		AppHost.click(main, R.id.setting_btn);
		assertEquals(SettingActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
	}

	@Test
	public void loggedOutTabsAskToLogInFirst() {
		MainTabActivity main = openLoggedOut();
		// Only these three tabs require login. Each must show an alert, keep the storage fragment,
		// and open LoginActivity from the neutral button. The mobile tab, checked after the loop,
		// opens without login.
		for (int tab : new int[] {R.id.download_btn, R.id.buy_data_btn, R.id.dis_on_something_btn}) {
			AppHost.click(main, tab);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(alert.isShowing());
			assertTrue(mainFrame(main) instanceof StorageTabFragment);
			alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			assertEquals(LoginActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
		}
		AppHost.click(main, R.id.mobile_btn);
		assertTrue(mainFrame(main) instanceof MobileFragment);
	}

	@Test
	public void newMarkFollowsUnreadNotices() throws Exception {
		// The test expects the server to report unread notices for "other", because the mark must
		// first become visible.
		String user = "other";
		Intent intent = AppHost.login(user, "pass5678");
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		View mark = controller.get().titlebar.findViewById(R.id.new_top_mark);
		assertTrue(AppHost.idleUntil(() -> mark.getVisibility() == View.VISIBLE, 10000));

		// 사용자가 공지를 읽는다 (EventActivity 의 WebView 가 여는 주소)
		HttpURLConnection read = (HttpURLConnection) new URL(
				"http://m.service.example/mobile/asp_app/android/notice_list.php?id=" + user).openConnection();
		// The whole notice-list body is read so the request completes before the activity is
		// refreshed.
		try (InputStream in = read.getInputStream()) {
			in.readAllBytes();
		}
		// Pausing and resuming makes the activity look at the notice state again, and the mark
		// must then turn GONE.
		controller.pause().resume();
		assertTrue(AppHost.idleUntil(() -> mark.getVisibility() == View.GONE, 10000));
	}

	@Test
	public void dataCheckSyncsDownloadFolderWithDatabase() throws Exception {
		// unknown.mp4 is on disk with no row, while gone.mp4 has a row (index 77) but no file.
		// Only unknown.mp4 may remain after launch, so the data check must add the untracked file
		// and drop the row whose file is gone.
		assertTrue(new File(Common.TODISK_FOLDER_PATH, "unknown.mp4").createNewFile());
		DbControl db = new DbControl(RuntimeEnvironment.getApplication());
		db.open();
		db.insertContent(new DownItem.Builder().setFile_idx(77).setBoard_idx(101).setRealname("gone.mp4")
				.setFileSize(10).setUser_id(AppHost.USER).build());
		db.updateDownLoadState(77, 2);
		db.close();

		MainTabActivity main = openLoggedOut();
		db.open();
		List<String> names = new ArrayList<>();
		for (DownItem item : db.fetchCategoryContent()) {
			names.add(item.realname);
		}
		db.close();
		assertEquals(List.of("unknown.mp4"), names);
		ListView list = main.findViewById(R.id.storage_list);
		// The storage list may fill after launch, so its adapter count is polled until it shows
		// the single file.
		assertTrue(AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 3000));
	}

	/**
	 * Collects file_idx for every row fetchCategoryContent returns, keeping duplicates so callers
	 * can count distinct values.
	 */
	private static List<Integer> storedIndexes() {
		DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
		List<Integer> indexes = new ArrayList<>();
		for (DownItem item : db.fetchCategoryContent()) {
			indexes.add(item.file_idx);
		}
		db.close();
		return indexes;
	}

	/** 모르는 파일은 DB 에 없는 번호를 받고, 폴더를 읽을 수 없으면 DB 를 그대로 둔다 */
	@Test
	public void dataCheckGivesUnknownFilesFreeIndexesAndSkipsAMissingFolder() throws Exception {
		// bought.mp4 holds index 1, first.mp4 appears at the first launch and second.mp4 before
		// the second. Three distinct indexes mean each new file got a number no other row had.
		File folder = new File(Common.TODISK_FOLDER_PATH);
		assertTrue(new File(folder, "bought.mp4").createNewFile());
		assertTrue(new File(folder, "first.mp4").createNewFile());
		DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
		db.insertContent(new DownItem.Builder().setFile_idx(1).setBoard_idx(101).setRealname("bought.mp4")
				.setFileSize(10).setUser_id(AppHost.USER).build());
		db.updateDownLoadState(1, 2);
		db.close();
		openLoggedOut();
		// 다음 실행에 새 파일이 또 생긴다
		assertTrue(new File(folder, "second.mp4").createNewFile());
		openLoggedOut();
		assertEquals(3, storedIndexes().stream().distinct().count());

		// Deleting the folder itself makes it unreadable at the next launch. All three rows must
		// survive, so a missing folder is not taken to mean the files are gone.
		for (File file : folder.listFiles()) {
			assertTrue(file.delete());
		}
		assertTrue(folder.delete());
		openLoggedOut();
		assertEquals(3, storedIndexes().size());
	}

	@Test
	public void shortcutOnceAndDoubleBackExits() {
		MainTabActivity main = openLoggedOut();
		// A second launch checks that the shortcut broadcast goes out once in total, with
		// KEY_SHORTCUT_INSTALL recorded in Prefs.
		openLoggedOut();
		long shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);
		assertTrue(Prefs.getBoolean(Constants.KEY_SHORTCUT_INSTALL));

		// The first back press only shows the exit hint.
		main.onBackPressed();
		String exitHint = main.getString(R.string.activity_main_onbackpress);
		assertEquals(exitHint, ShadowToast.getTextOfLatestToast());
		// Advancing the clock 1600 ms lets the earlier press lapse, so the next press warns again
		// instead of exiting; the third press follows at once and finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		// Clearing toasts makes the following assertion see a newly shown hint, not the earlier
		// one.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals(exitHint, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
