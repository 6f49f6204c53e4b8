/*
 * Sends an id to the notice new-count script and stores result_code and notice_cnt from the reply,
 * but only when result_code is present.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventNewCountRequest extends AbstractRequest {
    private String id;
    public String result_code;
    public int event_count;

    public EventNewCountRequest(String id) {

        this.id = id;

    }

    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("id", id);


        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {

        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());


        if (param.has("result_code")) {

            result_code = param.getString("result_code");

           // getInt accepts a number or a numeric string. There is no null check here, unlike in
           // the login requests, so a missing or JSON-null notice_cnt throws JSONException.
           event_count =  param.getInt("notice_cnt");
        }

    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {

        return "http://m.webhard.example/mobile/asp_app/android/iphone_notice_new_count.php";
    }
}
