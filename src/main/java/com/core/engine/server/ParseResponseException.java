/*
 * Carries a server-side error as a checked exception, keeping the numeric state and the symbolic
 * name next to the message so that callers can branch on either one.
 */
package com.core.engine.server;

import java.text.MessageFormat;

/**
 * An error answer of the game server: its message, the envelope's state and the error's sysname.
 */
public class ParseResponseException extends Exception {
    private final int mServerCode;
    private final String mSysName;

    public ParseResponseException(String detailMessage, int serverCode, String sysName) {
        this(detailMessage, serverCode, sysName, null);
    }

    public ParseResponseException(String detailMessage, int serverCode, String sysName, Throwable throwable) {
        super(detailMessage, throwable);

        mServerCode = serverCode;
        mSysName = sysName;
    }

    public int getServerCode() {
        return mServerCode;
    }

    public String getSysName() {
        return mSysName;
    }

    @Override
    public String toString() {
        // MessageFormat formats the code with the default locale's grouping, so code 1234 prints
        // as 1,234 under an English locale.
        return MessageFormat.format("Server error: name: [{0}], server code: [{1}], msg: [{2}]",
                mSysName, mServerCode, getMessage());
    }
}
