/*
 * Builds the pirate game's spin response. After the base class parses the reply, it counts the
 * grid cells that hold the chest element and stores that count in the pirate data source.
 */
package com.core.games.pirate.server.entity;

import com.core.engine.loader.GameHolder;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.engine.server.response.SpinResponse;
import com.core.engine.utils.LogUtil;
import com.core.games.pirate.data.PirateDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class PirateSpinResponse extends SpinResponse {

    private static final long serialVersionUID = -1535441375711834254L;

    private static final Integer CHEST_ELEMENT_INDEX = 9;

    public PirateSpinResponse(GameHolder gameHolder, JSONObject item) throws JSONException {
        super(gameHolder, item);

        RollsAreaHolder holder = gameHolder.getRollsAreaHolder();
        int elementsPerRoll = holder.getElementsPerRoll();
        int rollsCount = holder.getRollsCount();
        int chestCount = 0;
        // Walks the grid as [roll][position], with sizes taken from the rolls area holder; 5 rolls
        // of 3 elements means 15 cells are checked, and three chests anywhere give a count of 3.
        for (int j = 0; j < rollsCount; j++) {
            for (int i = 0; i < elementsPerRoll; i++) {
                if (getElements()[j][i].equals(CHEST_ELEMENT_INDEX)) {
                    chestCount++;
                }
            }
        }
        LogUtil.d(this, String.valueOf("Chest count - " + chestCount));
        // The stored count is replaced on every response built, including with zero.
        PirateDataSource.setChestCount(chestCount);
    }
}
