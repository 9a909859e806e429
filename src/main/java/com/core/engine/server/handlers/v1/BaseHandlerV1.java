/*
 * Builds signed JSON requests and parses JSON replies for the first protocol version, on top of
 * BaseJsonHandler. getRequest takes the request's JSON, flattens its values into one string with
 * concatenate, and stores what StringUtil.md5 returns for that string plus MAGIC_WORD under
 * "sign". When a reply arrives, onSuccess checks its "status" field through processErrorObject.
 * Only when no error was broadcast does it build the typed response with onOK and pass it to each
 * registered listener. Form parameters are not supported, so fillParams always throws.
 */
package com.core.engine.server.handlers.v1;

import com.core.engine.server.ParseResponseException;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHandlerV1<Request extends BaseRequest, Response extends BaseResponse>
        extends BaseJsonHandler<Request, Response> {

    /**
     * Appended to the flattened request values before StringUtil.md5 is applied, so changing it
     * changes every "sign" value sent.
     */
    private static final String MAGIC_WORD = "SIGN_SECRET_PLACEHOLDER";

    public BaseHandlerV1(Request request) {
        super(request);
    }

    @Override
    public JSONObject getRequest() throws JSONException {
        JSONObject o = mRequest.getJSON();
        // The value is flattened before "sign" is put, so the signed string never contains a sign
        // of its own.
        String value = concatenate(o);
        String sign = StringUtil.md5( value + MAGIC_WORD);
        o.put("sign", sign);
        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        // Requests of this version travel only as the JSON body from getRequest, which getType
        // marks as Json.
        throw new UnsupportedOperationException("Version 1 handler uses JSON!");
    }

    @Override
    public void onSuccess(JSONObject o) {
        LogUtil.i(this, MessageFormat.format("Response: {0}", o));
        super.onSuccess(o);
        // JSON failures from processErrorObject or onOK, and any other exception, are all passed
        // to broadcastError instead of leaving the callback.
        try {
            // processErrorObject returns true once it has broadcast an error; onOK is then skipped
            // and no listener gets onOk.
            if (!processErrorObject(o, null)) {
                Response response = onOK(o);
                if (!responseListenerList.isEmpty()) {
                    for (OnResponseListener<Response> listener : responseListenerList) {
                        listener.onOk(response);
                    }
                }
            }
        } catch (JSONException e) {
            broadcastError(e);
        } catch (Throwable e) {
            broadcastError(e);
        }
    }

    @Override
    protected boolean processErrorObject(JSONObject o, Throwable throwable) throws JSONException {
        boolean result = false;
        String status = null;
        try {
            status = o.getString("status");
        } catch (JSONException e) {
            // field "status" not found
            LogUtil.e(this, MessageFormat.format("Field {0} not found", "status"), e);
        }
        // A missing "status" is only logged and leaves status null, which counts as no error, so
        // such a reply goes on to onOK; "ok" passes too, while any other value such as "fail" is
        // reported.
        if (status != null && !"ok".equals(status)) {

            String error;
            try {
                error = o.getString("error");
            } catch (JSONException e) {
                // Without "error", "system_error" is used instead; if both are missing, the
                // JSONException leaves this method and onSuccess broadcasts it.
                error = o.getString("system_error");
            }

            String message = MessageFormat.format("Error [{0}]: {1}", status, error);
            // An "error_code" that is absent or not numeric makes getInt throw, so the
            // JSONException reaches onSuccess, which broadcasts it.
            broadcastError( new ParseResponseException(message, o.getInt("error_code"), error, throwable) );
            result = true;
        }

        return result;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Json;
    }

    /**
     * Flattens a JSON object into one string of values ordered by key, without the keys. Nested
     * objects are flattened recursively, and an array becomes the flattened forms of its elements
     * joined in index order. Example: {"b":2,"a":{"d":"x","c":1}} gives "1x" for a and "2" for b,
     * so the result is "1x2".
     */
    private static String concatenate(JSONObject o) throws JSONException {
        SortedMap<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
            @Override public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        Iterator<String> itr = o.keys();
        while(itr.hasNext()) {
            String key = itr.next();
            Object object = o.get(key);
            // Exact class checks, so only plain JSONObject and JSONArray values are recursed into;
            // any other value is stored by its toString.
            if (object.getClass().equals(JSONObject.class)) {
                JSONObject jo = (JSONObject) object;
                map.put(key, concatenate(jo));
            } else if (object.getClass().equals(JSONArray.class)) {
                JSONArray array = (JSONArray) object;
                StringBuilder elements = new StringBuilder();
                for (int i = 0; i < array.length(); i++) {
                    // Each element is read with getJSONObject, so an element that is not an object
                    // throws JSONException out of getRequest.
                    JSONObject jo = array.getJSONObject(i);
                    elements.append(concatenate(jo));
                }
                map.put(key, elements.toString());
            } else {
                map.put(key, object.toString());
            }
        }
        StringBuilder sb = new StringBuilder();
        // The TreeMap's keySet iterates in ascending key order, which fixes the concatenation
        // order whatever order o.keys() returns.
        for (String value : map.keySet()) {
            sb.append( map.get(value) );
        }
        return sb.toString();
    }

}
