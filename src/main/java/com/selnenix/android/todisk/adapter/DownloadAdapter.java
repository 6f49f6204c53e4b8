/*
 * Shows the shared Common.downitemList as download rows and connects each row to its DownLoadTask.
 * Progress comes from the length of the file on disk compared with the item's fileSize. The task
 * is found in Common.downLoadTaskMap by realname and given the current row holder, or
 * DownLoadService creates one. The pause and play buttons both call onClickEvent, which opens the
 * file for viewing or cancels and recreates tasks to pause one download or switch to another.
 * setDownLoadService must be called before rows are bound, and getDonwContentList refills the
 * shared list from the database.
 */
package com.selnenix.android.todisk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.common.SDMemoryCheck;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.service.DownLoadService;
import android.os.AsyncTask;
import com.selnenix.android.todisk.todisk.DownLoadTask;

import java.io.File;

public class DownloadAdapter extends ArrayAdapter<DownItem> {

	private Context mContext;
	/**
	 * Captured from the parent the first time a row is inflated and passed to tasks and click
	 * handling afterwards; the parent must be a DragSortListView.
	 */
	private DragSortListView listview;
	private DownLoadService mDownLoadService;
	private int mResourceId;
	private DbControl mDbControl;
	private String downStatusStr;
	private ImageLoader imageLoader;
	private boolean check;

