/*
 * Slot data source for red/black double games; spins need nothing beyond what the base class
 * already handles.
 */
package com.core.games.shared.data;

import com.core.engine.server.response.SpinResponse;
import com.core.games.interfaces.data.IRedBlackDoubleDataSource;

public class BaseDataSourceWithRedBlackDouble extends AbstractBaseDataSource implements IRedBlackDoubleDataSource {

    @Override
    protected void customOnSpin(final SpinResponse spinResponse) {
        // empty
    }

}
