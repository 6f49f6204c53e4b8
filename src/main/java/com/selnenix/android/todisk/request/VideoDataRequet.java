/*
 * Requests a media address for one board entry. id, password, sn, a start offset, the board index
 * and pwflag all go out as strings, and parse keeps result_code and url. GetUrl returns the url
 * read from the reply and stays null until parse has run on a reply that contains result_code.
 * filesize is set only through SetFileSize and is not sent.
 */
package com.selnenix.android.todisk.request;

import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.network.AbstractRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDataRequet extends AbstractRequest {

    public String strid;
    public String strpw ;
    public  String strsn;
    public long start;
    public int board_idx;
    public int pwflag;
    public String strResult;
    public String strUrl;

    public long filesize;


    /**
     * The int argument is widened to long when stored.
     */
    public void SetFileSize(int size){
        filesize = size ;
    }

    public String GetUrl(){
        return strUrl;
    }


    public VideoDataRequet(String id ,String pw,String sn , long start, int idx,int pwflag) {

        strid= id;
        strpw = pw;
        strsn = sn;
        this.start = start;
        board_idx = idx;
        this.pwflag = pwflag;

    }



    @Override
    public Map makeParam(Map<String, String> params) {

        params.put("id", strid);
        params.put("pw", strpw);
        params.put("sn", strsn);
        // start is a long sent as its decimal string, so 1048576 becomes "1048576".
        params.put("start", String.valueOf(start));
        params.put("board_idx", String.valueOf(board_idx));
        params.put("pwflag", String.valueOf(pwflag));


        return params;
    }

    @Override
    protected void parse(JSONObject param) throws JSONException {



        LogUtils.vv("DEBUG13", "파람 :  "+param.toString());

        if(param.has("result_code")){

            strResult = param.getString("result_code");
            // url must be present whenever result_code is. A reply with result_code but no url
            // throws JSONException after strResult has already been set.
            strUrl = param.getString("url");

        }



    }

    @Override
    public List getList() {
        return null;
    }

    @Override
    public String getURL() {
        return "http://m.webhard.example/mobile/asp_app/android/dn2.php";
    }
}
