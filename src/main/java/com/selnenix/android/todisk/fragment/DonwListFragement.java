/*
 * Shows the download queue as a drag-sortable list, starts its downloads through a bound download
 * service, and offers an edit mode for checking and deleting entries. The shared list
 * Common.downitemList and the task map Common.downLoadTaskMap, which is keyed by each item's
 * realname, are read and changed here, by the adapter and by the service callbacks onListChanged,
 * networError and onStartDown. onCreate binds the service, either at once or when the manager
 * reports a connection, and that binding creates the adapter. onResume then reloads the list, and
 * onPause writes the current order back to the database. Before any download starts, the code
 * checks for free space equal to the remaining bytes plus 50 MB, and when the telecom preference
 * is on and Wi-Fi is off it asks the user to confirm.
 */
package com.selnenix.android.todisk.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.adapter.DownloadAdapter;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.common.SDMemoryCheck;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.listener.NetworkErrorListener;
import com.selnenix.android.todisk.listener.onListChangeListener;
import com.selnenix.android.todisk.listener.onStartDownListener;
import com.selnenix.android.todisk.listener.onTitleBarButtonClickListener;
import com.selnenix.android.todisk.service.DownLoadService;
import com.selnenix.android.todisk.service.DownServiceManager;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import java.io.File;

/**
 * Implements the service callbacks (list change, network error, start) and the drag-sort drag and
 * drop callbacks, so this one object receives every event that changes the queue.
 */
public class DonwListFragement extends BaseFragment implements onListChangeListener, onTitleBarButtonClickListener, DragSortListView.DropListener, DragSortListView.DragListener, NetworkErrorListener, onStartDownListener{
	/**드래그 리스트*/
	private DragSortListView listview;
	public Handler han=new Handler();
	private Button all_check;
	private Button delete;
	private ProgressBar down_progress_center;
	private RelativeLayout edit_layout;
	private DownloadAdapter adapter;
	private DbControl mDbControl;
	private DragSortController controller;
	/**
	 * True while the edit layout and checkboxes are shown; the left title button sets it and
	 * disableEditMode clears it.
	 */
	private boolean isEdit;
	/**
	 * Flipped by the all-check button and reset to false when edit mode ends, so the next press
	 * after that checks everything.
	 */
	private boolean isAllCheck;
	private TextView noExistText;
	private TextView noExistText2;
	private TextView noExistText3;
	private DownLoadService mDownLoadService;
	/**
	 * Read once in onCreate with a default of true; a later change to the preference takes effect
	 * only when the fragment is created again.
	 */
	private boolean isTelecomCheck;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbControl= new DbControl(getActivity()); 
		isTelecomCheck =Prefs.getBoolean("telecom_check",true);		
		
