/*
 * Default request factory, returning Volley's own JsonObjectRequest built directly from the given
 * arguments; swapping this subclass changes how every JSON request is constructed.
 */
package com.dorlaria.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Volley 的 JsonObjectRequest
 */
public class VolleyJsonObjectRequest extends AbstractJsonObjectRequest {

    @Override
    public JsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                                  Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {
        // The method code is passed unchanged to Volley, for example Request.Method.POST.
        return new JsonObjectRequest(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public JsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest,
                                                  Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {
        // Volley's four-argument constructor sends GET when jsonRequest is null and POST
        // otherwise.
        return new JsonObjectRequest(url, jsonRequest, listener, errorListener);
    }
}
