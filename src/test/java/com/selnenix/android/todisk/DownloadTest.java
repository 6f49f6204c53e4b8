/*
 * Runs the download list end to end under Robolectric. Tests log in, buy boards, list their files
 * into pending rows and press the download button. They then poll with AppHost.idleUntil until the
 * DbControl completion flag, the file on disk, the task status or a dialog shows the expected
 * outcome. The helpers poll dialogs, rows and the database without blocking, so they can serve as
 * idleUntil conditions. AppHost.reset after each test clears the state the tests share, such as
 * Prefs and the pending rows. The remaining tests cover pause, resume with a byte range, deletion
 * in edit mode, reordering, the resume offer and back-press confirmation.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.base.ToDiskBaseApplication;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.fragment.DonwListFragement;
import com.selnenix.android.todisk.fragment.MainTabFragment;
import com.selnenix.android.todisk.todisk.DownLoadTask;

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
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StandInServer;

/**
 * 다운로드 목록 (DonwListFragement, DownloadAdapter, DownLoadService, DownLoadTask),
 * 그리고 메인 탭의 이어받기 제안과 다운로드 중 종료 확인
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static final String NAME1 = "바다의노래_1.mp4";
	/**
	 * HASH1 and SIZE1 are the arguments StandInServer.fileBytes uses to produce the expected
	 * content of NAME1. SIZE1 also bounds the partial-file checks.
	 */
	private static final String HASH1 = "51169c0717acd5c886584f4ee5cb1a28";
	private static final int SIZE1 = 246859;
	private static final String NAME2 = "도시의밤_1.mp4";

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/**
	 * The helper opens and closes its own DbControl on every call, so idleUntil can call it
	 * repeatedly. It reports whether the row with the given file index is marked complete.
	 */
	private static boolean done(int fileIdx) {
		DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
		boolean done = db.isDownComplete(fileIdx);
		db.close();
		return done;
	}

	/** 떠 있는 마지막 확인 창의 단추를 누른다 */
	private static boolean answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	private static View row(MainTabActivity main, int position, int id) {
		// The position counts the list's current child views, so 0 is the first row that is laid
		// out.
		return ((ListView) main.findViewById(R.id.down_list)).getChildAt(position).findViewById(id);
	}

	private static String text(MainTabActivity main, int id) {
		return text(main.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void pendingRowsDownloadOneAfterAnotherIntoTheFolder() throws Exception {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		AppHost.buy(101, 300);
		AppHost.buy(104, 1000);
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.listFiles(main, 101);
		AppHost.listFiles(main, 104);
		AppHost.server().setFileDelayMillis(50);
		AppHost.click(main, R.id.download_btn);
		// The two purchased boards give two pending rows before any transfer starts.
		assertEquals("2", text(main, R.id.download_cnt));

		// Wi-Fi 가 아니므로 통신망 확인 창이 먼저 뜬다
		assertTrue(answer(AlertDialog.BUTTON_NEUTRAL));
		// The service's foreground notification names the file being received. Here that is the
		// first row, NAME1.
		Notification running = shadowOf(ToDiskBaseApplication.downManager.getService()).getLastForegroundNotification();
		assertEquals(NAME1, running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		assertTrue(AppHost.idleUntil(() -> done(1), 10000));
		// The finished file must match the expected bytes exactly, and not just have the right
		// length.
		assertArrayEquals(StandInServer.fileBytes(HASH1, SIZE1), Files.readAllBytes(new File(Common.TODISK_FOLDER_PATH, NAME1).toPath()));
		// A second network confirmation comes up before the next row starts, and it is answered
		// once it shows.
		assertTrue(AppHost.idleUntil(() -> answer(AlertDialog.BUTTON_NEUTRAL), 5000));
		// File index 7 is the row for NAME2, the file from board 104.
		assertTrue(AppHost.idleUntil(() -> done(7), 10000));
		assertArrayEquals(StandInServer.fileBytes("7f4f00bfce8d68d43454901b31ced49e", 270616),
				Files.readAllBytes(new File(Common.TODISK_FOLDER_PATH, NAME2).toPath()));

		// Once both rows are done, the storage count shows 2, the download count disappears, and
		// the service no longer has a foreground notification.
		assertEquals("2", text(main, R.id.storage_cnt));
		assertEquals(View.VISIBLE, main.findViewById(R.id.storage_cnt_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.download_cnt_layout).getVisibility());
		assertNull(shadowOf(ToDiskBaseApplication.downManager.getService()).getLastForegroundNotification());
	}

	@Test
	public void pauseStopsPlayOpensThePartialFileAndSecondPressContinuesFromIt() throws Exception {
		MainTabActivity main = AppHost.mainWithSlowDownload();
		StandInServer server = AppHost.server();
		File file = new File(Common.TODISK_FOLDER_PATH, NAME1);
		// 받는 동안 줄에 진행이 보인다
		assertTrue(AppHost.idleUntil(() -> text(row(main, 0, R.id.down_item_total_size)).startsWith("다운로드 ")
				&& ((ProgressBar) row(main, 0, R.id.down_item_state_progress)).getProgress() > 0, 5000));
		// The task is saved before the pause click so that its status can still be polled after it
		// stops.
		DownLoadTask running = Common.getDownLodingTask();

		row(main, 0, R.id.down_item_down).performClick();
		assertTrue(AppHost.idleUntil(() -> running.getStatus() == AsyncTask.Status.FINISHED, 5000));
		long partial = file.length();
		// The file must be partly written, more than 0 bytes but fewer than SIZE1.
		assertTrue(partial > 0 && partial < SIZE1);

		// Play works on the partial file and opens it with ACTION_VIEW as video/mp4 from its file
		// URI.
		row(main, 0, R.id.down_item_play).performClick();
		Intent play = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(file), play.getData());
		assertEquals("video/mp4", play.getType());

		server.setFileDelayMillis(0);
		row(main, 0, R.id.down_item_down).performClick();
		assertTrue(AppHost.idleUntil(() -> done(1), 10000));
		// The resumed request asks for the rest of the file, starting at the current length. For
		// example, a 100000-byte partial gives bytes=100000-.
		assertEquals("bytes=" + partial + "-", server.getLastRange());
		assertArrayEquals(StandInServer.fileBytes(HASH1, SIZE1), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void boardWithoutPurchaseEndsInNoPurchaseToast() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		// With telecom_check off, this test never answers the network confirmation that the first
		// test has to answer.
		Prefs.put("telecom_check", false);
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.listFiles(main, 101);
		AppHost.click(main, R.id.download_btn);
		// No purchase was made for board 101, so the download ends in the no-purchase toast. The
		// row stays pending and is never marked complete.
		assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("구매내역이 없습니다"), 5000));
		assertFalse(done(1));
		assertEquals(1, AppHost.pending().size());
	}

	@Test
	public void dropReordersTheRowsAndSavesTheOrder() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.listFiles(main, 101);
		AppHost.listFiles(main, 104);
		AppHost.click(main, R.id.download_btn);
		DonwListFragement fragment = (DonwListFragement) main.getSupportFragmentManager().findFragmentByTag("download");

		// 끌던 줄을 놓을 때 DragSortListView 가 부르는 DropListener
		fragment.drop(0, 1);
		// An always-true condition with no wait is used only to let queued main-thread work run
		// before the saved order is read.
		AppHost.idleUntil(() -> true, 0);
		List<DownItem> rows = AppHost.pending();
		assertEquals(NAME2, rows.get(0).realname);
		// After drop(0, 1), NAME2 comes first with down_seq 1 and NAME1 follows with 2. The
		// sequence starts at 1 in the new order.
		assertEquals(1, rows.get(0).down_seq);
		assertEquals(NAME1, rows.get(1).realname);
		assertEquals(2, rows.get(1).down_seq);
		assertEquals(NAME2, text(row(main, 0, R.id.down_item_title)));
	}

	@Test
	public void editModeDeletesCheckedRowsAndTheirFiles() {
		MainTabActivity main = AppHost.mainWithListedPurchase();
		AppHost.server().setFileDelayMillis(200);
		AppHost.click(main, R.id.download_btn);
		File file = new File(Common.TODISK_FOLDER_PATH, NAME1);
		// The test waits until bytes have reached the disk, so deleting the row has a real file to
		// remove.
		assertTrue(AppHost.idleUntil(() -> Common.getDownLodingTask() != null && file.length() > 0, 5000));
		DownLoadTask running = Common.getDownLodingTask();

		AppHost.click(main, R.id.title_left_btn);
		// Entering edit mode stops the running task, and the checks wait for that before ticking
		// rows.
		assertTrue(AppHost.idleUntil(() -> running.getStatus() == AsyncTask.Status.FINISHED, 5000));
		row(main, 0, R.id.del_check).performClick();
		AppHost.click(main, R.id.delete);
		assertTrue(answer(AlertDialog.BUTTON_NEUTRAL));

		assertTrue(AppHost.pending().isEmpty());
		// Deleting a row also removes its partial file and empties the list, which shows the
		// no-content text and hides the download count.
		assertFalse(file.exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_noexist).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.download_cnt_layout).getVisibility());
	}

	@Test
	public void resumeOfferOpensTheDownloadTabAndStartsTheFirstRow() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		AppHost.buy(101, 300);
		Prefs.put("telecom_check", false);
		// The first activity only lists board 101 into a pending row. A second, fresh
		// MainTabActivity then finds that row and offers to resume.
		AppHost.listFiles(AppHost.launch(MainTabActivity.class, mainIntent), 101);

		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		assertEquals("다운로드 가능한 컨텐츠가 있습니다.\n이어 받으시겠습니까?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Answering yes switches to the download tab and starts the first row, which then
		// completes.
		assertTrue(answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(MainTabFragment.TabItem.DOWNLOAD, main.mainTab.getCurrentTab());
		assertTrue(AppHost.idleUntil(() -> done(1), 10000));
	}

	@Test
	public void secondBackWhileDownloadingAsksAndYesCancelsAndSavesTheOrder() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		AppHost.buy(101, 300);
		AppHost.buy(104, 1000);
		Prefs.put("telecom_check", false);
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		AppHost.listFiles(main, 101);
		AppHost.listFiles(main, 104);
		StandInServer server = AppHost.server();
		server.setFileDelayMillis(30);
		AppHost.click(main, R.id.download_btn);
		// 첫 줄이 끝나면 (down_seq 0) 둘째 줄이 seq 2 로 받는 중이다
		assertTrue(AppHost.idleUntil(() -> done(1), 10000));
		// The delay is raised after the first row finishes, so the second row is still running
		// when back is pressed.
		server.setFileDelayMillis(500);
		assertTrue(AppHost.idleUntil(() -> Common.getDownLodingTask() != null, 5000));
		DownLoadTask running = Common.getDownLodingTask();
		assertEquals(NAME2, running.item.realname);
		// The row being received has down_seq 2. The check after cancelling shows it saved back as
		// 1.
		assertEquals(2, AppHost.pending().get(0).down_seq);

		// The first back press only shows a toast. The second one asks for confirmation because a
		// download is running.
		main.onBackPressed();
		assertEquals(main.getString(R.string.activity_main_onbackpress), ShadowToast.getTextOfLatestToast());
		main.onBackPressed();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("다운로드 중인 컨텐츠가 있습니다."));
		assertTrue(answer(AlertDialog.BUTTON_POSITIVE));

		assertTrue(AppHost.idleUntil(() -> running.getStatus() == AsyncTask.Status.FINISHED, 5000));
		// Yes cancels the running task and finishes the activity.
		assertTrue(running.isCancelled());
		assertEquals(1, AppHost.pending().get(0).down_seq);
		assertTrue(main.isFinishing());
	}

	@Test
	public void editButtonEntersEditModeAfterTheTabWasPaused() {
		Intent mainIntent = AppHost.login(AppHost.USER, AppHost.PASSWORD);
		// A controller is kept so the activity can be paused and resumed partway through the test.
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, mainIntent).setup();
		MainTabActivity main = controller.get();
		AppHost.click(main, R.id.download_btn);
		// 다른 화면이 잠시 덮었다가 돌아온다
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// The edit button must still enter edit mode after the pause and resume, showing the edit
		// layout and renaming itself to "완료".
		AppHost.click(main, R.id.title_left_btn);
		assertEquals(View.VISIBLE, main.findViewById(R.id.edit_layout).getVisibility());
		assertEquals("완료", text(main, R.id.title_left_btn));
	}

	/** 받는 중인 줄을 조건이 될 때 멈추고, 작업이 끝날 때까지 기다린다 */
	private static void pauseWhen(MainTabActivity main, BooleanSupplier condition) {
		// The helper captures the running task only once the condition holds, presses the row's
		// down button to pause it, and then waits for that task to finish.
		assertTrue(AppHost.idleUntil(() -> Common.getDownLodingTask() != null && condition.getAsBoolean(), 10000));
		DownLoadTask running = Common.getDownLodingTask();
		row(main, 0, R.id.down_item_down).performClick();
		assertTrue(AppHost.idleUntil(() -> running.getStatus() == AsyncTask.Status.FINISHED, 5000));
	}

	@Test
	public void rowPausedTwiceAfterHalfStillEndsWithTheWholeFile() throws Exception {
		MainTabActivity main = AppHost.mainWithSlowDownload();
		StandInServer server = AppHost.server();
		File file = new File(Common.TODISK_FOLDER_PATH, NAME1);
		// 절반 넘게 받고 멈춘 뒤 이어받기도 멈춘다: 이어받기 응답의 길이(남은 크기)가 파일 크기를 덮으면 세 번째 요청이 틀린다
		pauseWhen(main, () -> file.length() > SIZE1 / 2);
		long first = file.length();
		// The same down button resumes the row, and the helper then pauses it again.
		row(main, 0, R.id.down_item_down).performClick();
		// The second pause waits for more than 16384 bytes past the first stop, so the resumed
		// request has really written data before it is paused.
		pauseWhen(main, () -> file.length() > first + 16384);
		assertTrue(file.length() < SIZE1);

		server.setFileDelayMillis(0);
		// The third request has to start from the length now on disk, or the assembled file will
		// not match the expected bytes.
		row(main, 0, R.id.down_item_down).performClick();
		assertTrue(AppHost.idleUntil(() -> done(1), 10000));
		assertArrayEquals(StandInServer.fileBytes(HASH1, SIZE1), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void idWithPlusSignDownloadsThePurchase() {
		// 아이디의 '+' 가 dn.php 폼에서 공백으로 바뀌면 구매내역을 찾지 못한다
		String id = "kim+tv";
		Intent mainIntent = AppHost.login(id, "pass4321");
		AppHost.buy(id, 101, 300);
		Prefs.put("telecom_check", false);
		MainTabActivity main = AppHost.launch(MainTabActivity.class, mainIntent);
		// The activity asks for board 101 directly instead of through AppHost.listFiles, and the
		// test waits until its file reaches Common.downitemList.
		main.requestData(101);
		assertTrue(AppHost.idleUntil(() -> !Common.downitemList.isEmpty(), 5000));
		AppHost.click(main, R.id.download_btn);
		// The wait ends on either completion or the no-purchase toast, so a failure stops early.
		// The assertion that follows requires completion.
		AppHost.idleUntil(() -> done(1) || ShadowToast.showedToast("구매내역이 없습니다"), 10000);
		assertTrue(done(1));
	}
}
