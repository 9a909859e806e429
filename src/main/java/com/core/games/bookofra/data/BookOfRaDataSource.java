/*
 * Main game data source: each spin's response is parsed by BookOfRaSpinHandler and its free-game
 * card is stored for the bonus data source to copy later.
 */
package com.core.games.bookofra.data;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.bookofra.server.handlers.v2.BookOfRaSpinHandler;
import com.core.games.bookofra.server.response.BookOfRaSpinResponse;
import com.core.games.shared.data.BaseDataSourceWithRedBlackDouble;

import java.text.MessageFormat;

public class BookOfRaDataSource extends BaseDataSourceWithRedBlackDouble {
    private int mFreegameCard;

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest request) {
        return new BookOfRaSpinHandler(request, mGameHolder);
    }

    @Override
    protected void customOnSpin(SpinResponse spinResult) {
        if (spinResult instanceof BookOfRaSpinResponse) {
            mFreegameCard = ((BookOfRaSpinResponse) spinResult).getFreegameCard();
        } else {
            throw new IllegalStateException(MessageFormat.format("Spin response has illegal type [{0}]", spinResult.getClass()));
        }
    }

    public int getFreegameCard() {
        return mFreegameCard;
    }
}
