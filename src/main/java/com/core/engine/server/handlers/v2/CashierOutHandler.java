/*
 * Submits a cash-out with a POST to /cashier/cashout.json; the reply's "data" object is only
 * wrapped in a plain BaseResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.CashierOutRequest;
import com.core.engine.server.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierOutHandler extends BaseHandlerV2<CashierOutRequest, BaseResponse> {

    public static final String METHOD_URL = "/cashier/cashout.json";

    public CashierOutHandler(CashierOutRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    /**
     * With Post, BaseHandlerV2.fillParams adds no "fields" parameter, only what the request fills
     * itself.
     */
    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Post;}

    @Override
    protected BaseResponse onOK(JSONObject o) throws JSONException {
        return new BaseResponse(o);
    }
}
