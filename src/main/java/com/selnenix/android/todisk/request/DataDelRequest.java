/*
 * Builds a delete call for one board entry and picks one of two server scripts by del_type. A
 * del_type of 2 targets the purchase delete script, and any other value targets the zzim delete
 * script. Only id and board_idx go out as parameters, and parse stores only result_code from the
 * reply.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDelRequest extends AbstractRequest {

    private  String id;
    private  String board_idx;
    public String result_code;
    /**
     * This value is read only by getURL and is not sent as a parameter.
     */
    private int del_type ;



    /**
     * Converts the stored board index string to int on each call, so a non-numeric or null value
     * throws NumberFormatException.
     */
    public int GetBoard_idx(){
            return Integer.parseInt(board_idx);

    }


    public DataDelRequest(String id, String board_idx,int type) {
        this.id = id;
        this.board_idx = board_idx;
        del_type = type;

        LogUtils.vv("DEBUG13", "삭제 인덱스 : " + board_idx);

    }



    @Override
    public Map makeParam(Map<String, String> params) {


        params.put("id", id);
        params.put("board_idx", board_idx);


        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());



            if (param.has("result_code")) {
                result_code = param.getString("result_code");
            }

    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        // Type 2 gives the purchase delete script, while types such as 0 or 1 fall through to the
        // zzim delete script.
        if(del_type==2){
            return "http://m.webhard.example/mobile/asp_app/android/purchase_delete.php";
        }else {
            return "http://m.webhard.example/mobile/asp_app/android/zzim_delete.php";
        }

    }
}
