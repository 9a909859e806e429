/*
 * Serializable free-game response that adds nothing of its own and passes the JSON straight to
 * BaseResponse.
 */
package com.core.games.fruit2.server.response;

import com.core.engine.server.response.BaseResponse;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Fruit2FreeGameResponse extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 2498005311167821802L;

    public Fruit2FreeGameResponse(JSONObject pJson) throws JSONException {
        super(pJson);
    }
}
