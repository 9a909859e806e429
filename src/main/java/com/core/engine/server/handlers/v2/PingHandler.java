/*
 * Defines a GET health check on the system ping path and wraps the successful JSON body in a
 * PongResponse. BaseRequest is used as is, so this call adds no fields of its own.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.PongResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PingHandler extends BaseHandlerV2<BaseRequest, PongResponse> {
    private final static String METHOD_URL = "/system/ping.json"; 

    public PingHandler(BaseRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        return METHOD_URL;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Get;
    }

    @Override
    protected PongResponse onOK(JSONObject o) throws JSONException {
        // A fresh PongResponse is built from each OK body, so nothing is cached between pings.
        return new PongResponse(o);
    }
}
