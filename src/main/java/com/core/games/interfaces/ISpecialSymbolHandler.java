/*
 * Declares a handler that processes a winning special-symbol entry for a slot activity and signals
 * completion through its nested listener's onFinished callback.
 */
package com.core.games.interfaces;

import com.core.engine.activities.SlotActivity;
import com.core.games.interfaces.data.ISlotsDataSource;

public interface ISpecialSymbolHandler {

    interface ISpecialSymbolHandlerListener {
        void onFinished();
    }

    void handle(final SlotActivity activity,
                final ISlotsDataSource.WinningData winningData,
                final ISpecialSymbolHandlerListener listener);
}
