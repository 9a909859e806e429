/*
 * Sends a handler's JSON request as a UTF-8 POST body through one shared asynchronous HTTP client,
 * with the handler itself receiving the response callbacks. init must be called first, because the
 * stored Context is passed to every post. request reads the URL and body from the handler and
 * hands them to postRequest.
 */
package com.core.engine.server;

import android.content.Context;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServerClient {
    private static AsyncHttpClient sClient = new AsyncHttpClient();
    /**
     * Stays null until init runs, and is passed as-is to each post.
     */
    private static Context sContext = null;

    public static void init(Context context) {
        sContext = context;
    }

    public static void request(BaseJsonHandler<?, ?> handler) throws JSONException {
        postRequest(handler.getUrl(), handler.getRequest(), handler);
    }

    private static void postRequest(String url, JSONObject request, AsyncHttpResponseHandler handler) {
        LogUtil.i(PushServerClient.class, MessageFormat.format("URL: {0}\nRequest:{1}", url, request.toString()));

        // The header is set on the shared client, so it also applies to every later request
        // through this client.
        sClient.addHeader("content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(request.toString(), "UTF-8");
            sClient.post(sContext, url, entity, "application/json", handler);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(PushServerClient.class, MessageFormat.format("Error posting request to {0}", url), e);
        }
    }
}
