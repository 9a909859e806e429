/*
 * Supplies the spin handler for this game: it keeps the base SpinHandler's request handling and
 * overrides only onOK.
 */
package com.core.games.bookofra.server.handlers.v2;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.handlers.v2.SpinHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.games.bookofra.server.response.BookOfRaSpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOfRaSpinHandler extends SpinHandler {
    public BookOfRaSpinHandler(SlotRequest spinRequest, GameHolder gameHolder) {
        super(spinRequest, gameHolder);
    }

    @Override
    protected BookOfRaSpinResponse onOK(JSONObject data) throws JSONException {
        // The reply data is parsed into this game's response type, built with the holder field
        // mGameHolder from the base handler.
        return new BookOfRaSpinResponse(mGameHolder, data);
    }
}
