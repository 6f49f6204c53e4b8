/*
 * Shows a tab strip over a ViewPager whose pages are CategoryFragments, each built from a fixed
 * position table with 2 as second argument. onCreate builds the adapter and the position map,
 * onCreateView binds pager and strip, and getItem fills the map as pages are created. Left-button
 * clicks on the title bar go to the fragment on the current page, and leaving a page turns off
 * that page's edit mode. The map is shared by all these paths and is set to null in onDestroy.
 */
package com.selnenix.android.todisk.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.listener.onTitleBarButtonClickListener;
import com.selnenix.android.todisk.viewpagetab.PagerSlidingTabStrip;

import java.util.HashMap;

public class BuyDataTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener,onTitleBarButtonClickListener{
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private PageSlidingTabAdapter adapter;
	/**
	 * Pager position to the CategoryFragment that getItem last built for it; a recreated page
	 * overwrites its entry.
	 */
	private HashMap<Integer, CategoryFragment> categoryHash;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once on the child fragment manager, so pages are nested in this fragment and the
		// same adapter is reused by every onCreateView.
		adapter = new PageSlidingTabAdapter(getChildFragmentManager());
		categoryHash = new HashMap<Integer, CategoryFragment>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.vv("DEBUG12","PageSlidingTabAdapter onCreateView");
		View view = inflater.inflate(R.layout.fragment_pagesliding, null);

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setBackgroundColor(Color.parseColor("#181818"));
		tabs.setIndicatorColor(Color.parseColor("#FFF4842D"));
		tabs.setTextColor(Color.parseColor("#ffffff"));
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// 4 dp converted to pixels for the current screen, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// This fragment listens through the tab strip rather than the pager, and the listener is
		// set before the strip is bound to the pager.
		tabs.setOnPageChangeListener(this);
		tabs.setViewPager(pager);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated on every resume: default left button, settings right button, the title, and
		// clicks routed to onTitleBarButtonClick.
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.buydata_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);
		setOnTitleBarButtonClickListener(this);
		Prefs.getBoolean("event_new_mark");
		
		LogUtils.vv("DEBUG17", "BuyDataTabFragment onresume");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	};
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// Only a real change acts: moving from page 1 to 3 calls disableEditMode(1), then sets
		// mPrevPosition to 3.
		if(mPrevPosition!=position){
			disableEditMode(mPrevPosition);
			mPrevPosition = position;
		}
	}
	
	@Override
	public void onTitleBarButtonClick(View view) {
		// Only the left button is handled, and only if getItem has registered a fragment for the
		// current page.
		int idx = pager.getCurrentItem();
		switch (view.getId()) {
		case R.id.title_left_btn:
			if(categoryHash.get(idx) != null){
				CategoryFragment cf = categoryHash.get(idx);
				cf.leftButton();
			}	
			break;
		}
	}
	
	/**
	 * Titles and count come from the slidingtab array, but getItem covers only positions 0 to 6,
	 * so the array is expected to hold at most seven entries.
	 */
	public class PageSlidingTabAdapter extends FragmentStatePagerAdapter{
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

		@Override
		public Fragment getItem(int position) {

			LogUtils.vv("dw_debug", "클릭"+" + "+position);
			Fragment fragment = null;
			// Each case builds a CategoryFragment whose first argument comes from the table 0, 2,
			// 3, 4, 6, 5, 52 by position, makes this fragment its title-bar listener and records
			// it in categoryHash.
			switch (position) {
			case 0:
				fragment = new CategoryFragment(0,2);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				categoryHash.put(position, (CategoryFragment)fragment);
				break;
			case 1:
				fragment = new CategoryFragment(2,2);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				categoryHash.put(position, (CategoryFragment)fragment);
				break;
			case 2:
				fragment = new CategoryFragment(3,2);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				categoryHash.put(position, (CategoryFragment)fragment);
				break;
			case 3:
				fragment = new CategoryFragment(4,2);
				categoryHash.put(position, (CategoryFragment)fragment);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				break;
			case 4:
				fragment = new CategoryFragment(6,2);
				categoryHash.put(position, (CategoryFragment)fragment);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				break;
			case 5:
				fragment = new CategoryFragment(5,2);
				categoryHash.put(position, (CategoryFragment)fragment);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				break;
			case 6:
				fragment = new CategoryFragment(52,2);
				categoryHash.put(position, (CategoryFragment)fragment);
				((CategoryFragment)fragment).setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
				break;
			}
			return fragment;
		}

		// Forces every page to be recreated when the data set changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, categoryHash is null, so disableEditMode and onTitleBarButtonClick must not
		// be reached.
		categoryHash.clear();
		categoryHash=null;
	}
	
	public void disableEditMode(int idx){
		// Unregistered positions and fragments not in edit mode are left alone.
		if(categoryHash.get(idx) != null){
			CategoryFragment cf = categoryHash.get(idx);
			if(cf.getEditMode())
				cf.disableEditMode();
		}
	}
	
}
