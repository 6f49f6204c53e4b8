/*
 * Draws a bar of six tab buttons, keeps one highlighted as the current tab, and reports tab
 * switches to one onTabChangeListener. A click goes from onClick to changeTab, which first applies
 * loginCheck and shows a login prompt instead when the user has no stored credentials. Otherwise
 * changeTabCheck swaps the highlighted backgrounds and reports whether the selection really
 * changed. The tabs list is filled in onCreateView in TabItem declaration order, so changeTab must
 * not run before the view exists. Two badges, for downloads and storage, are shown, filled and
 * hidden by outside callers.
 */
package com.selnenix.android.todisk.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.activity.LoginActivity;
import com.selnenix.android.todisk.activity.SettingActivity;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.listener.onTabListener;

import java.util.ArrayList;

public class MainTabFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Each constant ties a tab to its button id and to its highlighted (onId) and normal (offId)
	 * backgrounds. position must equal the constant's declaration index, because changeTabCheck
	 * calls tabs.get(position) and tabs is filled in values() order.
	 */
	public enum TabItem{
		STORAGE(0,R.id.storage_btn,R.drawable.btn_menu01_over,R.drawable.btn_menu01),
		DOWNLOAD(1,R.id.download_btn,R.drawable.btn_menu02_over,R.drawable.btn_menu02),
		BUY_ITEM(2,R.id.buy_data_btn,R.drawable.btn_menu03_over,R.drawable.btn_menu03),
		DIS_ON_SOMETHING(3,R.id.dis_on_something_btn,R.drawable.btn_menu04_over, R.drawable.btn_menu04),
		SETTING(4,R.id.setting_btn,R.drawable.btn_menu05_over,R.drawable.btn_menu05),
		MOBILE(5,R.id.mobile_btn, R.drawable.btn_menu06_over, R.drawable.btn_menu06)
		;
		
		private int onId;
		private int offId;
		private View view;
		private int position;
		private int resourceId;
		TabItem(int position, int resourceId, int onId, int offId){
			this.onId = onId;
			this.offId = offId;
			this.position = position;
			this.resourceId = resourceId;
		}
	}
	private View mView;
	private TextView download_cnt;
	private TextView storage_cnt;
	private RelativeLayout download_cnt_layout;
	private RelativeLayout storage_cnt_layout;
	private TabItem mCurTab;
	private TabItem mPrevTab;
	private ArrayList<Tab> tabs = null;
	
	/**
	 * Pairs a TabItem with the Button inflated for it, and switches that button's background
	 * between the item's on and off drawables.
	 */
	public class Tab{
		public Tab(TabItem item, View view){
			this.item = item;
			this.view = view;
		}
		public TabItem item;
		public View view;
		
		public void tabOn(){
			// setBackground exists only from API 16 (Jelly Bean), so older devices use
			// setBackgroundDrawable.
			if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ) {
				view.setBackgroundDrawable(getResources().getDrawable(item.onId));
			}else{
				view.setBackground(getResources().getDrawable(item.onId));
			}
		}
		public void tabOff(){
			if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN ) {
				view.setBackgroundDrawable(getResources().getDrawable(item.offId));
			}else{
				view.setBackground(getResources().getDrawable(item.offId));
			}
		}
	}
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is created once per fragment instance, and onCreateView refills it each time
		// the view is inflated.
		tabs = new ArrayList<MainTabFragment.Tab>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_maintab, null);
		
		storage_cnt_layout = (RelativeLayout) mView.findViewById(R.id.storage_cnt_layout);
		download_cnt_layout = (RelativeLayout) mView.findViewById(R.id.download_cnt_layout);
		
		download_cnt = (TextView) mView.findViewById(R.id.download_cnt);
		storage_cnt = (TextView) mView.findViewById(R.id.storage_cnt);
		
		// The list is cleared first so a recreated view keeps no buttons from the old one. After
		// the loop, index i holds the button of the TabItem declared at i.
		tabs.clear();
		for(TabItem tab_item : TabItem.values()){
			Button tabButton = (Button) mView.findViewById(tab_item.resourceId);
			tabButton.setOnClickListener(this);
			tabs.add(new Tab(tab_item, tabButton));
		}
		
		return mView;
	}
	

	/**
	 * The flag is inverted: true hides the whole bar (GONE) and false shows it.
	 */
	public void showWindow(boolean bSet) {				
		if(bSet) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}
	}	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



	
	public void setStorageCntLayoutVisility(int visibility){
		storage_cnt_layout.setVisibility(visibility);
	}
	
	public void setDownloadCntLayoutVisility(int visibility){
		LogUtils.vv("DEBUG12", "setDownloadCntLayoutVisility : " + visibility);
		download_cnt_layout.setVisibility(visibility);
	}
	

	public void setDownLoadCnt(String cnt){
		download_cnt.setText(cnt);
	}
	
	public void setStorageCnt(String cnt){
		storage_cnt.setText(cnt);
	}
	
	public interface onTabChangeListener{
		void onTabChage(TabItem item);
	}

	/**
	 * A user counts as logged out only when both id and pw are empty, and then only MOBILE and
	 * STORAGE pass. If either value is stored, every tab passes.
	 */
	public boolean loginCheck(TabItem item){
		if(TextUtils.isEmpty(Prefs.getString("id")) && TextUtils.isEmpty(Prefs.getString("pw"))){
			if(item.equals(TabItem.MOBILE) || item.equals(TabItem.STORAGE) )
				return true;
			return false;
		}else
			return true;
	}
	
	/**
	 * Builds the prompt through getAlertDialog with the app name as title. Its click handler opens
	 * LoginActivity with CLEAR_TOP and SINGLE_TOP, so a LoginActivity already in the task is
	 * brought forward instead of stacked.
	 */
	public void goLoginActivity(){
	    getAlertDialog(
				"로그인 하시면 최신영화, 드라마를 무료로 이용하실수 있습니다."
				,getResources().getString(R.string.app_name)
				, false
				, new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
              			startActivity(intent);	
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		
		LogUtils.vv("DEBUG32", "v : " + v.getId());
		
		// Settings is not a tab: it opens SettingActivity and leaves the highlight and mCurTab
		// unchanged.
		switch (v.getId()) {
		case R.id.storage_btn:
			changeTab(TabItem.STORAGE);
			break;
		case R.id.download_btn:
			changeTab(TabItem.DOWNLOAD);
			break;
		case R.id.buy_data_btn:
			changeTab(TabItem.BUY_ITEM);
			break;
		case R.id.dis_on_something_btn:
			changeTab(TabItem.DIS_ON_SOMETHING);
			break;
		case R.id.setting_btn:	
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
  			startActivity(intent);	
			break;
		case R.id.mobile_btn:
			changeTab(TabItem.MOBILE);
		default:
			break;
		}
	}
	
	public void OnTabChangeListener(onTabListener l){
		tabListener = l;
	}
	
	public void onResume() {
		super.onResume();
			
		// Both badges are hidden only when there are no download items and the storage count is
		// zero; otherwise their visibility is left as it is.
		if(Common.downitemList.size() == 0) {
			if(Common.storageCnt == 0){
				setClearBadge();
			}
		}	
	};
	
	
	public boolean isMainVisible(){
		return isVisible();
	}
	
	
	public void setClearBadge(){
		mParent.mainTab.setDownloadCntLayoutVisility(View.GONE);
		mParent.mainTab.setStorageCntLayoutVisility(View.GONE);
	}	
	
	private onTabChangeListener listener;
	public void SetOnTabChangeListener(onTabChangeListener l){
		listener = l;
	}
	private onTabListener tabListener;
	
	public TabItem getCurrentTab(){
		return mCurTab;
	}
	
	public void setCurrentTab(TabItem item){
		changeTab(item);
	}
	
	/**
	 * The login gate runs before any state change, so a blocked tab neither moves the highlight
	 * nor reaches the listener. The highlight moves even with no listener set, and the listener
	 * hears only real changes, so reselecting the current tab is silent.
	 */
	public void changeTab(TabItem tabItem) {
	    Log.d("dw_debug", "[[ changeTab ("+tabItem+")");
	    
	    if(!loginCheck(tabItem)){
	    	goLoginActivity();
	    	return;
	    }
	    
	    if(changeTabCheck(tabItem) && listener != null){
	    	listener.onTabChage(tabItem);
	    }
	}
	
	
	public void defaultTab() {
		changeTab(TabItem.STORAGE);
	}
	
	


	/**
	 * The first call only sets mCurTab, so just that button is turned on. Choosing the current tab
	 * again returns false with nothing changed, while choosing another tab moves mCurTab into
	 * mPrevTab. For example, STORAGE then DOWNLOAD turns off tabs.get(0) and turns on tabs.get(1).
	 */
	public boolean changeTabCheck(TabItem tabItem){
		if(mPrevTab == null && mCurTab == null ) {
			mCurTab = tabItem;
		} else {
			if(mCurTab.equals(tabItem)) {
				return false;
			}
			
			mPrevTab = mCurTab;
			mCurTab = tabItem;
		}
		
		if(mPrevTab != null) {
			tabs.get(mPrevTab.position).tabOff();
		}		
		if(mCurTab != null) {
			tabs.get(mCurTab.position).tabOn();
		}
		return true;
	}
	
}
