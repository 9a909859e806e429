/*
 * Extends the red-black reply with the list of cards the server reports for the five-card doubling
 * game.
 */
package com.core.games.shared.server.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 5 порядковых<br>
 */
public class FiveCardsDoubleResponse extends RedBlackDoubleResponse {

    private static final long serialVersionUID = 4019169112099561237L;
    private final Integer[] mCards;

    public FiveCardsDoubleResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // Balance and win are parsed by the superclass first, and a missing cards array throws
        // JSONException. The boxed array matches the JSON length: [3,7,12] gives three entries.
        final JSONArray cards = jsonObject.getJSONArray("cards");
        mCards = new Integer[cards.length()];
        for (int i = 0; i < cards.length(); i++) {
            mCards[i] = cards.getInt(i);
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this response.
     */
    public Integer[] getCards() {
        return mCards;
    }
}
