/*
 * Lists the downloaded items stored on the device for one category, lets the user check items in
 * an edit mode, and deletes the checked ones. The category number is stored in the arguments
 * bundle by newInstance and copied into the field by init, and every resume refills the list from
 * the local database. The list is shared with StorageAdapter, so changing it and calling
 * notifyDataSetChanged updates the rows. Deleting checked items runs in order: build an id list,
 * delete those rows from the database, remove the entries and their files, then leave edit mode.
 */
package com.selnenix.android.todisk.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.adapter.StorageAdapter;
import com.selnenix.android.todisk.base.BaseFragment;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;

import java.util.ArrayList;

public class StorageCategoryFragment extends BaseFragment {
	private ListView listview;
	private StorageAdapter adapter;
	private Button all_check, delete;
	private RelativeLayout edit_layout;
	private ProgressBar storage_progress_center;
	private TextView noExistText;
	
	private int pageCnt = 1;
	public boolean isScroll = false;
	public boolean has_next_list = true;
	private DbControl mDbControl;
	private int category;
	private String label;
	private ArrayList<DownItem> list;
	private boolean isEdit = false;
	private boolean isAllCheck;
	/**
	 * Row count returned for category 0. Together with the list size it decides whether the
	 * empty-state text is shown.
	 */
	private int total_cnt;

	public StorageCategoryFragment() {
	}
	/**
	 * Attaches a new Bundle when the fragment has none and stores the category under "category",
	 * the key init reads back.
	 */
	public static StorageCategoryFragment newInstance(int category) {
		StorageCategoryFragment categoryFragment = new StorageCategoryFragment();
		Bundle args = categoryFragment.getArguments();
		if(args == null) {
			args = new Bundle();
		}
		args.putInt("category", category);
		categoryFragment.setArguments(args);
		return categoryFragment;
	}
	
	/**
	 * Must run after newInstance and before the fragment resumes, because getDonwContentList
	 * queries with the category set here.
	 */
	public void init() {
		Log.e("aaaa", "CategoryFragment Init ("+getArguments().getInt("category")+")");
		category = getArguments().getInt("category");
	}
	
