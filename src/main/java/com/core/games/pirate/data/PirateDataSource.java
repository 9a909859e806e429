/*
 * Spin data source for the pirate game that supplies its own spin handler. It also keeps a chest
 * count that every instance shares through a static field.
 */
package com.core.games.pirate.data;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.pirate.server.handlers.v2.PirateSpinHandler;
import com.core.games.shared.data.BaseDataSourceWith5CardDouble;

public class PirateDataSource extends BaseDataSourceWith5CardDouble {

    /**
     * Null means no count is set; resetChestCount puts it back to that state.
     */
    private static Integer sChestCount;

    public static Integer getChestCount() {
        return sChestCount;
    }

    public static void setChestCount(int pChestCount) {
        sChestCount = pChestCount;
    }

    public static void resetChestCount() {
        sChestCount = null;
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest pRequest) {
        return new PirateSpinHandler(pRequest, mGameHolder);
    }
}
