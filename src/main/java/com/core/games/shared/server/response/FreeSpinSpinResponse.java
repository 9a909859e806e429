/*
 * Extends the spin reply with a last value and free-spin winnings, each read with a default when
 * absent.
 */
package com.core.games.shared.server.response;

import com.core.engine.loader.GameHolder;
import com.core.engine.server.response.SpinResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeSpinSpinResponse extends SpinResponse {
    private static final long serialVersionUID = 3263452060438709435L;
    private final int mLast;
    private final double mFreeScores;

    public FreeSpinSpinResponse(GameHolder gameHolder, JSONObject jsonObject) throws JSONException {
        super(gameHolder, jsonObject);
        // A missing last gives -1 and a missing free_scores gives 0. A reply of {"last":2}
        // therefore yields last 2 and free scores 0.
        mLast = jsonObject.optInt("last", -1);
        mFreeScores = jsonObject.optDouble("free_scores", 0);
    }

    public int getLast() {
        return mLast;
    }

    public double getFreeScores() {
        return mFreeScores;
    }
}
