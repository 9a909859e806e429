/*
 * Free-spin data source that builds a Fruit2FreeSpinHandler per request and returns the parsed
 * reply as a Fruit2FreeSpinResponse.
 */
package com.core.games.fruit2.data;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.server.request.SlotRequest;
import com.core.engine.server.response.SpinResponse;
import com.core.games.fruit2.server.handlers.v2.Fruit2FreeSpinHandler;
import com.core.games.fruit2.server.response.Fruit2FreeSpinResponse;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;

public class Fruit2FreeSpinDataSource extends FreeSpinDataSource {

    @Override
    public Fruit2FreeSpinResponse getResultData() {
        SpinResponse response = getSpinResponse();
        // Narrows the base spin response to this game's free-spin type; any other type is reported
        // by class name through IllegalStateException instead of a cast failure.
        if (response instanceof Fruit2FreeSpinResponse)
            return (Fruit2FreeSpinResponse) response;
        else
            throw new IllegalStateException(MessageFormat.format(
                    "Spin response has illegal type [{0}]", response.getClass()));
    }

    @Override
    protected BaseJsonHandler<SlotRequest, SpinResponse> createHandler(SlotRequest pRequest) {
        return new Fruit2FreeSpinHandler(pRequest, mGameHolder);
    }

}
