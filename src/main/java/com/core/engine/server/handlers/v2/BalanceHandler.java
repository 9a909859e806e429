/*
 * Fetches the user's balance with a GET to /user.json and turns the reply's "data" object into a
 * BalanceResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.BalanceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceHandler extends BaseHandlerV2<BaseRequest, BalanceResponse> {

    public static final String METHOD_URL = "/user.json";

    public BalanceHandler(BaseRequest request) {
        super(request);
        // Because the type is Get, BaseHandlerV2.fillParams sends the request's getFields() value
        // as the "fields" parameter whenever it is not empty.
        mRequest.setRequiredFields(new String[]{"accountMain", "accountFun", "accountActual", "accountCurrency", "status"});
    }

    @Override public String getUrl() { return METHOD_URL; }

    @Override public SlotsServerClient.RequestType getType() { return SlotsServerClient.RequestType.Get; }

    @Override protected BalanceResponse onOK(JSONObject o) throws JSONException {
        return new BalanceResponse(o);
    }
}
