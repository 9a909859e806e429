/*
 * Builds a card-doubling request labelled "double" that carries the player's chosen card. It sends
 * the card both in the JSON body and in the form parameters. Callers set the card with
 * setSelectedCard before the request is sent.
 */
package com.core.games.shared.server.request;

import com.core.engine.server.request.SlotRequest;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Удвоение на картах<br>
 * Может быть использовано в любой игре.<br>
 */
public class CardsDoubleRequest extends SlotRequest {

    private static final long serialVersionUID = -5311224682640246005L;
    /**
     * Card index sent to the server. It stays 0 if setSelectedCard is never called.
     */
    private int mSelectedCard;

    public CardsDoubleRequest(ISlotsDataSource dataSource) {
        super(dataSource, "double");
    }

    public void setSelectedCard(int selectedCard) {
        mSelectedCard = selectedCard;
    }

    /**
     * Both serialization paths add the card, so JSON and form requests carry the same value. For
     * example, card 3 gives "card":3 in the JSON and card=3 as a form parameter.
     */
    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject obj = super.getJSON();
        obj.put("card", mSelectedCard);
        return obj;
    }

    @Override
    public void fillParams(RequestParams params) {
        super.fillParams(params);
        params.put("card", Integer.toString(mSelectedCard));
    }
}
