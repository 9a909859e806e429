/*
 * An x/y coordinate that also carries a row index. It places a boat and passes the row to its
 * BoatAnimationManager.
 */
package com.core.games.sharky.util;

import com.core.engine.utils.primitives.Coordinate;

public class ShipCoordinate extends Coordinate {

    private final int mRowIdx;

    public ShipCoordinate(int rowIdx, float x, float y) {
        super(x, y);

        mRowIdx = rowIdx;
    }

    public int getRowIdx() {
        return mRowIdx;
    }
}
