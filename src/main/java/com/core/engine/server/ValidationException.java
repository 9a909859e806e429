/*
 * A server parse error that also names the request field it concerns, keeping the message, server
 * code, sysName and optional cause of ParseResponseException.
 */
package com.core.engine.server;

import java.text.MessageFormat;

public class ValidationException extends ParseResponseException {
    private final String mFieldName;

    public ValidationException(String detailMessage, int serverCode, String sysName, String fieldName) {
        // Delegates with a null cause.
        this(detailMessage, serverCode, sysName, fieldName, null);
    }

    public ValidationException(String detailMessage, int serverCode, String sysName, String fieldName, Throwable throwable) {
        super(detailMessage, serverCode, sysName, throwable);

        mFieldName = fieldName;
    }

    public String getFieldName() {
        return mFieldName;
    }

    @Override
    public String toString() {
        // The output lists the field name first, then the sysName, code and message.
        return MessageFormat.format("Validation error for field [{0}]: name: [{1}], server code: [{2}], msg: [{3}]",
                mFieldName, getSysName(), getServerCode(), getMessage());
    }
}
