/*
 * Spin reply for this game. After the base class parses it, the constructor counts the grid cells
 * holding element 8 and writes that number to the debug log.
 */
package com.core.games.garage.server.entity;

import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.server.response.SpinResponse;
import com.core.engine.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageSpinResponse extends SpinResponse {

    private static final long serialVersionUID = -1535441375711834241L;

    public GarageSpinResponse(GameHolder gameHolder, JSONObject o) throws JSONException {
        super(gameHolder, o);
        RollsAreaHolder rollsAreaHolder = gameHolder.getRollsAreaHolder();
        int elementsPerRoll = rollsAreaHolder.getElementsPerRoll();
        int rollsCount = rollsAreaHolder.getRollsCount();
        int keyCount = 0;
        // The grid is indexed roll first, then position in the roll; 5 rolls of 3 elements means
        // 15 cells checked.
        for (int j = 0; j < rollsCount; j++) {
            for (int i = 0; i < elementsPerRoll; i++) {
                // equals boxes 8 to an Integer, so a cell matches only when it holds an Integer
                // equal to 8.
                if(getElements()[j][i].equals(8)) {
                    keyCount++;
                }
            }
        }
        LogUtil.d(this, "Key count - " + String.valueOf(keyCount));
    }
}
