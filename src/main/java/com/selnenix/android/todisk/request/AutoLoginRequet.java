/*
 * Sends a stored id, password and device id as request parameters and reads the auto-login reply
 * into public fields. makeParam copies the three constructor values into the map it is handed, and
 * getURL names the auto-login script. parse fills result, event_count and msg, which keep their
 * defaults until parse has run on a reply that carries result_code. getList returns null, since
 * the reply is read into fields rather than into a list.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginRequet extends AbstractRequest {

    public String result;
    public int event_count;
    public String msg;
    public String mId;
    public String mPw;
    public String deviceid;


    public AutoLoginRequet(String id, String pw, String deviceid) {
        mId = id;
        mPw = pw;
        this.deviceid = deviceid;
    }



    @Override
    public Map makeParam(Map<String, String> params) {

        params.put("id", mId);
        params.put("pw", mPw);
        params.put("deviceid", deviceid);

        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());


        if (param.has("result_code")) {
            result = param.getString("result_code");

            if(param.isNull("notice_cnt")){
                event_count=0;
            }

            if(param.has("msg")){

                // msg is left unchanged when the key is absent. The one-argument URLDecoder.decode
                // uses the platform default charset.
                msg = URLDecoder.decode(param.getString("msg"));
            }

                    // notice_cnt is read as a string and then converted, so "3" gives 3; a
                    // non-numeric string throws NumberFormatException out of parse.
                    event_count = !param.isNull("notice_cnt")?Integer.valueOf(param.getString("notice_cnt")):0 ;

        }

    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        LogUtils.vv("debug13", "server url :http://m.webhard.example/mobile/asp_app/android/iphone_login_auto.php");
        return "http://m.webhard.example/mobile/asp_app/android/iphone_login_auto.php";

    }


}
