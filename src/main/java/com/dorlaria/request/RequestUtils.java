/*
 * Sends JSON requests through the app's shared HTTP queue and turns JSON replies into beans. The
 * event-based rest variants check connectivity first and report results as a RequestCompleteEvent
 * or RequestErrorEvent carrying the caller's event code. The callback variants pass Volley
 * listeners straight through. syncRest and syncRestOrPostError instead block the calling thread on
 * a RequestFuture. Every request built here shares one retry policy made from the three constants.
 * The token helpers fill "{...}" placeholders and build GET query strings, and the convertToBean
 * overloads parse JSON with Gson.
 */
package com.dorlaria.request;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RequestUtils {
	/**
	 * Socket timeout in milliseconds for each attempt of every request built here.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 30000;

	/** Default maximum number of retries */
	public static final int DEFAULT_MAX_RETRIES = 2; // default: 1

	/** Default backoff multiplier */
	public static final float DEFAULT_BACKOFF_MULT = 0f; // default: 1f

	/**
	 * Event-based variant with an explicit HTTP method. Subscribers match replies by the what
	 * field, which is set to eventCode on both the success event and the error event.
	 */
	public static void rest(int method, final String url,
			final JSONObject params, final int eventCode) {
		boolean isNetConnect = NetworkUtils.checkNet(BaseApp.getInstance()
				.getApplicationInstance());
		// When offline, the error event is posted at once with a NoConnectionError and nothing is
		// queued, so subscribers still get an error for this eventCode without a network round
		// trip.
		if (!isNetConnect) {
			RequestErrorEvent event = new RequestErrorEvent();
			event.what = eventCode;
			event.exception = new NoConnectionError();
			EventBus.getDefault().post(event);
			return;
		}

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorEvent event = new RequestErrorEvent();
				event.what = eventCode;
				event.exception = error;
				EventBus.getDefault().post(event);
			}
		};

		Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RequestCompleteEvent evt = new RequestCompleteEvent();
				evt.response = response;
				evt.what = eventCode;
				EventBus.getDefault().post(evt);
			}

		};
		try {
			JsonObjectRequest request = BaseApp.getInstance()
					.getJsonObjectRequest()
					.getJsonObjectRequest(method, url, params, resp, error);
			// With a backoff multiplier of 0 the timeout stays at 30000 ms on every retry, so one
			// call can make 1 + 2 = 3 attempts, about 90 seconds at worst, before the error
			// listener fires.
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
					DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			BaseApp.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Callback variant: the caller's listeners go to Volley unchanged. When the device is offline
	 * it returns without queuing anything, so an offline call produces no callback at all.
	 */
	public static void rest(final String url, final JSONObject params,
			Response.Listener<JSONObject> respCallback,
			Response.ErrorListener errCallback) {
		boolean isNetConnect = NetworkUtils.checkNet(BaseApp.getInstance()
				.getApplicationInstance());
		if (isNetConnect) {
			try {
				JsonObjectRequest request = BaseApp.getInstance()
						.getJsonObjectRequest()
						.getJsonObjectRequest(url, params, respCallback,
								errCallback);
				request.setRetryPolicy(new DefaultRetryPolicy(
						DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
						DEFAULT_BACKOFF_MULT));
				BaseApp.getInstance().getHttpManager().add(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void rest(final String url, final JSONObject params,
			Response.Listener<JSONObject> respCallback,
			Response.ErrorListener errCallback, String tag) {
		boolean isNetConnect = NetworkUtils.checkNet(BaseApp.getInstance()
				.getApplicationInstance());
		if (isNetConnect) {
			try {
				JsonObjectRequest request = BaseApp.getInstance()
						.getJsonObjectRequest()
						.getJsonObjectRequest(url, params, respCallback,
								errCallback);
				// Volley tags let queued requests that carry this tag be found and cancelled as a
				// group.
				request.setTag(tag);
				request.setRetryPolicy(new DefaultRetryPolicy(
						DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
						DEFAULT_BACKOFF_MULT));
				BaseApp.getInstance().getHttpManager().add(request);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Event-based like the first variant, but the HTTP method is left to getJsonObjectRequest.
	 */
	public static void rest(final String url, final JSONObject params,
			final int eventCode) {
		boolean isNetConnect = NetworkUtils.checkNet(BaseApp.getInstance()
				.getApplicationInstance());
		if (!isNetConnect) {
			RequestErrorEvent event = new RequestErrorEvent();
			event.what = eventCode;
			event.exception = new NoConnectionError();
			EventBus.getDefault().post(event);
			return;
		}

		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				RequestErrorEvent event = new RequestErrorEvent();
				event.what = eventCode;
				event.exception = error;
				EventBus.getDefault().post(event);
			}
		};

		Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RequestCompleteEvent evt = new RequestCompleteEvent();
				evt.response = response;
				evt.what = eventCode;
				EventBus.getDefault().post(evt);
			}
		};
		try {
			JsonObjectRequest request = BaseApp.getInstance()
					.getJsonObjectRequest()
					.getJsonObjectRequest(url, params, resp, error);
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
					DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			BaseApp.getInstance().getHttpManager().add(request);
		} catch (Exception e) {
		}
	}

	/**
	 * Parses the whole object into clazz, reading dates as yyyy-MM-dd. A null object gives null.
	 */
	public static Object convertToBean(JSONObject contentJson, Class clazz) {
		if (contentJson == null)
			return null;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(contentJson.toString(), clazz);
	}

	/**
	 * Parses only the value under field. A missing or JSON-null field, or any parse failure,
	 * yields null. An array value is parsed as a whole, so clazz must then be an array or
	 * collection class, otherwise Gson fails and the result is null.
	 */
	public static Object convertToBean(JSONObject contentJson,
			final String field, Class clazz) {
		Object result = null;
		if (contentJson == null || !contentJson.has(field)
				|| contentJson.isNull(field)) {
		} else {
			try {
				if (contentJson.get(field) instanceof JSONArray) {
					JSONArray jarr = contentJson.getJSONArray(field);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
							.create();
					result = gson.fromJson(jarr.toString(), clazz);
				} else {
					JSONObject jobj = contentJson.getJSONObject(field);
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
							.create();
					result = gson.fromJson(jobj.toString(), clazz);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Same lookup as above, but with a reflective Type, so generic targets such as a list of beans
	 * can be used. Array values read dates as yyyy-MM-dd HH:mm:ss, while object values use a plain
	 * Gson with its default date handling.
	 */
	public static Object convertToBean(JSONObject contentJson,
			final String field, Type type) {
		Object result = null;
		if (contentJson == null || !contentJson.has(field)
				|| contentJson.isNull(field)) {
		} else {
			try {
				if (contentJson.get(field) instanceof JSONArray) {
					JSONArray jarr = contentJson.getJSONArray(field);
					Gson gson = new GsonBuilder().setDateFormat(
							"yyyy-MM-dd HH:mm:ss").create();
					result = gson.fromJson(jarr.toString(), type);
				} else {
					JSONObject jobj = contentJson.getJSONObject(field);
					Gson gson = new Gson();
					result = gson.fromJson(jobj.toString(), type);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Always sends POST and does no connectivity check. Failures reach the caller as exceptions.
	 */
	public static JSONObject syncRest(String url, JSONObject params)
			throws InterruptedException, ExecutionException, TimeoutException {
		// The future serves as both listener and error listener, so get() below returns the parsed
		// reply or throws an ExecutionException that wraps the VolleyError.
		RequestFuture<JSONObject> future = RequestFuture.newFuture();
		JsonObjectRequest jsonObjectRequest = BaseApp.getInstance()
				.getJsonObjectRequest()
				.getJsonObjectRequest(Request.Method.POST, url, params, future, future);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
				DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		BaseApp.getInstance().getHttpManager().add(jsonObjectRequest);

		// get() has no time limit of its own, so the calling thread is blocked until the queue
		// delivers a reply or the retries run out.
		return future.get();
	}

	/**
	 * For the request handlers: posts the params as JSON to MP_HOST + service and returns the reply.
	 * Offline, or when the call fails, it posts the RequestErrorEvent for eventId and returns null.
	 */
	public static JSONObject syncRestOrPostError(int eventId, String service,
			HashMap<String, Object> params) {
		if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
			RequestErrorEvent event = new RequestErrorEvent();
			event.what = eventId;
			event.exception = new NoConnectionError();
			EventBus.getDefault().post(event);
			return null;
		}
		try {
			// Passing the map through Gson turns nested beans and dates (as yyyy-MM-dd HH:mm:ss)
			// into a JSONObject the request can send.
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
			return syncRest(UrlConstants.MP_HOST + service, new JSONObject(gson.toJson(params)));
		} catch (Exception e) {
			e.printStackTrace();
			// The error event carries the original params, so subscribers can tell which call
			// failed.
			handleException4Request(eventId, params, e);
			return null;
		}
	}

	/**
	 * Replaces every "{app.currentUserId}" with the logged-in user's id. For example,
	 * "/u/{app.currentUserId}/msgs" with userId 42 becomes "/u/42/msgs". With no current user, or
	 * a null token, the token comes back unchanged.
	 */
	public static String replaceGlobalVar(String urlToken) {
		if (BaseApp.getInstance().getCurrentUser() == null || urlToken == null)
			return urlToken;
		try {
			urlToken = urlToken.replaceAll("\\{app.currentUserId\\}",
					"" + BaseApp.getInstance().getCurrentUser().userId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlToken;
	}

	/**
	 * Fills "{key}" placeholders from params. A null value deletes the placeholder, a simple value
	 * is put in as text, and any other value leaves the placeholder in place. For example,
	 * "/group/{id}/members" with id=7 gives "/group/7/members". A token with no "{" is returned as
	 * is.
	 */
	public static String replaceParamsToken(String token,
			HashMap<String, Object> params) {
		if (params == null || token == null
				|| token.indexOf("{") < 0)
			return token;
		Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			if (val == null) {
				token = token.replaceAll("\\{" + key + "\\}", "");
				continue;
			}
			if (isSimpleData(val)) {
				token = token.replaceAll("\\{" + key + "\\}", "" + val);
			}
		}
		return token;
	}

	/**
	 * Appends simple, non-null params as key=val text, each val URL-encoded. The first one gets
	 * "?" unless the token already contains one, the rest get "&". For example, "/list" with page=1
	 * and size=20 gives "/list?page=1&size=20", in HashMap iteration order.
	 */
	public static String buildGetMethodUrl(String token, HashMap<String, Object> params) {
		if (token == null)
			return token;
		// Global placeholders are replaced first, so the "?" check below sees the final path.
		token = replaceGlobalVar(token);
		boolean hasFixParams = token.indexOf("?") >= 0;
		if (params != null) {
			Iterator<Map.Entry<String, Object>> iter = params.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Object> entry = iter.next();
				String key = entry.getKey();
				Object val = entry.getValue();
				// Nulls and non-simple values such as lists or nested maps are left out of the
				// query.
				if (val == null || !isSimpleData(val)) {
					continue;
				}
				if (!hasFixParams) {
					token += "?" + key + "=" + Uri.encode("" + val);
					hasFixParams = true;
				} else {
					token += "&" + key + "=" + Uri.encode("" + val);
				}
			}
		}
		return token;
	}

	/**
	 * Only these five boxed types count as simple. Boolean, Short and Character values are treated
	 * like complex objects by the token helpers.
	 */
	public static boolean isSimpleData(Object object) {
		return (object instanceof String) || (object instanceof Integer)
				|| (object instanceof Long) || (object instanceof Float)
				|| (object instanceof Double);
	}

	/**
	 * Stores numbers as longs, widening Integer values, and removes the key for null. Values of
	 * any other type are not written.
	 */
	public static void saveValueToPref(String key, Object value) {
		if (value == null) {
			SharedPreferencesUtils.remove(key);
		} else if (value instanceof Integer) {
			SharedPreferencesUtils.setLong(key, (Integer) value);
		} else if (value instanceof Long) {
			SharedPreferencesUtils.setLong(key, (Long) value);
		}
	}

	public static void handleException4Request(int eventId,
			HashMap<String, Object> params, Exception e) {
		RequestErrorEvent error = new RequestErrorEvent();
		error.what = eventId;
		error.parameters = params;
		error.exception = e;
		EventBus.getDefault().post(error);
	}
}
