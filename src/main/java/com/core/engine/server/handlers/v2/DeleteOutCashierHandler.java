/*
 * Removes one cash-out with a Delete request on the cashout path of its id; the reply's "data"
 * object is only wrapped in a BaseResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.BaseResponse;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOutCashierHandler extends BaseHandlerV2<BaseRequest, BaseResponse> {

    private final String mId;

    public DeleteOutCashierHandler(BaseRequest request, String id) {super(request);mId = id;}

    @Override
    public String getUrl() {return MessageFormat.format("/cashier/cashout/{0}.json", mId);}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Delete;}

    @Override
    protected BaseResponse onOK(JSONObject o) throws JSONException {
        return new BaseResponse(o);
    }
}
