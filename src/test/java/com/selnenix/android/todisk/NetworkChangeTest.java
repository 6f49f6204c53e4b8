/*
 * Follows a download through a lost connection and its return. The running DownLoadTask must be
 * cancelled, leaving a partial file. A retry from the download list is handed over while offline,
 * and on reconnect the transfer resumes from the partial length. connectivity() calls the receiver
 * directly, then runs queued main-looper work. The finished file must equal
 * StandInServer.fileBytes for the same name and size.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.ListView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.broadcastReceiver.NetworkReceiver;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.fragment.DonwListFragement;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stub.StandInServer;

/**
 * 네트워크 변경 (NetworkReceiver -> EventBus -> DownLoadService)
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

	/**
	 * The served file's name, and the byte length the finished download must reach.
	 */
	private static final String NAME = "바다의노래_1.mp4";
	private static final int SIZE = 246859;

	@After
	public void tearDown() {
		AppHost.reset();
	}

	/** 연결 변경 방송을 매니페스트의 NetworkReceiver 에 전한다 (Robolectric 은 매니페스트 리시버에 보내지 않는다) */
	private static void connectivity(boolean lost) {
		Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost);
		// Calls onReceive on a new receiver instance with the application context.
		new NetworkReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
		// A condition that is already true, with a zero limit, just runs the work already queued,
		// so the receiver's effects are in place before the caller asserts.
		AppHost.idleUntil(() -> true, 0);
	}

	@Test
	public void lostNetworkCancelsTheDownloadAndItsReturnResumesTheRememberedItem() throws Exception {
		MainTabActivity main = AppHost.mainWithSlowDownload();
		StandInServer server = AppHost.server();
		File file = new File(Common.TODISK_FOLDER_PATH, NAME);
		// Waiting for a task and some bytes on disk makes sure the cut lands mid-file.
		assertTrue(AppHost.idleUntil(() -> Common.getDownLodingTask() != null && file.length() > 0, 5000));
		DownLoadTask running = Common.getDownLodingTask();

		connectivity(true);
		assertFalse(Common.isNetworkConnected);
		assertTrue(AppHost.idleUntil(() -> running.getStatus() == AsyncTask.Status.FINISHED, 5000));
		assertTrue(running.isCancelled());
		assertNull(Common.getDownLodingTask());
		long partial = file.length();
		// The partial length must lie strictly between 0 and SIZE, showing the transfer stopped
		// midway. It is also the offset the resumed request must ask for.
		assertTrue(partial > 0 && partial < SIZE);

		// 멈춘 줄의 버튼은 작업을 새로 만들고, 그 작업이 끊긴 전송을 알리면 (DownLoadTask -> NetworkErrorListener)
		// 목록은 연결이 없으므로 그 줄을 서비스에 맡긴다
		ListView list = main.findViewById(R.id.down_list);
		// Child 0 is the first visible row. After the tap and networError, no task may be left
		// running.
		list.getChildAt(0).findViewById(R.id.down_item_down).performClick();
		DonwListFragement fragment = (DonwListFragement) main.getSupportFragmentManager().findFragmentByTag("download");
		fragment.networError(running.item);
		assertNull(Common.getDownLodingTask());

		// Removing the delay lets the resumed download finish within the wait.
		server.setFileDelayMillis(0);
		connectivity(false);
		assertTrue(AppHost.idleUntil(() -> file.length() == SIZE, 10000));
		// The Range header must read bytes=<partial>-, for example bytes=120000- after 120000
		// bytes, so only the rest is fetched. The full-content check then shows the two parts join
		// correctly.
		assertEquals("bytes=" + partial + "-", server.getLastRange());
		assertArrayEquals(StandInServer.fileBytes("51169c0717acd5c886584f4ee5cb1a28", SIZE), Files.readAllBytes(file.toPath()));
	}
}
