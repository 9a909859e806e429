/*
 * Builds a quick-login request from a key and a device IMEI. The JSON form carries only the key,
 * while the form parameters always carry the IMEI and add the key only when one is given.
 */
package com.core.engine.server.request;

import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FastAuthRequest extends BaseRequest {
    
    private static final long serialVersionUID = 3456438959960945545L;
    private final String mFkey;
    private final String mIMEI;

    public FastAuthRequest(String uuid, String imei) {
        mFkey = uuid;
        mIMEI = imei;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = new JSONObject();
        // The IMEI is left out of the JSON form and appears only in fillParams.
        o.put("fkey", mFkey);
        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        // The fkey parameter is omitted when StringUtil reports the key empty, so the server then
        // sees the IMEI alone.
        if (!StringUtil.isEmptyString(mFkey)) {
            params.put("fkey", mFkey);
        }
        params.put("imei", mIMEI);
    }
}
