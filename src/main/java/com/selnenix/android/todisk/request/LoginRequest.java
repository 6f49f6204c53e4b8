/*
 * Posts id, password and device id to the login script and reads result_code, a notice count, a
 * possibly replaced password and a decoded msg into public fields. These fields are set only
 * inside parse and only when result_code is present, so callers read them after the reply has been
 * handled. mPw starts as the password that was sent and is overwritten when the reply carries a
 * non-null pw.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends AbstractRequest {

    public String result;
    public int event_count;
    public String msg;
    public String mId;
    public String mPw;
    public String deviceid;


    public LoginRequest(String id, String pw ,String deviceid) {
        LogUtils.vv("dw_debug","LoginRequest");
        mId = id;
        mPw = pw;
        this.deviceid = deviceid;
    }



    @Override
    public Map makeParam(Map<String, String> params) {

        params.put("id", mId);
        params.put("pw", mPw);
        params.put("deviceid", deviceid);
        // only the keys are logged so the password stays out of the log
        LogUtils.vv("dw_debug","makeparam "+params.keySet());

        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        // the response may carry the password, so only the result code is logged
        LogUtils.vv("dw_debug", "파람 :  "+param.optString("result_code"));


        if (param.has("result_code")) {
            result = param.getString("result_code");

            if(param.isNull("notice_cnt")){
                event_count=0;
            }

            event_count = !param.isNull("notice_cnt")?Integer.valueOf(param.getString("notice_cnt")):0 ;
            // A pw from the reply replaces the one that was sent, so reading mPw afterwards gives
            // the server's value when the reply had one.
            if (!param.isNull("pw")) {

                mPw = param.getString("pw");
            }
            if(!param.isNull("msg")){
                // Decoding uses the platform default charset, unlike the list requests, which
                // decode as EUC-KR.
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
        LogUtils.vv("dw_debug","GetUrl = http://m.webhard.example/mobile/asp_app/android/iphone_login.php");
        return "http://m.webhard.example/mobile/asp_app/android/iphone_login.php";

    }


}
