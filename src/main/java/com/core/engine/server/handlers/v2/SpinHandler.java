/*
 * Defines the POST that performs a spin from any SlotRequest and turns the reply into a
 * SpinResponse. The game holder given at construction is passed to that response.
 */
package com.core.engine.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SpinHandler extends BaseHandlerV2<SlotRequest, SpinResponse> {
    
    /**
     * Kept only so that onOK can hand it to SpinResponse together with the JSON body.
     */
    protected final GameHolder mGameHolder;
    
    public SpinHandler(SlotRequest spinRequest, GameHolder gameHolder) {
        super(spinRequest);
        mGameHolder = gameHolder;
    }

    @Override
    public String getUrl() {
        // The path comes from the inherited getSpinUrl, which StateHandler also uses, so spin and
        // state calls share one endpoint.
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    @Override
    protected SpinResponse onOK(JSONObject o) throws JSONException {
        return new SpinResponse(mGameHolder, o);
    }
}
