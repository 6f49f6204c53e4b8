/*
 * Sends id, password and a board index to the zzim payment script and keeps the reply's
 * result_code and decoded msg. The index is sent as its decimal string, so 57 becomes "57".
 * mDataIdx stays public after the call, so the index remains readable alongside the result.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisOnPayMentRequest extends AbstractRequest {

    private  String mId;
    private  String mPw;
    public int mDataIdx;
    public String result;
    public String msg;



    public DisOnPayMentRequest(String id,String pw,int idx){
        mId = id;
        mPw = pw;
        mDataIdx = idx;



    }



    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("id",mId);
        params.put("pw",mPw);
        params.put("board_idx",String.valueOf(mDataIdx));




        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());

        if(param.has("result_code")){

            // Nothing is set when result_code is missing, so result stays null.
            result = param.getString("result_code");
            // msg keeps its previous value when the key is absent or JSON null. It is decoded with
            // the platform default charset.
            if(!param.isNull("msg")){
                msg = URLDecoder.decode(param.getString("msg"));
            }

        }


    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {

        return "http://m.webhard.example/mobile/asp_app/android/zzim_payment.php";
    }
}
