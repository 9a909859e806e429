/*
 * Posts a mobile payment to a caller-supplied URL; the reply's "data" object becomes a
 * CashierResponse, the same type the card payment handler returns.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.CashierPayMobileRequest;
import com.core.engine.server.response.v2.CashierResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierPayMobileHandler extends BaseHandlerV2<CashierPayMobileRequest, CashierResponse> {

    /**
     * Returned as given by getUrl; a null here is passed on unchanged to whatever sends the
     * request.
     */
    private final String mMethodUrl;

    public CashierPayMobileHandler(String methodUrl, CashierPayMobileRequest request) {
        super(request);
        mMethodUrl = methodUrl;
    }

    @Override
    public String getUrl() {
        return mMethodUrl;
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected CashierResponse onOK(JSONObject o) throws JSONException {return new CashierResponse(o);}
}
