/*
 * Fetches the cashier settings with a GET to /cashier.json and turns the reply's "data" object
 * into a CashierSettingsResponse; a non-empty fields value from the request goes out as "fields".
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.CashierSettingsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierSettingsHandler extends BaseHandlerV2<BaseRequest, CashierSettingsResponse> {

    public static final String METHOD_URL = "/cashier.json";

    public CashierSettingsHandler(BaseRequest request) {super(request);}

    @Override
    public String getUrl() {return METHOD_URL;}

    @Override
    public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected CashierSettingsResponse onOK(JSONObject o) throws JSONException {
        return new CashierSettingsResponse(o);
    }
}
