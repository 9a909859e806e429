/*
 * A callback that receives either the parsed response of type T or the error that stopped the
 * call.
 */
package com.core.engine.server.listeners;

public interface OnResponseListener<T> {
    void onOk(T response);
    void onError(Throwable e);
}
