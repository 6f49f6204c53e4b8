/*
 * Sends the device id and the push token to the push-info script, together with the platform and
 * app version details. parse is empty, so the reply never changes this object. Every parameter
 * value is passed as a string.
 */
package com.selnenix.android.todisk.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.selnenix.android.todisk.base.ToDiskBaseApplication;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends AbstractRequest{


    private String mDeviceId;
    private String mPushTokenId;
    private String mCountryCode;

    public RegisterRequest(Context context, String deviceID, String pushTokenID){
        mDeviceId = deviceID;
        mPushTokenId = pushTokenID;
    }


    @Override
    public Map makeParam(Map<String, String> params) {
        params.put("deviceID", mDeviceId);
        params.put("pushTokenID", mPushTokenId);
        // osType is fixed to "Android".
        params.put("osType", "Android");
        // devType carries the numeric SDK level as a string, so 33 is sent as "33".
        params.put("devType", Build.VERSION.SDK_INT+"");
        // The app code and version name come from static fields of the application class and are
        // turned into strings by concatenation with an empty string.
        params.put("appVersion", ToDiskBaseApplication.APP_CODE+"");
        params.put("appVersionName", ToDiskBaseApplication.APP_VERSION+"");


        return params;
    }

    /**
     * The empty body means the reply has no effect on this object.
     */
    @Override
    protected void parse(JSONObject param) throws JSONException {

    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        Log.d("dw_debug2","http://m.webhard.example/mobile/asp_app/android/push_info_send.php");
        return "http://m.webhard.example/mobile/asp_app/android/push_info_send.php";
    }
}
