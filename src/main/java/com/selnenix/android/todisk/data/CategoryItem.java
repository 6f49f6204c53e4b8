/*
 * Holds one category listing entry: its board index, title, size, image, uploader nickname,
 * category text and counts. The two constructors fill different subsets of the fields and leave
 * the rest at Java defaults (null or 0), so getters for unset fields return those defaults. The
 * public fields and the check flag can also be changed directly after construction.
 */
package com.selnenix.android.todisk.data;

import com.selnenix.android.todisk.common.LogUtils;

// 카테고리 관련 데이터 가져오기.
public class CategoryItem
{
    public int boardIdx;
    public String title;
    public String total_size;
    public String expire_date;
    public String point;
    public String title_img;
    public String zzim_date; //찜 등록한 날짜
    /**
     * Neither constructor sets this, so every item starts unchecked; only setCheck or a direct
     * field write changes it.
     */
    public boolean isCheck;
    public int item_total_cnt;
    public int coment_cnt;
    public int coment_score;
    public String nick_name;
    public String category_str;

    /**
     * Sets expire_date, but leaves point, coment_cnt, coment_score and zzim_date unset, so
     * getPoint returns null and both comment getters return 0 for items built this way.
     */
    public CategoryItem(int boardIdx, String title, String total_size, String title_img, String nick_name, String category_str, int item_total_cnt, String expire_date)
    {
        this.boardIdx = boardIdx;
        this.title = title;
        this.total_size = total_size;
        this.nick_name = nick_name;
        this.category_str = category_str;
        this.item_total_cnt = item_total_cnt;
        this.title_img = title_img;
        this.expire_date = expire_date;
    }

    /**
     * Sets point and the two comment counts, but leaves expire_date and zzim_date null, the
     * reverse of the other constructor.
     */
    public CategoryItem(int boardIdx, String title, String total_size, String point, String title_img, int item_total_cnt, int coment_cnt, int coment_score, String nick_name, String category_str)
    {
        // String concatenation turns a null total_size or point into the text "null", so this log
        // line cannot throw on missing values.
        LogUtils.vv("dw_debug", " ### " + total_size + " / " + point);
        this.boardIdx = boardIdx;
        this.title = title;
        this.total_size = total_size;
        this.point = point;
        this.title_img = title_img;
        this.item_total_cnt = item_total_cnt;
        this.coment_cnt = coment_cnt;
        this.coment_score = coment_score;
        this.category_str = category_str;
        this.nick_name = nick_name;
    }

    public int getBoardIdx() {return boardIdx;}
    public String getTitle() {return title;}
    public String getTotal_size() {return total_size; }
    public String getExpire_date() {return expire_date;}
    public String getTitle_img(){return title_img;}
    public String getPoint() {return point;}
    public String getZzim_date() {return zzim_date;}
    public boolean isCheck() { return isCheck;}
    public void setCheck(boolean check) {isCheck = check;}
    public int getItem_total_cnt() {return item_total_cnt;}
    public int getComent_cnt() { return coment_cnt; }
    public int getComent_score() { return coment_score; }
    public String getNick_name() { return nick_name; }
    public String getCategory_str() { return category_str; }
}
