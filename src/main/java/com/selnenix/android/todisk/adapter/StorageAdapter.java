/*
 * Lists downloaded items and lets the user either play a file or tick it for deletion, switching
 * between the two by the check flag set through setCheck. getView binds each DownItem to a reused
 * ViewHolder, records in holderMap which holder last drew each file_idx, and shows a play icon on
 * the row whose file_idx is stored in Prefs under its own key. In normal mode a row click moves
 * that Prefs mark to the clicked item, updates the icons through holderMap and opens the file in a
 * video viewer. In check mode it toggles the item's check flag instead. Check flags live on the
 * DownItem objects in the shared list, so setAllChecked, getChecked and the checkboxes all act on
 * the same state.
 */
package com.selnenix.android.todisk.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageAdapter extends ArrayAdapter<DownItem>{
	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * file_idx 마다 그 항목을 마지막으로 그린 홀더. 그릴 때마다 바꿔 적으므로 보이는 항목은 제 줄을
	 * 가리킨다. 화면에서 사라진 항목의 값은 지금 다른 항목을 보여 주는 홀더일 수 있다.
	 */
	private HashMap<String, ViewHolder> holderMap;
	
	/**
	 * The same list object handed to ArrayAdapter; getCount, getItem, the click handler and
	 * checkListener all read and write it directly.
	 */
	private ArrayList<DownItem> list;
	private int resourceId;
	/**
	 * Delete mode: when true, checkboxes are shown and a row click toggles the item instead of
	 * playing it.
	 */
	private boolean check;
	
	public StorageAdapter(Context context, int resourceId, ArrayList<DownItem> list)
	{
		super(context, resourceId, list);
		this.list = list;
		this.resourceId = resourceId;
		this.mContext = context;
		holderMap = new HashMap<String, StorageAdapter.ViewHolder>();
		imageLoader = ImageLoader.getInstance();
		
	}
	
	@Override
	public int getCount()
	{
		return list.size();
	}
	
	/**
	 * Only stores the flag; rows already on screen keep their old look until getView runs for them
	 * again, e.g. after notifyDataSetChanged.
	 */
	public void setCheck(boolean flag)
	{
		
		check = flag;
	}
	
	@Override
	public DownItem getItem(int position)
	{
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int itemPosition, View v, ViewGroup parent) {
			
			ViewHolder holder = null;
	
			
	        // A row is inflated only when no recycled view is given; otherwise the holder kept in
	        // the view's tag is reused, so each field below must be set again for the new item.
	        if (v == null) 
	        {
	        	v = View.inflate(mContext, resourceId, null);
	        	holder = new ViewHolder();
	        	holder.list_row = (RelativeLayout) v.findViewById(R.id.storage_list_row_id);
	        	holder.title = (TextView) v.findViewById(R.id.storage_item_title);
	        	holder.delcheck =  (CheckBox) v.findViewById(R.id.del_check);
	        	holder.item_img = (ImageView) v.findViewById(R.id.storage_item_img);
	        	holder.play_time = (TextView) v.findViewById(R.id.storage_item_play_time);
	        	holder.file_size = (TextView) v.findViewById(R.id.storage_item_file_size);
	        	holder.icon_play = (ImageView) v.findViewById(R.id.play_icon);
	        	
	        	
	        	v.setTag(holder);
	        
	        	
	        } else
	        	holder = (ViewHolder) v.getTag();
	        if(getItem(itemPosition) != null)
	        {
	        	DownItem item = getItem(itemPosition);
	        	
	        	/*
		    	 * 플레이 인덱스 있으면 아이콘 보여주기
		    	 */
		    	
	        	
	        	if(holderMap.get(String.valueOf(item.file_idx)) != holder)
	        	{
	        		// Re-pointing the entry on each draw lets a later click find the holder that
	        		// currently shows this file_idx, e.g. to hide its play icon.
	        		holderMap.put(String.valueOf(item.file_idx), holder);
	        		
	        	}
	        	
	        	// Cleared first because a recycled holder may still show the icon of the item it
	        	// drew before.
	        	holder.icon_play.setVisibility(View.GONE);
	        	// The played item is stored as key = its file_idx, value = the same file_idx, and
	        	// the code treats -1 as no mark; for file_idx 7 the icon shows only when entry "7"
	        	// holds 7.
	        	int play_fileIdx = Prefs.getInt(String.valueOf(item.file_idx));
	        	if(play_fileIdx != -1 && play_fileIdx == item.file_idx){
	        		LogUtils.vv("DEBUG17", "item.file_idx22222 : "+ play_fileIdx );
	        		
	        		
	        		holder.icon_play.setVisibility(View.VISIBLE);
	        	}
	        
	        	holder.title.setText(item.realname);
	        	holder.play_time.setText(item.play_time);
	        	// Clears the old bitmap so a recycled row does not show the previous item's
	        	// picture while ImageLoader loads this one.
	        	holder.item_img.setImageBitmap(null);
	        	imageLoader.displayImage(item.getTitle_img(), holder.item_img);
	        	holder.file_size.setText(item.fileSize2);
	        	// Positions are stored as tags because checkListener and the click handler find
	        	// the item through them; they are set before setChecked so any callback fired
	        	// there resolves to this row's item.
	        	holder.delcheck.setTag(Integer.valueOf(itemPosition));
	        	holder.list_row.setTag(Integer.valueOf(itemPosition));
	        	holder.delcheck.setVisibility(check?View.VISIBLE:View.GONE);
	        	holder.delcheck.setChecked(item.isCheck());
	        	// One listener object serves every row; it writes the new state into the item at
	        	// the tagged position.
	        	holder.delcheck.setOnCheckedChangeListener(checkListener);
	        	holder.delcheck.setChecked(item.isCheck);
	        	
	        	final ViewHolder itemHolder = holder;
		        holder.list_row.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Check mode: flip the flag and mirror it on the checkbox, whose listener
						// then writes the same value into the item again.
						if(check)
						{
							int position = (Integer) v.getTag();
							DownItem item = list.get(itemPosition);
							
							LogUtils.vv("DEBUG32", "position : "+position+",isChecked : "+!item.isCheck()+", idx : "+item.file_idx);
							item.setCheck(item.isCheck()?false:true);
							itemHolder.delcheck.setChecked(item.isCheck());
							list.set(position, item);
						}else{
							DownItem item = list.get(itemPosition);
							//재생한놈 아니면 다지우고 다시셋팅.
							int playIdx = getPlayIdx();
							// When another item holds the mark, its Prefs entry is removed and the
							// icon on the holder last drawn for it is hidden before the clicked
							// item is marked; clicking the marked item again keeps the mark and
							// only replays.
							if (playIdx != item.file_idx) {
								Prefs.remove(String.valueOf(playIdx));	
								if(holderMap.get(String.valueOf(playIdx)) != null ){
									holderMap.get(String.valueOf(playIdx)).icon_play.setVisibility(View.GONE);
								}
								Prefs.put(String.valueOf(item.file_idx), item.file_idx);
								itemHolder.icon_play.setVisibility(View.VISIBLE);
								
							}				
							
							String path = Common.TODISK_FOLDER_PATH+"/"+item.realname;
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
							mContext.startActivity(intent);
						}
						
					}
				});
	         }
	        return v;
	    }
	/**
	 * Scans the list in order and stops at the first item whose Prefs entry is not -1, returning
	 * that stored value; if several items are marked, only the earliest is found.
	 */
	public int getPlayIdx(){		
		int play_fileIdx = -1;
		int cnt = this.list.size();
		for (int i = 0; i < cnt; i++) {
			DownItem item = list.get(i);
			if(Prefs.getInt(String.valueOf(item.file_idx)) != -1 ){
				play_fileIdx = Prefs.getInt(String.valueOf(item.file_idx));
				break;
			}
		}
		return play_fileIdx;
	}
	/*
	 * 뷰홀더
	 */
	public class ViewHolder{
		public ProgressBar progress;
		public TextView title,play_time,file_size;
    	public RelativeLayout list_row;
    	public CheckBox delcheck;
    	public ImageView item_img,icon_play;
	}
	
	/**
	 * Sets every item to the same flag and redraws, which rebinds each visible checkbox to it.
	 */
	public void setAllChecked(boolean check)
	{
		int list_cnt = this.list.size();
		for (int i = 0; i < list_cnt; i++) {
			DownItem item = list.get(i);
			item.setCheck(check);
			list.set(i, item);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Counts items whose isCheck field is true; returns 0 for an empty list.
	 */
	public int getChecked()
	{
		int delcnt = 0;
		int list_cnt = this.list.size();
		for (int i = 0; i < list_cnt; i++) {
			DownItem item = list.get(i);
			if(item.isCheck)
				delcnt +=1;
		}
		
		return delcnt;
	}
	
	/*
	 * 체크박스 체크드 리스너
	 */
	public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Reads the position tagged in getView; the item object is changed in place, and
			// list.set puts the same object back.
			int position = (Integer) buttonView.getTag();
			DownItem item = getItem(position);
			
			item.setCheck(isChecked);
			
			list.set(position, item);
			
		}
	};
	
	
}
