/*
 * Sends a five-card doubling request by POST to the spin URL, and reads the reply as a
 * FiveCardsDoubleResponse with balance, win flag and card list.
 */
package com.core.games.shared.server.handlers.v2;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.handlers.v2.BaseHandlerV2;
import com.core.games.shared.server.request.CardsDoubleRequest;
import com.core.games.shared.server.response.FiveCardsDoubleResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 5 порядковых <br>
 * Может быть использовано в любой игре.<br>
 */
public class FiveCardsDoubleHandler extends BaseHandlerV2<CardsDoubleRequest, FiveCardsDoubleResponse> {
    /**
     * Takes the same CardsDoubleRequest type as RedBlackDoubleHandler, so the chosen card goes out
     * in the card field.
     */
    public FiveCardsDoubleHandler(CardsDoubleRequest request) {
        super(request);
    }

    @Override
    public String getUrl() {
        return getSpinUrl();
    }

    @Override
    public SlotsServerClient.RequestType getType() {
        return SlotsServerClient.RequestType.Post;
    }

    /**
     * The response adds a cards array to the red-black fields, so the reply must carry cards as
     * well as balance.
     */
    @Override
    protected FiveCardsDoubleResponse onOK(JSONObject jsonObject) throws JSONException {
        return new FiveCardsDoubleResponse(jsonObject);
    }
}
