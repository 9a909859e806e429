/*
 * Requests a switch between fun and real play; it adds no parameters and exposes the chosen mode
 * only through isFun.
 */
package com.core.engine.server.request.v2;

import com.core.engine.server.request.BaseRequest;
import com.loopj.android.http.RequestParams;

/**
 * Запрос смены режима игры.
 */
public class SetModeRequest extends BaseRequest {

    private final boolean mIsFun;

    public SetModeRequest(boolean isFun) {
        this.mIsFun = isFun;
    }

    @Override
    public void fillParams(RequestParams params) {
    }

    public boolean isFun() {
        return mIsFun;
    }
}
