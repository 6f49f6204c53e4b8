/*
 * Fetches one page of a listing and turns each entry of the reply's list array into a
 * CategoryItem. menuId steers three steps: whether the stored password is sent, which script
 * getURL returns, and which CategoryItem constructor parse uses. Page, page size and category are
 * sent as strings. parse sets total_cnt from all_total and appends items to the list that getList
 * returns, so the list keeps growing if parse runs again on the same object.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.CategoryItem;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataListRequest extends AbstractRequest {




    private String id;
    private int list_cnt;
    private int category;
    private int menuId;
    private int pageCnt;
    private String pw;
    public int total_cnt;
    /**
     * The list is created empty in the constructor and parse only ever appends to it.
     */
    private ArrayList<CategoryItem> list;



    public DataListRequest(String id , int list_cnt,int category ,int menuId,int pageCnt) {
        this.id = id;
        this.list_cnt=list_cnt;
        this.category = category;
        this.menuId = menuId;
        this.pageCnt = pageCnt;

        // For menuId 3 the password is read from Prefs once, at construction, so a later change in
        // Prefs does not reach this request.
        if(menuId==3){
            pw = Prefs.getString("pw");
        }

        list = new ArrayList<>();

    }

    @Override
    public Map makeParam(Map<String, String> params) {

        params.put("id", id);
        params.put("list_cnt",String.valueOf(list_cnt));
        params.put("category", String.valueOf(category));
        params.put("page", String.valueOf(pageCnt));

        // This condition must match the one in the constructor, since pw is only loaded there for
        // menuId 3.
        if(menuId ==3){
            params.put("pw", pw);

        }


        return null;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        // all_total is read before result_code is checked, so a reply without it throws
        // JSONException; a value of "120" gives 120.
        total_cnt = Integer.valueOf(param.getString("all_total"));
        // This log line also needs result_code to be present as a key, because getString throws
        // when the key is missing.
        LogUtils.vv("dw_debug", "total_cnt "+param.getString("all_total") +" result_code " + param.getString("result_code"));
        // The list is parsed only when result_code holds a non-null value; isNull also counts a
        // missing key as null.
        if (!param.isNull("result_code")) {
            JSONArray jArray = param.getJSONArray("list");
            int size = jArray.length();
            JSONObject jobj;

            // An empty array adds nothing, and the list stays as it was.
            if (jArray != null && size> 0) {


                for (int i = 0; i < size; i++) {

                    jobj = jArray.getJSONObject(i);
                    CategoryItem item =null;

                    try {
                        // menuId 2 entries carry expire_date but no point or comment fields, so
                        // they use the eight-argument constructor. Every other menuId uses the
                        // ten-argument one, which takes point, comment_count and comment_score.
                        // Text fields are URL-decoded as EUC-KR, while total_size and the int
                        // fields are taken as they are.
                        if (menuId ==2 ) {

                            LogUtils.vv("dw_debug", "menuId = 2");

                            item = new CategoryItem(
                                    jobj.getInt("board_idx"),	//보드 인덱스
                                    URLDecoder.decode(jobj.getString("title"),"euc-kr"),
                                    jobj.getString("total_size"),	//총 용량
                                    URLDecoder.decode(jobj.getString("title_img"),"euc-kr"),
                                    URLDecoder.decode(jobj.getString("nickname"),"euc-kr"),
                                    URLDecoder.decode(jobj.getString("category"),"euc-kr"),
                                    jobj.getInt("file_cnt"),
                                    URLDecoder.decode(jobj.getString("expire_date"),"euc-kr")
                            );


                        } else {
                            LogUtils.vv("dw_debug", "menuId ="+menuId);
                            item = new CategoryItem(
                                    jobj.getInt("board_idx"),	//보드 인덱스
                                    URLDecoder.decode(jobj.getString("title"),"euc-kr"),
                                    jobj.getString("total_size"),	//총 용량
                                    jobj.getString("point"),
                                    URLDecoder.decode(jobj.getString("title_img"),"euc-kr"),
                                    jobj.getInt("file_cnt"),
                                    jobj.getInt("comment_count"),
                                    jobj.getInt("comment_score"),
                                    URLDecoder.decode(jobj.getString("nickname"),"euc-kr"),
                                    URLDecoder.decode(jobj.getString("category"),"euc-kr")

                            );


                        }

                    } catch (UnsupportedEncodingException e) {

                        e.printStackTrace();
                    }

                    list.add(item);

                }

            }
        }
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public String getURL() {
        // This follows the same split as parse: menuId 2 maps to the purchase list script, and any
        // other value, including 3, maps to the zzim list script.
        if(menuId ==2){
            return "http://m.webhard.example/mobile/asp_app/android/purchase_list.php";
        }else {
            return "http://m.webhard.example/mobile/asp_app/android/zzim_list.php";
        }
    }


}
