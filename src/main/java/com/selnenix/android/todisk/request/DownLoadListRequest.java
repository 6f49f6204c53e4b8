/*
 * Fetches the file list of one board entry and turns each array element into a DownItem through
 * its builder. Only board_idx is sent. parse reads result_code and total, then builds items that
 * each carry the board index, the reply's total and the user id stored in Prefs. getList returns
 * the filled list, and a second parse on the same object appends to it.
 */
package com.selnenix.android.todisk.request;

import android.util.Log;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.data.DownItem;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadListRequest extends AbstractRequest {


    public int dataIdx;
    public String result_code;
    public ArrayList<DownItem> list;
    public int total_cnt;


    public DownLoadListRequest(int idx){
        this.dataIdx = idx;

        list = new ArrayList<>();

    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("board_idx", String.valueOf(dataIdx));

        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

       // When result_code is missing or null nothing is parsed, and total_cnt stays 0.
       if (!param.isNull("result_code")) {
               result_code = param.getString("result_code");
               // total is read before the list so that each item can receive it through
               // setTotalCnt.
               total_cnt = param.getInt("total");
           LogUtils.vv("dw_debug", "step1");
               JSONArray jArray = param.getJSONArray("list");
           LogUtils.vv("dw_debug", "step2");
               int size = jArray.length();
               JSONObject job;
               if (jArray != null && size > 0) {

                   for (int i = 0; i < size; i++) {

                       job = jArray.getJSONObject(i);
                       DownItem item=null;
                       try {
                           // hash and size are read once here because each of them feeds two
                           // builder calls.
                           String hash = job.getString("encode_hash");
                           long fileSize = job.getLong("size");

                           // realname is logged twice, once decoded with the default charset and
                           // once raw.
                           LogUtils.vv("DEBUG44", "("+String.valueOf(dataIdx)+") realname : " + URLDecoder.decode(job.getString("realname"))
                                   +",realname :" + job.getString("realname"));
                           // The request file name is the hash, an underscore and the byte size,
                           // so hash "ab12" with size 2048 gives "ab12_2048". Text fields are
                           // decoded as EUC-KR, while file_idx and category are read as ints. A
                           // missing key throws JSONException, which stops the whole parse.
                           item = new DownItem.Builder().setBoard_idx(dataIdx).setFile_idx(job.getInt("file_idx"))
                                   .setRealname(URLDecoder.decode(job.getString("realname"), "euc-kr")).setFileSize(fileSize)
                                   .setFileSize2(URLDecoder.decode(job.getString("size2"), "euc-kr"))
                                   .setCategory(job.getInt("category"))
                                   .setTitle_img(URLDecoder.decode(job.getString("title_img"), "euc-kr"))
                                   .setPlay_time(URLDecoder.decode(job.getString("play_time"), "euc-kr"))
                                   .setEncode_hash(hash).
                                           setRequestFileName(hash + "_" + fileSize).setTotalCnt(total_cnt)
                                   .setUser_id(Prefs.getString("id"))
                                   .build();

                       } catch (UnsupportedEncodingException e) {
                           // Only the charset error is caught here; a JSONException from a missing
                           // key still leaves parse.
                           Log.e("dw_debug", "STEP IN ERROR");
                           e.printStackTrace();
                       }

                       Log.e("dw_debug","INSERT ITEM file_idx ");

                       list.add(item);

                   }
               }
           LogUtils.vv("dw_debug","step4");

       }
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public String getURL() {
        return "http://m.webhard.example/mobile/asp_app/android/file_list.php";
    }
}
