/*
 * Binds CategoryItem rows for a list whose layout depends on menuId. For menuId 2, each row
 * queries DbControl for that board's completed and waiting download counts, and the result sets
 * the button's label, background and enabled state. For menuId 3, each row shows a star image and
 * the number of ratings. When check mode is on, each row shows a checkbox, and selection is stored
 * in each item's check flag. A button click passes the item, its position and a downloading flag
 * (kept in the button's tag) to the registered listener, so setCategoryDataClickListener must be
 * called before any button is pressed.
 */
package com.selnenix.android.todisk.adapter;

import android.content.Context;
import android.util.Log;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.CategoryItem;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.db.DbControl;
import com.selnenix.android.todisk.listener.OnCategoryDataClickBtnListener;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<CategoryItem> {

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    public OnCategoryDataClickBtnListener onCategoryDataClickListener;
    public DbControl mDbControl;
    // 레이팅 별 이미지
    public static final int[] RSTART_IMG_ID = new int[]{
            R.drawable.r_star01, R.drawable.r_star02, R.drawable.r_star03, R.drawable.r_star04, R.drawable.r_star05,
            R.drawable.r_star06, R.drawable.r_star07, R.drawable.r_star08, R.drawable.r_star09, R.drawable.r_star10};

    /**
     * Any value other than 2 or 3, including the default 0, leaves the button label empty and
     * skips both mode-specific branches in getView.
     */
    public int menuId; // menuId 구매한 떨대기 등
    public String nbsp;
    /**
     * Read at bind time to show or hide each checkbox, and at click time to decide whether a row
     * tap toggles selection.
     */
    public boolean check;// 삭제버튼체크
    public boolean isAllCheck;
    public Context mContext;
    public ArrayList<CategoryItem> list;
    public int resourceId;

    public CategoryAdapter(Context context, int resource, ArrayList<CategoryItem> list) {
        super(context, resource, list);
        mContext = context;
        this.list = list;
        this.resourceId = resource;
        // Separator placed between the category text and the nickname or size in item_text1.
        nbsp = context.getResources().getString(R.string.nbsp);
        mDbControl = new DbControl(context);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public CategoryItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //Viewholder 패턴으로 리스트뷰 최적화
    public class ViewHolder {
        public RelativeLayout list_row;
        public TextView title, item_text1, item_text2, file_size;
        public ImageView item_img, r_start;
        public Button btn;
        public CheckBox delcheck;
        public ProgressBar progress;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        View view = convertView;

        if (convertView == null) {

            view = View.inflate(mContext, resourceId, null);

            holder = new ViewHolder();
            holder.list_row = (RelativeLayout) view.findViewById(R.id.list_row_id);
            holder.title = (TextView) view.findViewById(R.id.buyitem_title);
            holder.item_text1 = (TextView) view.findViewById(R.id.buyitem_text1);
            holder.item_text2 = (TextView) view.findViewById(R.id.buyitem_text2);
            holder.item_img = (ImageView) view.findViewById(R.id.buyitem_img);
            holder.btn = (Button) view.findViewById(R.id.buyitem_down);
            holder.delcheck = (CheckBox) view.findViewById(R.id.del_check);
            holder.file_size = (TextView) view.findViewById(R.id.buyitem_file_size);
            holder.r_start = (ImageView) view.findViewById(R.id.r_start);
            holder.item_text1.setSelected(true);
            holder.item_text2.setSelected(true);

            // This label is set only when a row is first inflated; in mode 2 getView sets it again
            // on every bind, so recycled rows still get the right text.
            if (menuId == 2) { // 구매한 및 다운로드
                holder.btn.setText(mContext.getResources().getString(R.string.againdown));
            } else if (menuId == 3) { // 푸시
                holder.btn.setText(mContext.getResources().getString(R.string.download));
            } else {
                holder.btn.setText("");
            }
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();

        if (getItem(position) != null) {


            final CategoryItem item = list.get(position);
            // Recycled views keep the previous row's state, so the button is reset to enabled, the
            // default background and a false tag before the mode branches change them.
            holder.btn.setEnabled(true);
            holder.btn.setBackgroundResource(R.drawable.btn_buy_down01);
            holder.title.setText(item.getTitle());
            holder.file_size.setText(item.getTotal_size());
            // The Boolean tag records whether this item is downloading; the button's click handler
            // reads it back and passes it to the listener.
            holder.btn.setTag(false);


            if (menuId == 2) { // 구매우하 및 다운로드

                int down_complete_total_cnt = 0;
                int standby_cnt = 0;

                if (mDbControl != null) {
                    // The database is opened and closed once for every bound row in mode 2, so
                    // scrolling runs two count queries per row on the calling thread.
                    mDbControl.open();

                    Log.e("dw_debug", "구매목록에 게시물 번호 : " + item.boardIdx + " 파일이름은 : " + item.title);
                    down_complete_total_cnt = mDbControl.downloadCompleteCnt(item.boardIdx, Prefs.getString("id"));

                    standby_cnt = mDbControl.downlodingStandby(item.boardIdx, Prefs.getString("id"));

                    mDbControl.close();

                    holder.btn.setText(mContext.getResources().getString(R.string.againdown));
                    holder.btn.setTag(false);
                    Log.e("DEBUG18", "downComplete :" + down_complete_total_cnt + ", downStandBy : " + standby_cnt + ", item.getItem_total_cnt() :" + item.getItem_total_cnt());

                    // Example with a total of 3: 0 waiting and 3 complete gives the disabled
                    // "complete" state; 2 waiting gives "downloading" with tag true; 0 waiting and
                    // 1 complete matches no branch and keeps the re-download label set just above.
                    if (standby_cnt > 0) { // 1이상인 경우는 아직 다운로드받아야될것이 남아있음
                        holder.btn.setText(mContext.getResources().getString(R.string.downloading));
                        holder.btn.setTag(true);
                    } else if (standby_cnt == 0 && item.getItem_total_cnt() == down_complete_total_cnt) { // 다운로드 대기 0이면서 총 아이템 개수와 다운로드 완료개수가 같아야만 다운완료로 바뀜

                        holder.btn.setText(mContext.getResources().getString(R.string.downcomplete));
                        holder.btn.setBackgroundResource(R.drawable.btn_buy_down02);
                        holder.btn.setEnabled(false);
                        holder.btn.setTag(false);
                    } else if (down_complete_total_cnt + standby_cnt == 0) { // 다운로드 완료도 대기도 없는 경우
                        holder.btn.setText(mContext.getResources().getString(R.string.againdown));

                    }
                }

                holder.r_start.setVisibility(View.GONE);
                holder.item_text1.setText(item.getCategory_str() + nbsp + item.nick_name);
                holder.item_text2.setText("잔여일 : " + item.getExpire_date());
            } else if (menuId == 3) { // 푸시
                holder.item_text2.setVisibility(View.VISIBLE);
                holder.item_text1.setText(item.getCategory_str() + nbsp + item.total_size);
                if (item.coment_cnt > 0) {
                    holder.r_start.setVisibility(View.VISIBLE);
                    LogUtils.vv("DEBUG12", "item.coment_score : " + item.coment_score);
                    // A score of 1 selects r_star01 and a score of 10 selects r_star10.
                    holder.r_start.setBackgroundResource(RSTART_IMG_ID[item.coment_score - 1]);
                    holder.item_text2.setText(item.coment_cnt + "개의 평가");
                } else {
                    holder.r_start.setVisibility(View.GONE);
                    holder.item_text2.setText("평가없음");
                }

            }


            // Positions go into the tags because the shared checkListener and the row click
            // handler look up the item by tag rather than capturing it.
            holder.delcheck.setTag(position);
            holder.list_row.setTag(position);
            holder.delcheck.setVisibility(check ? View.VISIBLE : View.GONE);
            // The tag is updated before setChecked, so if the listener still attached from an
            // earlier binding fires, it writes the value to the current item and not to a stale
            // one.
            holder.delcheck.setChecked(item.isCheck());

            holder.delcheck.setOnCheckedChangeListener(checkListener);

            // Outside check mode a row tap does nothing here. In check mode it flips the item's
            // flag and updates the checkbox, which also triggers checkListener with the same
            // value.
            holder.list_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (check) {
                        int position = (Integer) view.getTag();
                        CategoryItem _item = list.get(position);
                        LogUtils.vv("DEBUG32", "position : " + position + ",isChecked : " + !_item.isCheck() + ", idx : " + _item.boardIdx);
                        _item.setCheck(_item.isCheck() ? false : true);
                        holder.delcheck.setChecked(_item.isCheck());
                        list.set(position, _item);
                    }
                }
            });


            //리스너 소스
            holder.btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtils.vv("DEBUG14", "onClick check :" + holder.btn.getTag() + ",_position : " + position);


                    // The tag is converted to a String and parsed back to a boolean, and the
                    // result is passed to the listener together with the captured item and
                    // position.
                    boolean _isDownloding = Boolean.valueOf(holder.btn.getTag().toString());
                    onCategoryDataClickListener.onCategoryDataClickBtn(item, position, _isDownloding);


                }

            });
            // The old bitmap is cleared so a recycled row does not show the previous item's image
            // while ImageLoader loads the new one.
            holder.item_img.setImageBitmap(null);

            imageLoader.displayImage(item.getTitle_img(), holder.item_img);


        }


        return view;
    }

    public void setCategoryDataClickListener(OnCategoryDataClickBtnListener l) {
        onCategoryDataClickListener = l;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setCheck(boolean _check) {

        check = _check;

    }

    /**
     * A single listener is shared by every row's checkbox; it finds the item through the position
     * stored in the checkbox tag.
     */
    public CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (Integer) buttonView.getTag();

            CategoryItem _item = getItem(position);

            _item.setCheck(isChecked);
        }
    };

    /**
     * Only the item flags change; no notifyDataSetChanged is called, so visible checkboxes show
     * the new state only when the list is next redrawn.
     */
    public void setAllChecked(boolean _isCheck) {
        int list_cnt = list.size();

        for (int i = 0; i < list_cnt; i++) {
            CategoryItem _item = list.get(i);

            _item.setCheck(_isCheck);
        }
    }

    /**
     * Counts the items whose check flag is set by a linear scan of the whole list.
     */
    public int getChecked() {
        int _checkCnt = 0;
        int list_cnt = list.size();

        for (int i = 0; i < list_cnt; i++) {
            CategoryItem _item = list.get(i);

            if (_item.isCheck) {
                _checkCnt++;
            }
        }

        return _checkCnt;
    }


    /**
     * Returns true as soon as any entry in the shared Common.downitemList has a matching
     * board_idx, and false if the scan finds none.
     */
    public boolean isDownLoading(int board_idx) {

        int cnt = Common.downitemList.size();

        for (int i = 0; i < cnt; i++) {

            DownItem item = Common.downitemList.get(i);

            if (item.board_idx == board_idx) {

                return true;
            }
        }

        return false;
    }

}
