/*
 * Abstract base for JSON HTTP request handlers. A successful body is logged and then parsed by the
 * library. Any exception during that parsing is rerouted to onFailure, which tries to read the
 * body as a JSON error object through processErrorObject. If that fails or returns false, the
 * error is sent to every registered listener. Subclasses supply the URL, request type, request
 * JSON, form parameters and success mapping.
 */
package com.core.engine.server.handlers;

import com.core.engine.server.SlotsServerClient;
import com.core.engine.server.listeners.OnResponseListener;
import com.core.engine.server.request.BaseRequest;
import com.core.engine.server.response.BaseResponse;
import com.core.engine.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonHandler<Request extends BaseRequest, Response extends BaseResponse> extends JsonHttpResponseHandler
{
	protected static final String SPIN_METHOD_URL_V2 = "/game.json";

	public static final String RESULT_OK = "ok";

	public static final String FIELD_STATUS = "status";
	public static final String FIELD_ERROR_CODE = "error_code";
	public static final String FIELD_HUMAN_ERROR = "error";
	public static final String FIELD_SYSTEM_ERROR = "system_error";

	protected Request mRequest;

	protected List<OnResponseListener<Response>> responseListenerList = new ArrayList<OnResponseListener<Response>>();

	public BaseJsonHandler(Request request)
	{
		super();
		mRequest = request;
	}

	protected String getSpinUrl()
	{
		return SPIN_METHOD_URL_V2;
	}

	@Override
	protected void handleSuccessMessage(int statusCode, String responseBody)
	{
		LogUtil.d(this, MessageFormat.format("Message: {0}", responseBody));

		try
		{
			// An exception thrown while the library parses or dispatches is handled as a failure,
			// with the raw body attached.
			super.handleSuccessMessage(statusCode, responseBody);
		}
		catch (Exception e)
		{
			onFailure(e, responseBody);
		}
	}

	@Override
	public void onFailure(Throwable error, String content)
	{
		super.onFailure(error, content);
		// This uses the subclass's getUrl to label the log entry.
		LogUtil.e(this, MessageFormat.format("Handler [{0}] failed: [{1}]", this.getUrl(), content), error);
		try
		{
			// A null or non-JSON body throws here and falls through to the catch.
			final JSONObject jsob = new JSONObject(content);
			if (!processErrorObject(jsob, error))
			{
				broadcastError(error);
			}
		}
		catch (Exception e)
		{
			// The broadcast error is the parsing exception, with the original error set as its
			// cause.
			broadcastError(e.initCause(error));
		}
	}

	protected void broadcastError(final Throwable error)
	{
		// With no listeners registered, the error is only logged.
		if (!responseListenerList.isEmpty())
		{
			for (OnResponseListener<Response> onResponseListener : responseListenerList)
			{
				onResponseListener.onError(error);
			}
		}
	}

	/**
	 * Returns this so calls can be chained. The same listener can be added twice and is then
	 * notified twice.
	 */
	public BaseJsonHandler<Request, Response> addResponseListener(final OnResponseListener<Response> listener)
	{
		responseListenerList.add(listener);
		return this;
	}

	/**
	 * Return true when the error object was fully handled. False makes onFailure broadcast the
	 * original error.
	 */
	protected abstract boolean processErrorObject(final JSONObject jsob, final Throwable error) throws JSONException;

	protected abstract Response onOK(JSONObject jsob) throws JSONException;

	public abstract String getUrl();

	public abstract SlotsServerClient.RequestType getType();

	public abstract JSONObject getRequest() throws JSONException;

	public abstract void fillParams(RequestParams params);

	/**
	 * Defaults to false, and subclasses may override it.
	 */
	public boolean isDebug()
	{
		return false;
	}
}
