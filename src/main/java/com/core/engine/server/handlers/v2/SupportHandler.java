/*
 * Defines the POST that sends a SupportRequest to the support endpoint and returns a generic
 * BaseResponse on success.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.SupportRequest;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportHandler extends BaseHandlerV2<SupportRequest, BaseResponse> {
    /**
     * The same path as SupportSettingsHandler; this handler POSTs a message, while that one uses
     * GET to read settings.
     */
    public static final String METHOD_URL = "/support.json";

    public SupportHandler(SupportRequest supportRequest) {
        super(supportRequest);
    }

    @Override
    public String getUrl() {
        return METHOD_URL;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected BaseResponse onOK(JSONObject o) throws JSONException {
        // No support-specific fields are parsed from the body; only what BaseResponse reads is
        // available.
        return new BaseResponse(o);
    }
}
