/*
 * Shared request and reply handling for the second protocol version, where requests go out as form
 * parameters instead of a JSON body. fillParams lets the request fill the parameters and, for Get
 * calls only, adds a "fields" parameter. onSuccess first runs processErrorObject on the whole
 * reply. If that reports no error, only the reply's "data" object goes to onOK, and the result
 * goes to each listener. Errors are sorted from the "error" object: the first of common, system or
 * math found wins; otherwise validation errors are chained, and otherwise an unknown error is
 * reported.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.ParseResponseException;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.ValidationException;
import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHandlerV2<Request extends BaseRequest, Response extends BaseResponse>
                                extends BaseJsonHandler<Request, Response> {

    private static final String FIELD_STATE = "state";
    private static final String FIELD_SYSNAME = "sysname";
    private static final String FIELD_MESSAGE = "message";
    private static final String FIELD_ERROR = "error";
    private static final String ERROR_VALIDATION = "validation";


    public BaseHandlerV2(Request request) {
        super(request);
    }

    @Override
    public JSONObject getRequest() throws JSONException {
        // Requests of this version are sent only through fillParams, so the JSON body path is
        // closed off.
        throw new UnsupportedOperationException("Version 2 does not use JSON!");
    }

    @Override
    public void fillParams(RequestParams params) {
        mRequest.fillParams(params);

        // getType is chosen by each subclass, so Post and Delete handlers never send "fields".
        if( getType().equals(SlotsServerClient.RequestType.Get) ) {
            String fields = mRequest.getFields();
            if( !StringUtil.isEmptyString(fields) ) {
                params.put("fields", fields);
            }
        }

    }

    @Override
    public void onSuccess(JSONObject o) {
        // JSON failures and any other exception from error checking or onOK end in broadcastError
        // instead of leaving the callback.
        try {
            if (!processErrorObject(o, null)) {
                // optJSONObject yields null when "data" is missing or not an object, and that null
                // is what onOK then receives.
                JSONObject data = o.optJSONObject("data");
                Response response = onOK(data);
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
        boolean res = false;
        // "state" is required: without an int there, getInt throws and onSuccess broadcasts the
        // JSONException instead.
        int state = o.getInt(FIELD_STATE);
        JSONObject error = o.optJSONObject(FIELD_ERROR);

        // Example: {state:200, data:{...}} returns false and reaches onOK; {state:500} with no
        // "error" returns true with an unknown error.
        if (error != null) {
            boolean isProcessed = false;
            // Checked in this order and only one is reported: a reply with both "common" and
            // "math" reports just common.
            final String[] simpleTags = {"common", "system", "math"};
            for (String tag : simpleTags) {
                if (error.has(tag)) {
                    processSimpleError(error, tag, state, throwable);
                    isProcessed = true;
                    break;
                }
            }

            if (!isProcessed) {
                if (error.has(ERROR_VALIDATION)) {
                    processValidationError(error, state, throwable);
                } else {
                    broadcastError(new ParseResponseException("Unknown error occurred!", state, "unknown", throwable));
                }
            }
            // Any error object counts as handled, even when its contents could not be read, so
            // onOK is skipped.
            res = true;
        }
        else {
            // No error object, but any state other than 200 is still reported, and only as an error
            if( state != 200 ) {
                broadcastError(new ParseResponseException("Unknown error occurred!", state, "unknown", throwable));
                res = true;
            }
        }

        return res;
    }

    /**
     * Reports one error from error.<tag>, whose sysname and message become the exception's name
     * and text, with state as its code.
     */
    private void processSimpleError(JSONObject o, String tag, int state, Throwable throwable) {
        try {
            JSONObject error = o.getJSONObject(tag);
            String sysName = error.getString(FIELD_SYSNAME);
            String message = error.getString(FIELD_MESSAGE);

            LogUtil.e(this, MessageFormat.format("[{0}] error, name: [{1}], msg: [{2}]", tag, sysName, message));
            broadcastError(new ParseResponseException(message, state, sysName, throwable));
        } catch (JSONException e) {
            // A malformed entry is reported as the JSONException itself, with throwable attached
            // as its cause.
            broadcastError(e.initCause(throwable));
        }
    }

    /**
     * Builds one chain of ValidationException, one per field under "validation" in the order
     * names() returns, each wrapping the previous one, and broadcasts only the last. Example:
     * fields a then b give exception b, whose cause is a, whose cause is throwable.
     */
    private void processValidationError(JSONObject o, int state, Throwable throwable) {
        Throwable th = throwable;
        try {
            JSONObject fields = o.getJSONObject(ERROR_VALIDATION);
            JSONArray names = fields.names();
            for (int index = 0; index < names.length(); ++index) {
                String fieldName = names.getString(index);
                JSONObject field = fields.getJSONObject(fieldName);
                String sysName = field.getString(FIELD_SYSNAME);
                String message = field.getString(FIELD_MESSAGE);
                ValidationException e = new ValidationException(message, state, sysName, fieldName, th);
                LogUtil.e(this, e.toString());
                th = e;
            }
            broadcastError(th);
        } catch (JSONException e) {
            broadcastError(e.initCause(throwable));
        }
    }

}
