/*
 * Bonus request that reuses the base slot request and adds a "superkey" marker only when the flag
 * is true: 1 in the JSON and "1" in the form params. Otherwise both encodings match the base
 * request.
 */
package com.core.games.garage.server.entity;

import com.core.engine.server.request.SlotRequest;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GarageBonusRequest extends SlotRequest {

    private static final long serialVersionUID = -6249905866617335945L;

    private boolean mSuperKey;

    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public GarageBonusRequest(ISlotsDataSource dataSource, String action, Boolean isSuperKey) {
        super(dataSource, action);
        mSuperKey = isSuperKey;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject o = super.getJSON();
        if (mSuperKey) {
            o.put("superkey", 1);
        }
        return o;
    }

    @Override
    public void fillParams(RequestParams params) {
        super.fillParams(params);
        if (mSuperKey) {
            params.put("superkey", "1");
        }
    }

}
