/*
 * Reads the user's bonuses with a GET to /user/bonus.json and builds a BonusesResponse from the
 * reply's "data" object; a non-empty fields value from the request is sent as "fields".
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.v2.BonusesResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBonusesHandler extends BaseHandlerV2<BaseRequest, BonusesResponse> {

    public static final String METHOD_URL = "/user/bonus.json";

    public GetBonusesHandler(BaseRequest request) {super(request);}

    @Override public String getUrl() {return METHOD_URL;}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected BonusesResponse onOK(JSONObject o) throws JSONException {
        return new BonusesResponse(o);
    }
}
