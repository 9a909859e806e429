/*
 * Tests how v2 handlers pass server errors to their response listeners. The heard helper records
 * null for each answer and the error for each failure, so a list's size counts every callback. The
 * first test sends two real requests through SlotsServerClient. It expects the common error
 * envelope as a ParseResponseException, and a validation error as a ValidationException that
 * carries its field name. The second test calls the handler's onSuccess and onFailure directly,
 * with no server, to cover envelopes that lack details and a body that is not JSON.
 */
package com.core.engine.server.handlers.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.AppTest;
import com.core.engine.server.ParseResponseException;
import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.ValidationException;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.v2.AuthRequest;
import com.core.engine.server.request.v2.RestorePasswordRequest;
import com.core.engine.server.response.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class BaseHandlerV2Test extends AppTest {

    /** What the handler's listener hears: null for an answer, the error otherwise. */
    private static <R extends BaseResponse> List<Throwable> heard(BaseHandlerV2<?, R> handler) {
        List<Throwable> heard = new ArrayList<>();
        handler.addResponseListener(new OnResponseListener<R>() {
            public void onOk(R response) {
                heard.add(null);
            }

            public void onError(Throwable e) {
                heard.add(e);
            }
        });
        return heard;
    }

    @Test
    public void theServersErrorEnvelopesReachTheListenerWithTheirCodeAndSysname() throws Exception {
        AuthHandler login = new AuthHandler(new AuthRequest("nobody@example.org", "secret", "imei"));
        List<Throwable> loginHeard = heard(login);
        RestorePasswordHandler restore = new RestorePasswordHandler(new RestorePasswordRequest("nobody@example.org"));
        List<Throwable> restoreHeard = heard(restore);
        // Both requests go out before the wait, so they run together, and the wait ends only when
        // each listener has heard something.
        SlotsServerClient.request(login);
        SlotsServerClient.request(restore);
        waitUntil("both answers", () -> !loginHeard.isEmpty() && !restoreHeard.isEmpty(), 20);

        ParseResponseException common = (ParseResponseException) loginHeard.get(0);
        assertEquals(401, common.getServerCode());
        assertEquals("user__login_invalid_login", common.getSysName());
        assertEquals("Неверный логин", common.getMessage());
        ValidationException validation = (ValidationException) restoreHeard.get(0);
        assertEquals(422, validation.getServerCode());
        assertEquals("validation__user_not_found", validation.getSysName());
        assertEquals("contact", validation.getFieldName());
        // Exactly one callback each: an error must not also be reported as an answer.
        assertEquals(1, loginHeard.size());
        assertEquals(1, restoreHeard.size());
    }

    @Test
    public void anErrorStateWithoutDetailsAndAnUnreadableFailureStillReachTheListener() throws Exception {
        AuthHandler handler = new AuthHandler(new AuthRequest("a", "b", "c"));
        List<Throwable> heard = heard(handler);
        // A state with no error object still comes out as an error, with the state as its code.
        handler.onSuccess(new JSONObject("{\"state\":503}"));
        // An error object without the expected entries gives the sysname unknown.
        handler.onSuccess(new JSONObject("{\"state\":400,\"error\":{\"other\":{}}}"));
        IOException down = new IOException("down");
        // The body is HTML, not JSON, so the listener is expected to hear a JSONException that
        // wraps the network failure as its cause.
        handler.onFailure(down, "<html>Bad gateway</html>");

        assertEquals(heard.toString(), 3, heard.size());
        for (int i = 0; i < 2; i++) {
            ParseResponseException e = (ParseResponseException) heard.get(i);
            assertEquals(i == 0 ? 503 : 400, e.getServerCode());
            assertEquals("unknown", e.getSysName());
        }
        assertTrue(heard.get(2) instanceof JSONException);
        assertEquals(down, heard.get(2).getCause());
    }
}
