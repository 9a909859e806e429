/*
 * Main-game spin data source that answers each slot request with a Fruit2SpinHandler, so spin
 * replies parse as Fruit2SpinResponse and refresh the shared bonus state.
 */
package com.core.games.fruit2.data;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.fruit2.server.handlers.v2.Fruit2SpinHandler;
import com.core.games.shared.data.BaseDataSourceWith5CardDouble;

public class Fruit2DataSource extends BaseDataSourceWith5CardDouble {

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest pRequest) {
        return new Fruit2SpinHandler(pRequest, mGameHolder);
    }
}
