/*
 * Extends the shared free-spin response with one extra value, the free-game card, read from the
 * reply JSON after the base fields are parsed.
 */
package com.core.games.bookofra.server.response;

import com.core.engine.loader.GameHolder;
import com.core.games.shared.server.response.FreeSpinSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOfRaSpinResponse extends FreeSpinSpinResponse {

    private static final long serialVersionUID = -5717021598678643190L;
    private final int mFreegameCard;

    public BookOfRaSpinResponse(GameHolder gameHolder, JSONObject data) throws JSONException {
        super(gameHolder, data);
        // optInt returns 0 when the key is absent, so a missing value gives -1. Otherwise the
        // value drops by one, so 3 becomes 2.
        mFreegameCard = data.optInt("wild_bonus", 0) - 1;
    }

    public int getFreegameCard() {
        return mFreegameCard;
    }
}
