/*
 * Loads the form settings of one cashier method with a GET and wraps the reply's "data" object in
 * a CashierSettingResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.CashierSettingRequest;
import com.core.engine.server.response.v2.CashierSettingResponse;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierSettingHandler extends BaseHandlerV2<CashierSettingRequest, CashierSettingResponse> {

    /**
     * MessageFormat puts mSysName in place of {0}: a sysName of "card" gives
     * "/cashier/forms/card.json".
     */
    public static final String METHOD_URL = "/cashier/forms/{0}.json";

    private final String mSysName;

    public CashierSettingHandler(CashierSettingRequest request, String sysName) {super(request);mSysName = sysName;}

    @Override public String getUrl() {return MessageFormat.format(METHOD_URL, mSysName);}

    @Override public SlotsServerClient.RequestType getType() {return SlotsServerClient.RequestType.Get;}

    @Override
    protected CashierSettingResponse onOK(JSONObject o) throws JSONException {
        return new CashierSettingResponse(o);
    }
}
