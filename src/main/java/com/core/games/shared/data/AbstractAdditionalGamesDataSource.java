/*
 * Base for bonus-game data sources: it stores the slots data source given to initDataSource and
 * the server-response listener, so subclasses can read results and report responses.
 */
package com.core.games.shared.data;

import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.listeners.OnServerResponseListener;

public abstract class AbstractAdditionalGamesDataSource implements IAdditionGamesDataSource {
    protected ISlotsDataSource mSlotsDataSource;
    protected OnServerResponseListener mOnServerResultCallback;

    @Override
    public void initDataSource(ISlotsDataSource dataSource) {
        mSlotsDataSource = dataSource;
    }

    @Override
    public void setServerResponseListener(OnServerResponseListener callBack) {
        mOnServerResultCallback = callBack;
    }
}
