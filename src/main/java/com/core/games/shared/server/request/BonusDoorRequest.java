/*
 * Builds a door-opening request as a SlotRequest labelled "door", adding no fields of its own.
 */
package com.core.games.shared.server.request;

import com.core.engine.server.request.SlotRequest;
import com.core.games.interfaces.data.ISlotsDataSource;

/**
 * Открытие двери<br>
 * Может быть использовано в любой игре.<br>
 */
public class BonusDoorRequest extends SlotRequest {

    private static final long serialVersionUID = 4409059567963173731L;

    public BonusDoorRequest(ISlotsDataSource dataSource) {
        super(dataSource, "door");
    }
}
