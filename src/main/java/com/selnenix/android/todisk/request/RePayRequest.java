/*
 * Posts a user id and a board index to the purchase script and keeps the reply's result_code and
 * decoded msg. The parameters and the parse logic are the same as in DownLoadCheckRequest, and
 * only getURL differs.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RePayRequest extends AbstractRequest{


    public  String result_code ;
    public String id;
    public int dataIdx;
    public String msg;

    public RePayRequest(String id , int dataIdx){

        this.id = id;
        this.dataIdx = dataIdx;

    }


    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("id", id);
        params.put("board_idx", String.valueOf(dataIdx));

        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {
        // The whole reply is logged twice, once under each of two tags.
        LogUtils.vv("dw_debug11", "puarchase_check call ("+param.toString()+")");
        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());

        if (param.has("result_code")) {


            // A JSON-null msg leaves msg unchanged, and when result_code is absent neither field
            // is set.
            if(!param.isNull("msg")){

                msg = URLDecoder.decode(param.getString("msg"));
            }
            result_code = param.getString("result_code");


        }
    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.webhard.example/mobile/asp_app/android/purchase.php";
    }
}
