/*
 * Serializable pair of a social network key and a user id, turned into a JSON object with the keys
 * social and fid.
 */
package com.core.engine.server.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialData implements Serializable {
	private static final long serialVersionUID = -4098643877933372267L;
	/**
	 * Provided keys for the social value; the constructor accepts any string.
	 */
	public static final String SOCIAL_VK = "vk";
    public static final String SOCIAL_OK = "ok";
    public static final String SOCIAL_EMAIL = "email";

    private String mSocial;
    private String mId;

    public SocialData(String social, String userId) {
        mSocial = social;
        mId = userId;
    }

    /**
     * Builds a new object on each call.
     */
    public JSONObject getJSON() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("social", mSocial);
        result.put("fid", mId);

        return result;
    }
}
