/*
 * IOException raised when a load needs more space than is available; it keeps both amounts as
 * passed, with the needed amount first in the constructor, and sets no message.
 */
package com.core.engine.loader.exceptions;

import java.io.IOException;

public class NotEnoughSpace extends IOException {

    private long availableSpace;
    private long needSpace;

    public NotEnoughSpace(long needSpace, long availableSpace) {
        super();
        this.needSpace = needSpace;
        this.availableSpace = availableSpace;
    }

    public long getNeedSpace() {
        return needSpace;
    }

    public long getAvailableSpace() {
        return availableSpace;
    }
}