	public String setTitle(int contents_type) { 
		return getResources().getString(R.string.storage_title);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		storage_progress_center.setVisibility(View.GONE);
		
		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.storage_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);
		
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// Reloads on every resume, so rows added while the page was away appear without other
		// refresh calls.
		getDonwContentList();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDbControl = new DbControl(getActivity());
		list = new ArrayList<DownItem>();
		// The adapter keeps this same list, so later code clears and fills it in place instead of
		// assigning a new list.
		adapter = new StorageAdapter(getActivity(), R.layout.fragment_storage_item, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_2, null);
		storage_progress_center = (ProgressBar) view.findViewById(R.id.storage_progress_center);
		noExistText = (TextView)view.findViewById(R.id.textView_noexist);
		noExistText.setText(getResources().getString(R.string.storage_nodata_alert));
		// The non-bold call sets the text as SPANNABLE and colors its part first. The bold call
		// that follows does not set the text again, so it adds its span to the text already there.
		setTextViewColorPartial(noExistText, getResources().getString(R.string.storage_nodata_alert), "구매/찜한자료를 다운로드앱을\n 통해 다운로드", false);
		setTextViewColorPartial(noExistText, getResources().getString(R.string.storage_nodata_alert), "이 기기에 보관된 자료가 없습니다.", true);
		edit_layout = (RelativeLayout)view.findViewById(R.id.edit_layout);
		all_check = (Button)view.findViewById(R.id.all_check);	
		all_check.setOnClickListener(delClickListener);
		delete = (Button)view.findViewById(R.id.delete);
		delete.setOnClickListener(delClickListener);
		listview = (ListView)view.findViewById(R.id.storage_list);
		listview.setAdapter(adapter);
		listview.setDivider(null);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);	
	}

	/**
	 * The subtext must occur in fulltext, since indexOf returns -1 otherwise. With bBold true the
	 * text is not set here, so the view must already hold Spannable text from an earlier non-bold
	 * call.
	 */
	public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, boolean bBold) {
		if(!bBold) {
			view.setText(fulltext, TextView.BufferType.SPANNABLE);
		}
	    Spannable str = (Spannable)view.getText();
	    int i = fulltext.indexOf(subtext);
	    if(!bBold) {
	    	str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a00")), i, i + subtext.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    } else {	    	
	    	str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}

	
	/**
	 * Toggles edit mode. Entering it shows the edit bar, relabels the title's left button and
	 * turns on row checkboxes through adapter.setCheck(true). Leaving it goes through
	 * disableEditMode.
	 */
	public void leftButton() {
	      if (!isEdit) {
	          isEdit = !isEdit;
	          LogUtils.vv("DEBUG12", "leftButton111");
	          edit_layout.setVisibility(View.VISIBLE);
	          titleBar.getLeftButton().setText("완료");
	          adapter.setCheck(true);
	          adapter.notifyDataSetChanged();
	          
	      } else {
	          LogUtils.vv("DEBUG12", "leftButton22222");
	          disableEditMode();
	      }	
	}
	
	/**
	 * Also clears every check and resets isAllCheck, so the next press of the all-check button
	 * checks everything again.
	 */
	public void disableEditMode() {
		isEdit = false;
		edit_layout.setVisibility(View.GONE);
		titleBar.getLeftButton().setText("편집");
		adapter.setCheck(false);
		allCheck(false);			
		isAllCheck = false;
	}
	
	public boolean getEditMode() {
		return isEdit;
	}
	
	public void setEditMode(boolean editmode) {
		isEdit = editmode;
	}	
	
	//전체체크
	public void allCheck(boolean check) {
		adapter.setAllChecked(check);
	}
	
	/**
	 * Closes the database before touching any views. For example, an empty category while category
	 * 0 has 3 rows keeps the empty text hidden.
	 */
	public void getDonwContentList() {
		list.clear();		
		if (mDbControl != null) {
			mDbControl.open();
			list.addAll(mDbControl.fetchCategoryContent(category));
			total_cnt = mDbControl.fetchCategoryContent(0).size();
			
			mDbControl.close();
			LogUtils.vv("DEBUG44", "list.size() : "+ list.size() +", total_cnt : "+ total_cnt);
			noExistText.setVisibility(list.size() < 1 && total_cnt < 1 ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
		}	
	}
	
	public View.OnClickListener delClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_check:
				// Flips on each press: the first press checks every row and the second unchecks
				// them.
				isAllCheck = isAllCheck ? false : true;
				adapter.setAllChecked(isAllCheck);
				adapter.notifyDataSetChanged();
				break;

			case R.id.delete:
				if(adapter.getChecked() > 0) {
					getAlertDialog(getResources().getString(R.string.del_msg), "삭제", true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							storage_progress_center.setVisibility(View.VISIBLE);
							if (mDbControl != null) {
								mDbControl.open();			
								// 편집 모드는 DB 삭제가 성공했을 때만 끝나고, 진행 표시는 어느 쪽이든 숨긴다.
								if(mDbControl.deleteStorageContent(getDelFileIdx())) {
									// Runs after the database delete succeeds and before
									// disableEditMode, so the item check flags are read before
									// edit mode clears the checks.
									delFileIdx();
									storage_progress_center.setVisibility(View.GONE);
									disableEditMode();
								}else{
									storage_progress_center.setVisibility(View.GONE);
								}
								mDbControl.close();
							}
						}
					}).show();
				} else {
					getAlertDialog("삭제하실 컨텐츠를 선택해주세요.", "알림", false, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}					
				break;

			default:
				break;
			}
		}
	};	
	
	//db 삭제
	public String getDelFileIdx() {
		StringBuffer lanBuffer = new StringBuffer();
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isCheck()) {
				if (count == 0) {
					lanBuffer.append("(").append(list.get(i).getFileIdx());
				} else if (count == (list.size() - 1)
						)
					lanBuffer.append(",").append(list.get(i).getFileIdx());
				else
					lanBuffer.append(",").append(list.get(i).getFileIdx());
				count++;
			}
		}
		lanBuffer.append(")");
		return lanBuffer.toString();
	}	
	//리스트, sd card 삭제
	public void delFileIdx() {
		// Walks backwards so that remove(i) only shifts entries already visited. For example,
		// checked entries at 1 and 3 are removed as 3 then 1 without skipping any.
		for (int i = list.size() - 1; i >= 0; i--) {
			try {
				if (list.get(i).isCheck) {
					// The file name is read before the entry leaves the list.
					String file_string = list.get(i).realname;
					list.remove(i);
					Common.delSdFile(file_string);
					
				}
			} catch (Exception e) {
				LogUtils.vv("DEBUG13", "삭제 오류 : " + e.getMessage());
			}
		}
		// Recounts category 0 after removal so the empty-state text matches what is left.
		total_cnt = mDbControl.fetchCategoryContent(0).size();
		noExistText.setVisibility(list.size() < 1 && total_cnt < 1  ? View.VISIBLE : View.GONE);
	}	
}
