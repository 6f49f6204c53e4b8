/*
 * Shows storage categories as pages of a ViewPager under a sliding tab strip, and each tab creates
 * a StorageCategoryFragment for a fixed category number. Created pages are kept in categoryHash by
 * tab position. That map lets a title-bar left-button click reach the visible page and lets a tab
 * switch end edit mode on the page being left. On resume this fragment registers itself as the
 * title-bar click listener and clears the storage badge.
 */
package com.selnenix.android.todisk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.listener.onTitleBarButtonClickListener;
import com.selnenix.android.todisk.viewpagetab.PagerSlidingTabStrip;

import java.util.HashMap;

public class StorageTabFragment extends BaseFragment implements onTitleBarButtonClickListener, ViewPager.OnPageChangeListener {
	private PageSlidingTabAdapter adapter ;

	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	/**
	 * Keyed by tab position, not category number. It is filled in getItem and emptied and dropped
	 * in onDestroy.
	 */
	private HashMap<Integer, StorageCategoryFragment> categoryHash;
	private int category;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.vv("DEBUG44", "StorageTabFragment");
		// The child fragment manager makes the category pages nested fragments of this one.
		adapter = new PageSlidingTabAdapter(getChildFragmentManager());
		categoryHash = new HashMap<Integer, StorageCategoryFragment>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LogUtils.vv("DEBUG44", "PageSlidingTabAdapter onCreateView");
		View view = inflater.inflate(R.layout.fragment_pagesliding, null);
		tabs = (PagerSlidingTabStrip)view.findViewById(R.id.tabs);
		tabs.setBackgroundColor(Color.parseColor("#181818"));
		tabs.setIndicatorColor(Color.parseColor("#FFF4842D"));
		tabs.setTextColor(Color.parseColor("#ffffff"));
		// Page changes are delivered through the tab strip to onPageSelected below.
		tabs.setOnPageChangeListener(this);
		pager = (ViewPager)view.findViewById(R.id.pager);
		pager.setAdapter(adapter);
		
		 // Converts 4 dp into pixels for the display, e.g. 8 px at a density of 2.0.
		 final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
         pager.setPageMargin(pageMargin);
		// The pager gets its adapter before this call so that the strip can take the tab titles
		// from it.
		tabs.setViewPager(pager);

		return view;
	}
	public void requestStorage() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
		
    	initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.storage_title));
    	getTitleBar().setTitleVisibility(View.VISIBLE);
		setOnTitleBarButtonClickListener(this);
		setStorageBadge();
		
		Prefs.getBoolean("event_new_mark");
		
		LogUtils.vv("DEBUG17", "StorageTabFragment onresume");
	}
	
	/**
	 * Runs on every resume: hides the badge in the main tab and resets the shared
	 * Common.storageCnt to 0.
	 */
	public void setStorageBadge() { // 타이틀바 스토리지 뱃지 visibility 설정
		mParent.mainTab.setStorageCntLayoutVisility(View.GONE);
		Common.storageCnt = 0;
	}
	public class PageSlidingTabAdapter extends FragmentPagerAdapter {
		/**
		 * The tab count is the length of this array, while getItem only maps positions 0 to 6 and
		 * returns null for any other position.
		 */
		private final String[] TITLES = getResources().getStringArray(R.array.slidingtab);

		public PageSlidingTabAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}
		@Override
		public int getCount() {
			return TITLES.length;
		}

		/**
		 * Maps each tab position to a category number: 0→0, 1→2, 2→3, 3→4, 4→6, 5→5, 6→52. Every
		 * created page gets init before it is shown and this fragment as its title-bar listener.
		 * It is then recorded under its position, replacing any earlier page there.
		 */
		@Override
		public Fragment getItem(int position) {
			clearStack();
			LogUtils.vv("DEBUG12", "position: "+position);
			StorageCategoryFragment fragment = null;
			switch (position) {
			case 0:
				fragment = StorageCategoryFragment.newInstance(0);
				fragment.init();
				fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
				categoryHash.put(position, fragment);
				break;
			case 1:
				fragment = StorageCategoryFragment.newInstance(2);
				fragment.init();
				fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
				categoryHash.put(position, fragment);
				break;
			case 2:
				fragment = StorageCategoryFragment.newInstance(3);
				fragment.init();
				fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
				categoryHash.put(position, fragment);
				break;
			case 3:
				fragment = StorageCategoryFragment.newInstance(4);
				fragment.init();
				categoryHash.put(position, fragment);
				fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
				break;
            case 4:
                fragment = StorageCategoryFragment.newInstance(6);
                fragment.init();
                categoryHash.put(position, fragment);
                fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                break;			
            case 5:
                fragment = StorageCategoryFragment.newInstance(5);
                fragment.init();
                categoryHash.put(position, fragment);
                fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                break;
            case 6:
                fragment = StorageCategoryFragment.newInstance(52);
                fragment.init();
                categoryHash.put(position, fragment);
                fragment.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                break;

            }
			return fragment;

		}
		@Override
		public int getItemPosition(Object object) {
			// Reports every page as changed whenever the adapter is notified, so the pager does
			// not keep their old positions.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onTitleBarButtonClick(View view) {
		// The pager position is the same key categoryHash uses.
		int idx = pager.getCurrentItem();
		LogUtils.vv("DEBUG12", "idx : "+idx);
		switch (view.getId()) {

		case R.id.title_left_btn:
		     // A position with no created page has no entry, so the click is ignored.
		     if (categoryHash.get(idx) != null) {
             StorageCategoryFragment cf = categoryHash.get(idx);
            cf.leftButton();
		     }
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// When the selected tab changes, edit mode on the previous page ends before the new
		// position is recorded. For example, moving from tab 1 to tab 3 turns off tab 1's edit
		// mode.
		if (mPrevPosition != position) {
			disableEditMode(mPrevPosition);
			mPrevPosition = position;
		}	
	}	
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        // Drops the references to the category pages once this fragment is destroyed.
        categoryHash.clear();
        categoryHash = null;
        
	}	
	
	/**
	 * Does nothing when no page has been recorded for idx.
	 */
	public void disableEditMode(int idx) {
        if (categoryHash.get(idx) != null) {
        	StorageCategoryFragment cf = categoryHash.get(idx);
        	LogUtils.vv("DEBUG12", "category.getEditMode() : "+cf.getEditMode()+", idx : "+idx);
        	cf.disableEditMode();

        }		
	}
}
