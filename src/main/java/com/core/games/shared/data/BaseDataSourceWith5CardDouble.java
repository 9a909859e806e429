/*
 * Slot data source for five-card double games; each spin stores the server's double card, which
 * getInitialDoubleCard then returns to the double round.
 */
package com.core.games.shared.data;

import com.core.engine.server.response.SpinResponse;
import com.core.games.interfaces.data.IFiveCardDoubleDataSource;

public class BaseDataSourceWith5CardDouble extends AbstractBaseDataSource implements IFiveCardDoubleDataSource {

    protected int mInitialDoubleCard;

    @Override
    public int getInitialDoubleCard() {
        return mInitialDoubleCard;
    }

    @Override
    protected void customOnSpin(final SpinResponse spinResponse) {
        mInitialDoubleCard = spinResponse.getDoubleCard();
    }

}
