/*
 * Spin data source for this game that plugs in its own spin handler. It keeps a key counter in a
 * static field, so the count is shared by every instance and by the bonus symbol handler, and it
 * lasts until resetKeyCount sets it back to zero.
 */
package com.core.games.garage.data;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.garage.server.handlers.v2.GarageSpinHandler;
import com.core.games.shared.data.BaseDataSourceWith5CardDouble;

public class GarageDataSource extends BaseDataSourceWith5CardDouble {

    private static int sKeyCount = 0;

    public static int getKeyCount() {
        return sKeyCount;
    }

    public static void increaseKeyCount() {
        sKeyCount++;
    }

    public static void resetKeyCount() {
        sKeyCount = 0;
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest request) {
        return new GarageSpinHandler(request, mGameHolder);
    }
}
