/*
 * Requests the cashier history with a GET to /cashier/history.json and wraps the reply's "data"
 * object in a CashierHistoryResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.CashierHistoryRequest;
import com.core.engine.server.response.v2.CashierHistoryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierHistoryHandler extends BaseHandlerV2<CashierHistoryRequest, CashierHistoryResponse> {

    public static final String METHOD_URL = "/cashier/history.json";

    public CashierHistoryHandler(CashierHistoryRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    /**
     * Get is what makes BaseHandlerV2.fillParams add the request's non-empty "fields" value.
     */
    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected CashierHistoryResponse onOK(JSONObject o) throws JSONException {
        return new CashierHistoryResponse(o);
    }
}