	public DownloadAdapter(Context context, int ResourceId) {
		super(context, ResourceId);
		mContext = context;
		mResourceId = ResourceId;
		mDbControl = new DbControl(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public RelativeLayout list_row;
		public TextView fileName, fileSize, down_item_file_size;
		public ProgressBar dialogProgress, percentProgress;
		public Button btn_downloadpause;
		public Button btn_play;
		public CheckBox del_check;
		public ImageView down_item_img;

        /**
         * Refreshed on every bind; the holder is handed to a task through setHolder or
         * makeDownLoadTask, so these values always match the row the holder currently shows.
         */
        public int position;
		public String request_file_name;

	}

	@Override
	public synchronized View getView(final int position, View convertView, ViewGroup parent) {


			View view = convertView;
			final ViewHolder holder;
			if (view == null) {
				listview = (DragSortListView) parent;

				holder = new ViewHolder();
				view = View.inflate(mContext, mResourceId, null);
				holder.list_row = (RelativeLayout) view.findViewById(R.id.down_list_row_id);
				holder.fileName = (TextView) view.findViewById(R.id.down_item_title);
				holder.fileSize = (TextView) view.findViewById(R.id.down_item_total_size);
				holder.fileSize.setSelected(true);
				holder.percentProgress = (ProgressBar) view.findViewById(R.id.down_item_state_progress);
				holder.btn_downloadpause = (Button) view.findViewById(R.id.down_item_down);
				holder.btn_play = (Button) view.findViewById(R.id.down_item_play);
				holder.del_check = (CheckBox) view.findViewById(R.id.del_check);

				holder.down_item_img = (ImageView) view.findViewById(R.id.down_item_img);
				holder.down_item_file_size = (TextView) view.findViewById(R.id.down_item_file_size);

				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			if (Common.downitemList.get(position) != null) {

				final DownItem item = Common.downitemList.get(position);

				File file = new File(Common.TODISK_FOLDER_PATH + "/" + item.realname);
				// Example: 25 MB on disk of a 100 MB file gives 25. With a fileSize of 0, float
				// division produces Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
				int percent = (int) (((float) file.length() / item.fileSize) * 100);
				holder.position = position;
				holder.fileName.setText(item.realname);
				holder.down_item_file_size.setText(item.fileSize2);
				downStatusStr = "대기 ";
				holder.btn_play.setVisibility(View.INVISIBLE);
				// File.length returns 0 for a missing file, so an item with no bytes on disk shows
				// as waiting, and any partial file shows as paused with the play button visible.
				if (file.length() > 0) {
					downStatusStr = "일시정지 ";
					holder.btn_play.setVisibility(View.VISIBLE);

				} else if (file.length() == 0) {
					downStatusStr = "대기 ";
					holder.btn_play.setVisibility(View.INVISIBLE);
				}

				holder.fileSize.setText(downStatusStr
						+ (file.length() > 0 ? SDMemoryCheck.FormatSize(file
						.length()) : "0K") + "/" + item.fileSize2 + "("
						+ percent + "%)");

				// Grey text and the stop progress drawable are the defaults; the running-task
				// branch below replaces them.
				holder.fileSize.setTextColor(Color.parseColor("#b1b1b1"));

				holder.percentProgress.setProgressDrawable(mContext.getResources()
						.getDrawable(R.drawable.custom_stop_progressbar));
				holder.percentProgress.setProgress(percent);

				holder.request_file_name = item.requestFileName;


				holder.del_check.setTag(position);
				// Both buttons carry the DownItem because onClickEvent reads the item from the
				// clicked view's tag.
				holder.btn_downloadpause.setTag(item);
				holder.btn_play.setTag(item);
				holder.list_row.setTag(position);
				holder.btn_downloadpause.setBackgroundResource(R.drawable.btn_down_start);
				holder.down_item_img.setImageBitmap(null);
				imageLoader.displayImage(item.getTitle_img(),holder.down_item_img);

				holder.btn_downloadpause.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onClickEvent(view, holder, listview, position);

					}
				});
				holder.btn_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onClickEvent(view, holder, listview, position);
					}
				});


				// In check mode every touch is consumed and selection flips only on ACTION_UP;
				// outside check mode returning false lets normal touch handling continue.
				holder.list_row.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent event) {
						if (check) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_UP:
									LogUtils.vv("DEBUG32", "리스트 온클릭입니다 , check :" + check);

									int _position = (Integer) view.getTag();

									DownItem _item = Common.downitemList.get(_position);

									_item.setCheck(_item.isCheck() ? false : true);
									holder.del_check.setChecked(_item.isCheck());

									Common.downitemList.set(_position, _item);

									break;
								default:
									break;
							}
							return true;
						}
						return false;
					}
				});
				holder.del_check.setVisibility(check ? View.VISIBLE : View.GONE);
				holder.del_check.setChecked(item.isCheck());
				holder.del_check.setOnCheckedChangeListener(checkListener);

				// Tasks are keyed by realname. State 1 marks a running download, and setHolder
				// points that task at this recycled holder so its progress updates reach the row
				// now on screen.
				if (Common.downLoadTaskMap.containsKey(item.realname)) {

					// 다운로드중인 태스크
					if (Common.downLoadTaskMap.get(item.realname).getState() == 1) {
						Log.e("aaaa", "다운로드중");
						holder.btn_play.setVisibility(View.VISIBLE);
						holder.fileSize.setTextColor(Color.parseColor("#e75e5e"));
						holder.btn_downloadpause.setBackgroundResource(R.drawable.bg_pause_btn);
						holder.percentProgress.setProgressDrawable(mContext.getResources()
								.getDrawable(R.drawable.custom_progressbar));

					}

					Common.downLoadTaskMap.get(item.realname).setHolder(mContext, holder, mDownLoadService, listview);

				} else {

					LogUtils.vv("DEBUG19", "해쉬에없다 holder  item.realname:" + item.realname);
					// With no task for this file yet, the service builds one tied to this holder.
					mDownLoadService.makeDownLoadTask(item, holder, listview);

				}

				LogUtils.vv("DEBUG19", " listview.getFirstVisiblePosition() : " + listview.getFirstVisiblePosition() + ", position :" + position + ", listview.getLastVisiblePosition() : " + listview.getLastVisiblePosition());

				// While isFirstLoading is false, a bind starts item 0 if its task is waiting
				// (state 0) and no task is running. The flag is then set to true, so this check
				// does not run again from this adapter.
				if(!Common.isFirstLoading){
					DownItem _item = Common.downitemList.get(0);
					DownLoadTask excuteTask = Common.getDownLodingTask();

					//첫번째 아이템이 대기중이고 실행중인 태스크가 없을경우 강제로 실행시켜줌
					if(Common.downLoadTaskMap.get(_item.realname) != null && Common.downLoadTaskMap.get(_item.realname).getState()== 0 && excuteTask == null){

						Common.isFirstLoading = true;
						mDownLoadService.onstartDownListener.onStartDown(_item);
					}

				}
			}

			return view;


	}

	public CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			int position = (Integer) buttonView.getTag();

			DownItem _item = Common.downitemList.get(position);
			_item.setCheck(isChecked);

			Common.downitemList.set(position, _item);
		}
	};

	/**
	 * Dispatches on the id of the clicked view; the item comes from that view's tag, so both
	 * buttons must be tagged during binding.
	 */
	public synchronized void onClickEvent(View v, ViewHolder viewHolder, DragSortListView listview, int position) {

		LogUtils.vv("DEBUG13", "클릭111111");
		DownItem item = (DownItem) v.getTag();
		switch (v.getId()) {

			case R.id.down_item_play: {


				String path = Common.TODISK_FOLDER_PATH + "/" + item.realname;

				// VIDEO_TYPE
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				// The partial or complete file is opened with an ACTION_VIEW intent typed
				// video/mp4, whatever the file actually contains.
				viewIntent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
				mContext.startActivity(viewIntent);
			}
			break;


			// 다운로드 일시정지
			case R.id.down_item_down:

				// There are three cases. A running task is cancelled and replaced by a fresh task
				// with the same holder, which pauses it. A waiting task that is still pending
				// stops whatever task is running, requeues that task, and starts this item. An
				// item with no task gets a new one.
				final DownLoadTask down_task = Common.downLoadTaskMap.get(item.realname);

				// 다른아이템들이 들어올때 그 다른 아이템들이 현재 다운로드받고 있는중에이것들을 멈추게 하기위해
				if (down_task != null) {
					Log.e("aaaa", "step2");

					// 다운로드중이면 멈추고 태스크를 다시 만든다
					if (down_task.getState() == 1 && down_task.getStatus() == AsyncTask.Status.RUNNING) {

						Log.e("aaaa", "down_item_down 클릭일때1111 :" + down_task.item.realname);


						down_task.cancel(true);

						ViewHolder holder = down_task.viewHolder;

						Common.downLoadTaskMap.remove(down_task.item.realname);
						mDownLoadService.makeDownLoadTask(item, holder, listview);

					// 대기중이면 진행중인 다운로드를 멈추고 이 아이템을 시작한다
					} else if (down_task.getState() == 0 && down_task.getStatus() == AsyncTask.Status.PENDING) {
						Log.e("aaaa", "step3");

						DownLoadTask _task = Common.getDownLodingTask();

						if (_task != null) {

							_task.cancel(true);

							Common.downLoadTaskMap.remove(_task.item.realname);
							mDownLoadService.makeDownLoadTask(_task.item, _task.viewHolder, listview);
						}

						// The start request goes through the service's listener, so the waiting
						// task found above is not executed directly here.
						mDownLoadService.onstartDownListener.onStartDown(item);
					}

				} else {

					Log.e("aaaa", "down_item_down 클릭 널");
					Common.downLoadTaskMap.remove(item.realname);
					mDownLoadService.makeDownLoadTask(item, viewHolder, listview);

				}

				break;


			default:
				break;
		}

	}

	/**
	 * The flags are written back into the shared list, and notifyDataSetChanged redraws the
	 * visible checkboxes.
	 */
	public void setAllChecked(boolean _isCheck) {
		int list_cnt = Common.downitemList.size();

		for (int i = 0; i < list_cnt; i++) {
			DownItem _item = Common.downitemList.get(i);
			_item.setCheck(_isCheck);
			Common.downitemList.set(i, _item);
		}

		notifyDataSetChanged();
	}

	public int getChecked() {
		int _checkCnt = 0;
		int list_cnt = Common.downitemList.size();

		for (int i = 0; i < list_cnt; i++) {

			DownItem _item = Common.downitemList.get(i);

			if (_item.isCheck) {
				_checkCnt++;
			}
		}

		return _checkCnt;
	}

	public void setCheck(boolean _check) {

		check = _check;

	}

	@Override
	public int getCount() {

		// The count comes from the shared list rather than the ArrayAdapter's own storage, so
		// positions in getView index Common.downitemList.
		return Common.downitemList.size();
	}

	/**
	 * The shared list is cleared first; if mDbControl is null it stays empty. The caller must
	 * notify the adapter after the reload.
	 */
	public void getDonwContentList() {
		Common.downitemList.clear();

		if (mDbControl != null) {
			mDbControl.open();
			Common.downitemList.addAll(mDbControl.fetchAllContent(1, Prefs.getString("id")));
			mDbControl.close();
		}
	}

	public void setDownLoadService(DownLoadService mDownService) {
		mDownLoadService = mDownService;
	}

}
