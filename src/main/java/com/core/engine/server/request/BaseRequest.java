/*
 * Base request that every call extends. It offers two ways of encoding a request, a JSON body and
 * form parameters, plus a list of required field names joined for the server. Both encodings
 * default to empty, and subclasses override whichever one their call uses.
 */
package com.core.engine.server.request;

import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest implements Serializable {
    
    private static final long serialVersionUID = -4591001319966431795L;
    /**
     * Final, so the list object stays the same and its contents are replaced only through
     * setRequiredFields.
     */
    private final List<String> mRequiredFields = new ArrayList<>();
    
    public void setRequiredFields(String[] strings) {
        mRequiredFields.clear();
        mRequiredFields.addAll(Arrays.asList(strings));
    }

    public JSONObject getJSON() throws JSONException {
        // The default body is an empty object, which is what GET handlers on a bare BaseRequest
        // send.
        return new JSONObject();
    }

    /**
     * Joins the names with commas and no spaces, so ["a","b"] gives "a,b", and an empty list gives
     * "".
     */
    public String getFields() {
        StringBuilder builder = new StringBuilder();

        for (Iterator<String> it = mRequiredFields.iterator(); it.hasNext(); ) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            String field = it.next();

            builder.append(field);
        }

        return builder.toString();
    }

    /**
     * This default adds no parameters; subclasses that send form data override it.
     */
    public void fillParams(RequestParams params) {    
    }
}
