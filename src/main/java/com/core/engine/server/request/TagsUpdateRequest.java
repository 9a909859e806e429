/*
 * Carries a registration id, an application id and a list of tags, and sends them in the JSON body
 * only, because fillParams is not overridden. The tags key is added only when the list holds at
 * least one entry. Setters let a caller change any field before getJSON is called.
 */
package com.core.engine.server.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsUpdateRequest extends BaseRequest {
    private static final long serialVersionUID = 8972125821309915457L;
    private String registrationId;
    private String appId;
    private List<String> tags;

    public TagsUpdateRequest(String appId, String registrationId, List<String> tags) {
        this.appId = appId;
        this.registrationId = registrationId;
        // The list reference is stored as given, so changes the caller makes to that list later
        // are seen by getJSON.
        this.tags = tags;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Replaces the tag list that getJSON reads.
     */
    public void setMessage(List<String> tags) {
        this.tags = tags;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public JSONObject getJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray tagsJsonArray = new JSONArray();
        
        jsonObject.put("registrationId", registrationId);
        jsonObject.put("applicationId", appId);

        // A null or empty list leaves the "tags" key out entirely instead of sending an empty
        // array; for example ["a","b"] gives "tags":["a","b"].
        if (tags != null && !tags.isEmpty()) {
            for (int i = 0; i < tags.size(); i++) {
                // The loop keeps list order, so the array lists the tags in the same order as the
                // list.
                tagsJsonArray.put(tags.get(i));
            }
            jsonObject.put("tags", tagsJsonArray);
        }
        return jsonObject;
    }
}
