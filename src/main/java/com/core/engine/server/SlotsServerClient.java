/*
 * Picks a reachable API base domain and sends handler requests to it through one shared
 * asynchronous client. init builds the candidate domain map, starts pinging candidates, and sets
 * the user agent, the protocol header from manifest meta-data, persistent cookies and the timeout.
 * init must run before getAvailableDomain or request, because both read sDomains and the
 * configured client. The ping runs asynchronously, so any request sent before a domain answers
 * goes to the current sProductionDomain. request turns each handler into a GET, POST or DELETE, or
 * into a form POST that wraps the JSON body.
 */
package com.core.engine.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.core.engine.server.handlers.BaseJsonHandler;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotsServerClient {
    /**
     * Given in milliseconds, so 30000 is 30 seconds.
     */
    private static final int CONNECTION_TIMEOUT = 30000;
    private static AsyncHttpClient sClient = new AsyncHttpClient();
    /**
     * Cached manifest scheme; it stays null when the lookup fails, so the lookup is tried again on
     * the next call.
     */
    private static String sProtocol = null;

    public enum RequestType {
        Get, Post, Delete, Json
    };

    /**
     * Starts as the system property or its default, and is replaced by whichever candidate answers
     * the ping with pong true.
     */
    private static String sProductionDomain = System.getProperty("slots.server", "http://api.example");

    /**
     * Maps each candidate domain to true while it is untested or has answered, and to false once
     * its ping has failed.
     */
    private static Map<String, Boolean> sDomains;

    public static void init(Context context) {
        // initDomains must run first, because getAvailableDomain reads sDomains.
        initDomains();
        getAvailableDomain();

        // The {3,number,#} pattern prints the number with no grouping separators.
        final String userAgent = MessageFormat.format("android_client;{0}-{1};{2} ({3,number,#})",
                "com.example.client", "mobi", "3.7.0", 200241);

        LogUtil.i(SlotsServerClient.class, MessageFormat.format("User agent: {0}", userAgent));
        sClient.setUserAgent(userAgent);
        String scheme = getProtocol(context);
        sClient.addHeader("x-protocol", scheme);
        LogUtil.d(SlotsServerClient.class, MessageFormat.format("Added x-protocol header: {0}", scheme));

        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        sClient.setCookieStore(cookieStore);
        sClient.setTimeout(CONNECTION_TIMEOUT);
        List<Cookie> cookies = cookieStore.getCookies();
        LogUtil.d(SlotsServerClient.class, MessageFormat.format("Cookie count: {0}", cookies.size()));
        for (Cookie c : cookies) {
            LogUtil.d(SlotsServerClient.class, MessageFormat.format("Using cookie: {0}", c.getName()));
        }
    }

    public static String getProtocol(Context context) {
        if ( sProtocol == null) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest has none, and the resulting
                // NullPointerException is caught below, leaving sProtocol null.
                sProtocol =  ai.metaData.getString("scheme");
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(SlotsServerClient.class, e);
            } catch (NullPointerException e){
                LogUtil.e(SlotsServerClient.class, e);
            }
        }

        return sProtocol;
    }

    /**
     * Pings one candidate; on pong true it adopts that domain, otherwise it marks the domain false
     * and calls itself from the callback, so candidates are tried one after another.
     */
    public static void getAvailableDomain(){
        final String domain = getDomainForCheck();
        // every known domain has already failed: stop probing
        if (Boolean.FALSE.equals(sDomains.get(domain))) {
            return;
        }

        final String relativeUrl = "/system/ping.json";
        final String url = String.format("%s%s", domain, relativeUrl);
            getClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject obj = new JSONObject(s);
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            // A body of {"data":{"pong":true}} adopts the domain, while pong
                            // false, a missing pong or a missing data object marks it failed.
                            if (data.has("pong") && data.getBoolean("pong")) {
                                sProductionDomain = domain;
                            } else {
                                sDomains.put(domain, false);
                                getAvailableDomain();
                            }
                        } else {
                            sDomains.put(domain, false);
                            getAvailableDomain();
                        }
                    } catch (Exception e) {
                        LogUtil.e(AndroidUtil.class, "Error parse response domain => " + domain, e);
                        sDomains.put(domain, false);
                        getAvailableDomain();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    LogUtil.e(AndroidUtil.class, "Error check available domain: " + domain, throwable);
                    sDomains.put(domain, false);
                    getAvailableDomain();
                }
            });

    }

    /**
     * Holds the production domain plus three fixed ones, and calling it again resets every
     * candidate to true.
     */
    private static void initDomains() {
        sDomains = new HashMap<String, Boolean>();
        sDomains.put(sProductionDomain, true);
        sDomains.put("http://api1.example", true);
        sDomains.put("http://api2.example", true);
        sDomains.put("http://api3.example", true);
    }

    private static String getDomainForCheck() {
        // The map is only searched once production is marked false, and the first true entry comes
        // from HashMap order, not from insertion order.
        if (sDomains.get(sProductionDomain) == false) {
            for (Map.Entry<String, Boolean> domain : sDomains.entrySet()) {
                if (domain.getValue() == true) {
                    return domain.getKey();
                }
            }
        }
        return sProductionDomain;
    }
    private static String getBaseUrl(){
        return sProductionDomain;
    }

    /**
     * Plain concatenation, so the handler URL must carry its own leading slash.
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return getBaseUrl() + relativeUrl;
    }

    public static AsyncHttpClient getClient() {
        return sClient;
    }

    public static void request(BaseJsonHandler<?, ?> handler) throws JSONException {
        String url = getAbsoluteUrl(handler.getUrl());
        RequestType requestType = handler.getType();

        // Json requests send the whole JSON text as a single form field named request, with debug
        // added as a bare query flag.
        if (RequestType.Json.equals(requestType)) {
            if (handler.isDebug()) {
                url += "?debug";
            }
            RequestParams params = new RequestParams("request", handler.getRequest().toString());
            LogUtil.i(SlotsServerClient.class, MessageFormat.format("URL: {0}\nRequest:{1}", url, params));
            sClient.post(url, params, handler);
        } else {
            RequestParams params = new RequestParams();
            handler.fillParams(params);
            // For the other types, debug is sent as a parameter with an empty value.
            if (handler.isDebug()) {
                params.put("debug", "");
            }

            LogUtil.i(SlotsServerClient.class, MessageFormat.format("URL {0}: {1}\nRequest:{2}", requestType, url, params));
            switch (requestType) {
                case Get:
                    sClient.get(url, params, handler);
                    break;

                case Post:
                    sClient.post(url, params, handler);
                    break;

                // The params built above are logged but not sent with a DELETE.
                case Delete:
                    sClient.delete(url, handler);
                    break;
            }
        }
    }

}
