/*
 * Defines the POST that switches the account between two modes. The path is built on each call
 * from the request's isFun flag, and the reply is parsed into a ModeResponse.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.v2.SetModeRequest;
import com.core.engine.server.response.v2.ModeResponse;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SetModeHandler extends BaseHandlerV2<SetModeRequest, ModeResponse> {
    /**
     * MessageFormat fills {0} with one of the two segments below.
     */
    public static final String METHOD_URL = "/user/account/mode/{0}.json";
    private static final String FUN = "fun";
    private static final String MAIN = "main";

    public SetModeHandler(SetModeRequest setModeRequest) {
        super(setModeRequest);
    }

    @Override
    public String getUrl() {
        // The mode is read from the request at the moment getUrl runs: isFun true gives
        // "/user/account/mode/fun.json", false gives "/user/account/mode/main.json".
        return MessageFormat.format(METHOD_URL, mRequest.isFun() ? FUN : MAIN);
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected ModeResponse onOK(JSONObject o) throws JSONException {
        return new ModeResponse(o);
    }
}