		try {
			// The adapter is assigned only in bindServiceListener, so it stays null until the
			// service has been bound by this call or by the deferred connection callback.
			init();
		} catch (Exception e) {
			init();
		}

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Hides the centre spinner, which the delete confirmation shows while it works.
		down_progress_center.setVisibility(View.GONE); 
		
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.download_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);

		setOnTitleBarButtonClickListener(this);
		
		Prefs.getBoolean("event_new_mark");
		LogUtils.vv("DEBUG19", "onResume");
		// Reloads the list every time the fragment resumes, which also refreshes the empty message
		// and the download tab badge.
		getDonwContentList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_down_list, null);
		noExistText = (TextView) view.findViewById(R.id.textView_noexist);
		noExistText.setText(getResources().getString(R.string.download_nodata_alert));
		// The first call passes bBold false, so it also sets the text as a SPANNABLE buffer; the
		// bold call on the next line depends on that buffer already being in place.
		setTextViewColorPartial(noExistText, getResources().getString(R.string.download_nodata_alert), "\uad6c\ub9e4/\ucc1c\ud55c\uc790\ub8cc\ub97c \ub2e4\uc6b4\ub85c\ub4dc\uc571\uc744\n \ud1b5\ud574 \ub2e4\uc6b4\ub85c\ub4dc", false);
		setTextViewColorPartial(noExistText, getResources().getString(R.string.download_nodata_alert), "\ud604\uc7ac \ub2e4\uc6b4\ub85c\ub4dc \uc911\uc778 \ucee8\ud150\uce20\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.", true);
	
		edit_layout = (RelativeLayout) view.findViewById(R.id.edit_layout);
		all_check = (Button) view.findViewById(R.id.all_check);
		down_progress_center = (ProgressBar) view
		.findViewById(R.id.down_progress_center);
		delete = (Button) view.findViewById(R.id.delete);
		all_check.setOnClickListener(delClickListener);
		delete.setOnClickListener(delClickListener);
		listview = (DragSortListView) view.findViewById(R.id.down_list);
		listview.setDragListener(this);
		listview.setDropListener(this);
		
		// Whatever adapter bindServiceListener has created by this point is the one the list
		// shows.
		listview.setAdapter(adapter);
		listview.setDivider(null);
		buildController(listview);
		
		return view;
	}
    /**
     * Finds subtext inside fulltext with indexOf and spans that range, so subtext must occur in
     * fulltext for the range to be valid.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean bBold) {
        if(!bBold){
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        }
        // The cast needs the text to be spannable, which holds only after a non-bold call has set
        // it.
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        if(!bBold){
        str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a00")), i,i+subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
        	str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i,i+subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
	/**
	 * Dragging starts only from the item image; sorting is on here and is switched off while edit
	 * mode is active.
	 */
	public void buildController(DragSortListView  lv) {
		controller = new DragSortController(lv);
		controller.setDragHandleId(R.id.down_item_img);
		
		listview.setFloatViewManager(controller);
		listview.setOnTouchListener(controller);
		listview.setEnabled(true);

		controller.setSortEnabled(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	public void init() {
		if(mParent.getDownLoadService()!=null){
			LogUtils.vv("DEBUG44", "서비스 널이 아닙니다");
			bindServiceListener();
		}else if(mParent.getDownLoadManager()!=null){
			// With no service yet, binding is deferred to the manager's connection callback; when
			// neither service nor manager exists, nothing gets bound.
			mParent.getDownLoadManager().setOnServiceConnectionListener(new DownServiceManager.OnServiceConnectionListener() {
				
				@Override
				public void onServiceConnected() {
					LogUtils.vv("DEBUG44", "서비스 널이라서 다시 연결 바인드됐다");
					bindServiceListener();
				}
			});
		}
	}
	
	/**
	 * Registers this fragment for all three service callbacks and builds the adapter on the same
	 * service instance.
	 */
	public void bindServiceListener(){
		mDownLoadService =mParent.getDownLoadService();
		mDownLoadService.setNetworkErrorListner(this);
		mDownLoadService.setOnListChangeListener(this);
		mDownLoadService.setStartDownListener(this);
		adapter = new DownloadAdapter(getActivity(),R.layout.fragment_download_item);
		adapter.setDownLoadService(mDownLoadService);
	}
	

	
	
	/**
	 *다운로드 리스트 변화 리스너
	 */
	@Override
	public void onListChanged(DownItem downItem,int downSuccess) {
		// A non-null item with code 0 adds one to the storage tab count and then tries to start
		// that item's task below.
		if(downItem!=null && downSuccess==0){
			Common.storageCnt++;
			setStorageBadge(downItem);
		}
		
		setDownBadge();
		if(Common.downitemList.size()>0){
			if(downItem!=null && downSuccess==0){
				
				LogUtils.vv("DEBUG19", "Common.downLoadTaskMap 리스트 사이즈 : "+Common.downLoadTaskMap.size() +", Common.downitemList.size() 사이즈 : "+ Common.downitemList.size());
				// Acts only when a task is already registered under the item's realname.
				if(Common.downLoadTaskMap.get(downItem.realname)!=null){
					DownLoadTask task =Common.downLoadTaskMap.get(downItem.realname);
					// Swaps in the reported item when board_idx differs, so the size and file_idx
					// used below belong to the item just reported.
					if(task.item.board_idx != downItem.board_idx){
						task.item =downItem;
					}
					Common.isFirstLoading=true;
					File downFile = new File(Common.ROOT_PATH+"/"+task.item.realname);
					// 남은 파일 크기에 50MB 여유 공간을 더해 확인
					if(SDMemoryCheck.isAvailableSDMemory(Common.ROOT_PATH, task.item.fileSize-downFile.length()+52428800L)){
						  
							if(mDbControl!=null){
								mDbControl.open(); 
								// State 1 is written before the start call, the same value
								// onStartDown writes.
								mDbControl.updateDownLoadState(task.item.file_idx, 1);
								mDbControl.close();
							}
					LogUtils.vv("DEBUG19", "onListChanged startFileName  : "+downItem.realname);
					onStartDown(downItem);
						}else{
							LogUtils.vv("DEBUG19", "용량부족111111");
						if(isVisible()){
							Toast.makeText(getActivity(), "sd카드 용량이 부족합니다", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();

						}
					
				}
			}else{
				if(this.isVisible()){
				String toast_mgs ="";
					// Code 1 means the download period expired and code 2 means the file does not
					// exist; any other code shows an empty toast.
					if(downSuccess == 1){
						toast_mgs ="다운로드 기간이 만료되었습니다.";
					}else if(downSuccess == 2){
						toast_mgs ="다운로드 할 파일이 존재하지 않습니다.";
					}
				Toast.makeText(getActivity(),toast_mgs , Toast.LENGTH_SHORT).show();
				}
				LogUtils.vv("DEBUG19", "파일이 없어서 그냥 갱신");
				Common.isFirstLoading = false;
				adapter.notifyDataSetChanged();
			}
		}else{
			LogUtils.vv("DEBUG19", "onListChanged 555555 리스트 사이즈 : "+ Common.downitemList.size());
    		// An empty list shows the no-data message instead of rows.
    		noExistText.setVisibility(Common.downitemList.size()<1?View.VISIBLE:View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	public void getDonwContentList(){
		// Loads only when both a stored id and pw are non-empty; otherwise the shared list is
		// cleared and the empty message is shown.
		if(!TextUtils.isEmpty(Prefs.getString("id")) &&!TextUtils.isEmpty(Prefs.getString("pw"))){
		adapter.getDonwContentList();
		adapter.notifyDataSetChanged();
		Log.d("dw_debug", "getDonwContentList SIZE = "+ Common.downitemList.size());
		noExistText.setVisibility(Common.downitemList.size()<1?View.VISIBLE:View.GONE);
		}else{
			Common.downitemList.clear();
			adapter.notifyDataSetChanged();
			noExistText.setVisibility(View.VISIBLE);
			}
		setDownBadge();
	}
	/**
	 *	다운로드탭 카운트 
	 */
	public void setDownBadge(){
		// The badge text is the list size, and the badge layout is hidden at zero.
		mParent.mainTab.setDownLoadCnt(String.valueOf(Common.downitemList.size()));
		if(Common.downitemList.size()==0){
			mParent.mainTab.setDownloadCntLayoutVisility(View.GONE);
		}else{
			mParent.mainTab.setDownloadCntLayoutVisility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 *	저장함탭 뱃지 즐거찾기 탭
	 *	@param downItem
	 */
	public void setStorageBadge(DownItem downItem){
		// Outside the storage tab the count goes on the badge; on that tab, with the main view
		// visible, the tab is selected again instead.
		if(!mParent.mainTab.getCurrentTab().equals(MainTabFragment.TabItem.STORAGE)){
		mParent.mainTab.setStorageCnt(String.valueOf(Common.storageCnt));
		if(Common.storageCnt==0){
			mParent.mainTab.setStorageCntLayoutVisility(View.GONE);
		}else{
			mParent.mainTab.setStorageCntLayoutVisility(View.VISIBLE);
		}
		}else{
			if(mParent.mainTab.isMainVisible()){
				mParent.mainTab.setCurrentTab(MainTabFragment.TabItem.STORAGE); 
			}

		}
		// Reselects the buy-item tab only when no download for this board is on standby and the
		// completed count equals the item's total, for example total 3, complete 3, standby 0;
		// with complete 2 nothing happens.
		if(mParent.mainTab.getCurrentTab().equals(MainTabFragment.TabItem.BUY_ITEM)){
			if(mParent.mainTab.isMainVisible()){
		mDbControl.open();
		int downComplete = mDbControl.downloadCompleteCnt(downItem.board_idx,Prefs.getString("id"));
		int downStandBy = mDbControl.downlodingStandby(downItem.board_idx,Prefs.getString("id"));
		mDbControl.close();
		
		LogUtils.vv("DEBUG18", "downStandBy : "+downStandBy+", item.getTotalCnt() :"+downItem.getTotalCnt()+", downComplete :"+downComplete);
		if(downStandBy==0 && downItem.getTotalCnt()==downComplete){
			
			LogUtils.vv("DEBUG18", "화면갱신");
			mParent.mainTab.setCurrentTab(MainTabFragment.TabItem.BUY_ITEM);
		}
			}
		}
		
	}
	

	/**
	 *	타이틀바 버튼 클릭리스너
	 */
	@Override
	public void onTitleBarButtonClick(View view) {
		 switch(view.getId()){
		 
		 // Entering edit mode disables sorting, shows the checkbox layout and calls
		 // Common.excuteTasKCancel; leaving reloads the adapter list and then calls
		 // disableEditMode.
		 case R.id.title_left_btn:
				if (!isEdit) {
					LogUtils.vv("DEBUG32",
							"레프트 버튼 클릭");
					// 편집 모드를 켠다. 끄는 쪽은 disableEditMode 가 isEdit 을 false 로 둔다.
					isEdit = !isEdit;
					Common.isFirstLoading=true;
					controller.setSortEnabled(false);
					edit_layout.setVisibility(View.VISIBLE);
					titleBar.getLeftButton().setText("완료");
					adapter.setCheck(true);
					Common.excuteTasKCancel();
					adapter.notifyDataSetChanged();
				} else {
					Common.isFirstLoading =false;
					adapter.getDonwContentList();
					disableEditMode();
				}
				break;
		 }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	
	/**
	 *	드레그 리스너
	 */
	@Override
	public void drag(int from, int to) {
		// Only a drag that actually changes position calls the cancel.
		if(from!=to){
		Common.excuteTasKCancel();
		}
	}
	/**
	 *	드롭 리스너
	 */
	@Override
	public void drop(int from, int to) {
		if (from != to) {
			// Remove then insert at the target: with A,B,C and a move from 0 to 2, the list is B,C
			// after the remove and B,C,A after the add; the new order is then saved and reloaded.
			DownItem item = Common.downitemList.remove(from);
	        Common.downitemList.add(to, item);
	        downSeqSort();
	        adapter.getDonwContentList();
	        Common.isFirstLoading=false;
	        adapter.notifyDataSetChanged();
		}
		
	}
	/**
	 *	체크된 다운로드 파일 실제 데이타삭제할 인덱스 구하기
	 * @return 체크된 인덱스
	 */
	public String getDelFileIdx(){
		// Builds a parenthesised, comma-separated list of checked file indexes, for example
		// checked 5 and 9 give "(5,9)" and no checks give "()".
		StringBuffer  lanBuffer = new StringBuffer();
		lanBuffer.append("(");
		int checkedCount = 0;
		for (int i = 0; i < Common.downitemList.size(); i++) {
			if(Common.downitemList.get(i).isCheck()){
				// The counter puts a comma only before the second and later values, so the ",)"
				// replacement changes the text only if a trailing comma is present.
				if(checkedCount ==0){
					lanBuffer.append(Common.downitemList.get(i).getFileIdx());
				}else{
					lanBuffer.append(",").append(Common.downitemList.get(i).getFileIdx());
				}
				checkedCount++;
			}
		}
		lanBuffer.append(")");
		return lanBuffer.toString().indexOf(",)")>0 ? lanBuffer.toString().replace(",)", ")") : lanBuffer.toString();
	}
	/**
	 *	체크된 다운로드 파일 실제 데이타삭제할 메쏘드
	 */
	public void delFileIdx() {
		// Walks from the last index down, so removing an entry never shifts an index the loop has
		// yet to visit.
		for(int del_position=Common.downitemList.size()-1;del_position>=0;del_position--){
		try {
			if (Common.downitemList.get(del_position).isCheck()) {

				String key =Common.downitemList.get(del_position).realname;
				DownLoadTask excuteTask =Common.downLoadTaskMap.get(key);
				//실행중일때
				if(excuteTask!=null && excuteTask.getState()== 1 ){
					excuteTask.cancel(true);
					Common.downLoadTaskMap.remove(key);	
					Common.isFirstLoading=true;
				}
				
				Common.delSdFile(key);
				Common.downitemList.remove(del_position);
			}
		} catch (Exception e) {
			LogUtils.vv("DEBUG13", "삭제 오류 : "+e.getMessage());
		}
		}
		setDownBadge();
		noExistText.setVisibility(Common.downitemList.size()<1?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onPause() {
		try {
			// Any exception from leaving edit mode is ignored, so the order is still saved below.
			disableEditMode();
		} catch (Exception e) {
		}
		
		downSeqSort();
		super.onPause();
	}
	
	/**
	 * Stores each entry's position plus one as its sequence, so the first row gets 1; nothing is
	 * saved when mDbControl is null. Called on pause, after a drop and after a delete.
	 */
	public void downSeqSort(){
		LogUtils.vv("DEBUG19", "onDestroyView downSeqSort");
		int cnt =Common.downitemList.size(); 
		if(mDbControl!=null){
			mDbControl.open();
				for(int i=0;i<cnt;i++){
					mDbControl.updateDownLoadSeq(Common.downitemList.get(i), i+1);
				}
			
			mDbControl.close();
		}
	}
	
	/**
	 *	편집 모드 해제 메쏘드
	 */
	public void disableEditMode(){
		// Clears all checks and the all-check state and turns sorting back on, returning the list
		// to normal mode.
		isEdit = false;
		 controller.setSortEnabled(true);
		edit_layout.setVisibility(View.GONE);
		 titleBar.getLeftButton().setText("편집");
		 adapter.setAllChecked(false);
		 isAllCheck = false;
		adapter.setCheck(false);
		adapter.notifyDataSetChanged();
	
}
	
	/**
	 *	서비스 에러처리 리스너
	 */
	@Override
	public void networError(DownItem item) {
		// Replaces an existing task with a new one built for the same item and view holder, after
		// cancelling and removing the old one.
		if (Common.downLoadTaskMap.get(item.realname) != null) {	
			 Common.downLoadTaskMap.get(item.realname).cancel(true);
			DownloadAdapter.ViewHolder holder = Common.downLoadTaskMap.get(item.realname).viewHolder;
			Common.downLoadTaskMap.remove(item.realname);
			mDownLoadService.makeDownLoadTask(item, holder, listview);
		}
		// With a connection, the item restarts through onStartDown; without one, it is handed to
		// the service through setDownItem.
		if(Common.isNetworkConnected){
			LogUtils.vv("DEBUG32", "다운리스트 -네트워크 장애는 아닌데 파일 다시 받기  : "+item.realname);
			onStartDown(item);
		}else{
			LogUtils.vv("DEBUG32", "다운리스트 -네트워크 연결실패 : "+item.realname);
			mDownLoadService.setDownItem(item);
		}
		
		
	}
	
	
	/**
	 *	다운 시작점 리스너
	 */
	@Override
	public void onStartDown(final DownItem item) {
		final String _fileName =item.realname;
		// The position comes from file_idx, while the view holder comes from the task already
		// registered under realname, so such a task must exist.
		final int position =Common.getDownLoadTaskPosition(item.file_idx);
		
		File downFile = new File(Common.ROOT_PATH+"/"+_fileName);
		final DownloadAdapter.ViewHolder holder = Common.downLoadTaskMap.get(item.realname).viewHolder;
		if(holder!=null){
			if(position!=holder.position){
				holder.position=position;
			}
			// A new task is made only when none exists under this file name.
			if( Common.downLoadTaskMap.get(_fileName)==null){
			mDownLoadService.makeDownLoadTask(Common.downitemList.get(position), holder, listview);
			}
		}else {
			int down_postion = Common.downLoadTaskMap.get(item.realname).position;
			if(position!=down_postion){
				down_postion =position;
			}
			if( Common.downLoadTaskMap.get(_fileName)==null){
			 mDownLoadService.makeDownLoadTask(Common.downitemList.get(position), down_postion, listview);
			}
		}
		
		// 남은 파일 크기에 50MB 여유 공간을 더해 확인
		if(SDMemoryCheck.isAvailableSDMemory(Common.ROOT_PATH,  item.fileSize-downFile.length()+52428800L)){
			 // With the preference on, a Wi-Fi connection starts the download directly; otherwise
			 // a confirmation dialog appears, but only while the fragment is visible.
			 if(isTelecomCheck){
				 if(Common.isWifiConnected(Common.getActivity())){
				if(mDbControl!=null){
					mDbControl.open(); 
					mDbControl.updateDownLoadState(item.file_idx, 1);
					mDbControl.close();
				}
				mDownLoadService.startDown(_fileName,listview);
				 }else{
					 if(this.isVisible()){
					 getAlertDialog(getResources().getString(R.string.network_alert), getResources().getString(R.string.telecom_alert_title),true,new DialogInterface.OnClickListener() {	
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming repeats the Wi-Fi path: make the task if it is missing,
							// set state 1, then start.
							if( Common.downLoadTaskMap.get(_fileName)==null){
								mDownLoadService.makeDownLoadTask(Common.downitemList.get(position), holder, listview);
								}
							if(mDbControl!=null){
								mDbControl.open(); 
								mDbControl.updateDownLoadState(item.file_idx, 1);
								mDbControl.close();
							}
							mDownLoadService.startDown(_fileName,listview);
						}
					}).show();
					 }
				 }
				 
			 }else{
			// With the preference off, the download starts whatever the connection type.
			if(mDbControl!=null){
				mDbControl.open(); 
				mDbControl.updateDownLoadState(item.file_idx, 1);
				mDbControl.close();
			}
			mDownLoadService.startDown(_fileName,listview);
			 }
			}else{
			LogUtils.vv("DEBUG19", "용량부족2222");
			if(isVisible()){
			Toast.makeText(getActivity(), "sd카드 용량이 부족합니다", Toast.LENGTH_LONG).show();
			}
			}
	}
	
	
	
	/**
	 *	다운로드탭 하단 전체버튼 리스너
	 */
	public View.OnClickListener delClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_check:
				// Each press alternates between checking and unchecking every entry.
				isAllCheck=!isAllCheck;
				adapter.setAllChecked(isAllCheck);				
				adapter.notifyDataSetChanged();
				break;
			case R.id.delete:
				// The confirmation appears only when at least one entry is checked.
				if(adapter.getChecked()>0){
				getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true,new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						down_progress_center.setVisibility(View.VISIBLE);
						if (mDbControl != null) {
							mDbControl.open();
							// Database rows are deleted first; only on success are tasks, files
							// and list entries removed, the order saved and edit mode left, while
							// on failure only the spinner is hidden.
							if(mDbControl.deleteStorageContent(getDelFileIdx())){
							
							delFileIdx();
							downSeqSort();
							Log.d("dw_debug","다운로드 목록 카운트  = "+Common.downitemList.size());					
							Common.isFirstLoading=false;
							adapter.getDonwContentList();
							down_progress_center.setVisibility(View.GONE);
							disableEditMode();
							}else{
								down_progress_center.setVisibility(View.GONE);
							}
							mDbControl.close();
						}
					}
				}).show();
				}
				
				break;
			}
		}
	};
	

	
	
}
