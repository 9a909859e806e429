/*
 * Defines the GET that reads the support settings, using a bare BaseRequest, and parses the body
 * into a SupportSettingsResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.SupportSettingsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportSettingsHandler extends BaseHandlerV2<BaseRequest, SupportSettingsResponse> {
    /**
     * Shared with SupportHandler; the request type (GET here, POST there) selects the operation.
     */
    public static final String METHOD_URL = "/support.json";

    public SupportSettingsHandler(BaseRequest request) {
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
    protected SupportSettingsResponse onOK(JSONObject o) throws JSONException {
        return new SupportSettingsResponse(o);
    }
}
