/*
 * A slot request whose action is always "spin"; all fields and both encodings come from
 * SlotRequest.
 */
package com.core.engine.server.request;

import com.core.games.interfaces.data.ISlotsDataSource;

public class SpinRequest extends SlotRequest {
    private static final long serialVersionUID = 8826156536445424532L;

    public SpinRequest(ISlotsDataSource dataSource) {
        super(dataSource, "spin");
    }
}
