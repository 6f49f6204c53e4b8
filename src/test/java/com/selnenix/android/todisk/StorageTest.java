/*
 * Exercises the storage tab. A purchased file is downloaded from the local server and then found
 * on both the "all" page and its category page. It is played through a view intent and deleted in
 * edit mode, from both the database and disk. A second test detaches and reattaches the storage
 * fragment and checks that the title bar's edit button still reaches the rebuilt page.
 */
package com.selnenix.android.todisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.selnenix.android.todisk.activity.MainTabActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.db.DbControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * 보관함 (StorageTabFragment -> StorageCategoryFragment, StorageAdapter)
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private static final String NAME = "바다의노래_1.mp4";

	@After
	public void tearDown() {
		AppHost.reset();
	}

	private static int finishedRows() {
		DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
		// Counts rows of category 0, the same index the "all" page uses.
		int n = db.fetchCategoryContent(0).size();
		db.close();
		return n;
	}

	/** 보관함 탭의 분류 쪽 (0: 전체, 1: 영화) 의 화면 */
	private static View page(MainTabActivity main, int position) {
		Fragment storage = main.getSupportFragmentManager().findFragmentByTag("storage");
		// Pages live in the storage fragment's child manager under the tag FragmentPagerAdapter
		// gives them: "android:switcher:", then the pager's id and the position.
		return storage.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	@Test
	public void finishedFilePlaysFromItsCategoryPageAndEditModeDeletesIt() {
		MainTabActivity main = AppHost.mainWithListedPurchase();
		AppHost.click(main, R.id.download_btn);
		assertTrue(AppHost.idleUntil(() -> finishedRows() == 1, 10000));

		AppHost.click(main, R.id.storage_btn);
		// The downloaded movie shows once on the category 1 page and once on the all page.
		assertEquals(1, ((ListView) page(main, 1).findViewById(R.id.storage_list)).getAdapter().getCount());
		View all = page(main, 0);
		ListView list = all.findViewById(R.id.storage_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);

		row.findViewById(R.id.storage_list_row_id).performClick();
		Intent play = AppHost.nextStartedActivity(1000);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(Common.TODISK_FOLDER_PATH, NAME)), play.getData());
		assertEquals("video/*", play.getType());
		assertEquals(View.VISIBLE, row.findViewById(R.id.play_icon).getVisibility());
		// Playing also stores 1 under the pref key "1" and shows the play icon on the row.
		assertEquals(1, Prefs.getInt("1"));

		AppHost.click(main, R.id.title_left_btn);
		// The title bar's left button switches the page to edit mode, showing the row's delete
		// check box.
		assertEquals(View.VISIBLE, row.findViewById(R.id.del_check).getVisibility());
		row.findViewById(R.id.del_check).performClick();
		all.findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, finishedRows());
		assertFalse(new File(Common.TODISK_FOLDER_PATH, NAME).exists());
		// Once the only row is deleted, the empty-list text is shown.
		assertEquals(View.VISIBLE, all.findViewById(R.id.textView_noexist).getVisibility());
	}

	@Test
	public void editButtonStillReachesThePageAfterTheTabViewIsRebuilt() {
		AppHost.server();
		MainTabActivity main = AppHost.launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		FragmentManager fm = main.getSupportFragmentManager();
		// Only the view is rebuilt, not the fragment, so the edit click below must still reach the
		// page after its views are recreated.
		AppHost.rebuildView(fm, fm.findFragmentByTag("storage"));
		shadowOf(Looper.getMainLooper()).idle();

		AppHost.click(main, R.id.title_left_btn);
		assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.edit_layout).getVisibility());
	}
}
