/*
 * Lists earlier cash-outs with a GET on the same /cashier/cashout.json path that CashierOutHandler
 * posts to, so the request type alone tells the two calls apart. The reply's "data" object becomes
 * a CashierOutHistoryResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.CashierOutHistoryRequest;
import com.core.engine.server.response.v2.CashierOutHistoryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierOutHistoryHandler extends BaseHandlerV2<CashierOutHistoryRequest, CashierOutHistoryResponse> {

    /**
     * Private, unlike the other handlers' URL constants, so it is read only through getUrl.
     */
    private static final String METHOD_URL = "/cashier/cashout.json";

    public CashierOutHistoryHandler(CashierOutHistoryRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected CashierOutHistoryResponse onOK(JSONObject o) throws JSONException {
        return new CashierOutHistoryResponse(o);
    }
}
