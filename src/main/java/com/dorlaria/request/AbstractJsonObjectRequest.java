/*
 * Declares the factory for Volley JSON requests so callers can build requests without depending on
 * one concrete construction; the two overloads differ only in whether the HTTP method is passed in
 * or left to the implementation.
 */
package com.dorlaria.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 创建 JSON 请求，可由子类换成其他实现
 */
public abstract class AbstractJsonObjectRequest {

    public abstract JsonObjectRequest getJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener);

    /**
     * Without a method argument the implementation decides the HTTP method; the Volley one lets
     * the library choose it from whether jsonRequest is null.
     */
    public abstract JsonObjectRequest getJsonObjectRequest(String url, JSONObject jsonRequest,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener);
}
