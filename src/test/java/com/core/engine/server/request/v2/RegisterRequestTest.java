/*
 * Checks which form fields a RegisterRequest writes into RequestParams: a tr value holding a JSON
 * object is sent one field per key, as tr[key], and text that is not JSON is sent as one empty
 * tr[] field.
 */
package com.core.engine.server.request.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterRequestTest {

    private static String params(String tr) {
        RequestParams params = new RequestParams();
        // Only tr changes between the tests; the other seven arguments stay fixed, so ref is what
        // must come back as the r field.
        new RegisterRequest("a@b.c", "pw", "a@b.c", "imei", "ref", tr, "tid", "RUB").fillParams(params);
        return params.toString();
    }

    @Test
    public void registrationSendsReferrerKeysAsTrFields() {
        String sent = params("{\"campaign\":\"x1\"}");
        assertTrue(sent, sent.contains("tr[campaign]=x1"));
        assertTrue(sent, sent.contains("contact_type=email"));
        assertTrue(sent, sent.contains("r=ref"));
    }

    @Test
    public void anUnreadableTrSendsAnEmptyList() {
        String sent = params("not json");
        assertTrue(sent, sent.contains("tr[]="));
        // Finding no tr[n field shows the text "not json" was not broken into fields.
        assertEquals(-1, sent.indexOf("tr[n"));
    }
}
