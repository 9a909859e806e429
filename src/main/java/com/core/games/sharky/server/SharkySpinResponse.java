/*
 * Spin response that first runs the base free-spin parsing, then reads the freegame_scores JSON
 * array into an int array.
 */
package com.core.games.sharky.server;

import com.core.engine.loader.GameHolder;
import com.core.games.shared.server.response.FreeSpinSpinResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharkySpinResponse extends FreeSpinSpinResponse {

    private static final long serialVersionUID = 6514045248217452746L;

    private static final String FG_SCORES_FIELD = "freegame_scores";

    private int[] fgScores;

    public SharkySpinResponse(GameHolder gameHolder, JSONObject o) throws JSONException {
        super(gameHolder, o);

        // getJSONArray throws JSONException when the field is missing or is not an array, so the
        // constructor fails instead of leaving fgScores null.
        JSONArray jsonArray = o.getJSONArray(FG_SCORES_FIELD);
        if (jsonArray != null) {
            fgScores = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // getInt throws JSONException for an entry that cannot be read as a number.
                fgScores[i] = jsonArray.getInt(i);
            }
        }
    }

    public int[] getFgScores() {
        return fgScores;
    }

}
