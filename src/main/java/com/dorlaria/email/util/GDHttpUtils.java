/*
 * Wraps two backend calls. Each method builds a JSON body, posts it to an endpoint under
 * UrlConstants.MP_HOST through RequestUtils.rest, and turns the reply into a call on the caller's
 * GDRequestListener. An errCode of "S" leads to onSuccess with a map. Any other errCode leads to
 * onFail with the server's errMsg. A Volley transport error leads to onFail with the text that
 * ContactRequestUtil.dealRequestVolleyError builds from the error message. A null listener drops
 * every result, and a reply with no usable errCode reaches neither callback.
 */
package com.dorlaria.email.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDHttpUtils {
	
	///////////////////////////////////////////////////////////////////////////接口列表
	/**
	 * 根据用户code获取移动端票据
	 */
	public static void getMobileTicketByUserCode(String userCode,final GDRequestListener listener) {
		try {
			// The endpoint name is appended straight to MP_HOST, so that host value must already
			// end with a path separator.
			String url = UrlConstants.MP_HOST+ "com.dorlaria.gddc.oauth.getMobileTicketByUserCode.biz.ext";
			JSONObject params = new JSONObject();
			params.put("userCode", userCode);
			RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// A null reply ends the callback with no call to the listener.
					if (response != null) {
						try {
                            Map<String,Object> map = new HashMap<>();

							// The errCode must be present and non-null. String.valueOf turns
							// whatever JSON type it holds into text before the comparison with
							// "S".
							if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
								String errCode = String.valueOf(response.get("errCode"));
								// Only the exact string "S" counts as success. Any other code,
								// such as "E", goes to onFail.
								if ("S".equals(errCode)) {
                                    if(listener != null){
                                        // The ticket reaches the caller under "ticket" when the
                                        // response carries one.
                                        if (response.has("ticket") && !response.isNull("ticket")) {
                                            // The ticket is converted to a String, so a numeric
                                            // ticket reaches the caller as text.
                                            map.put("ticket", String.valueOf(response.get("ticket")));
                                        }
                                        listener.onSuccess(map);
                                    }
								} else {
									 // errMsg starts empty, so onFail always receives a non-null
									 // string even when the reply has no message.
									 String errMsg = "";
				                    if (response.has("errMsg") && response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
				                        errMsg = String.valueOf(response.get("errMsg"));
				                    }
				                    if(listener != null){
				                    	listener.onFail(errMsg);
				                    }
								}
							}

						} catch (JSONException e) {
							// A JSON read error is only printed, and the listener gets no callback
							// for this request.
							e.printStackTrace();
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 if(listener != null){
					    	// Transport failures are turned into display text by
					    	// ContactRequestUtil before they reach the caller.
					    	listener.onFail(ContactRequestUtil.dealRequestVolleyError(error.getMessage()));
					      }
				}
			});
		} catch (JSONException e) {
			// If building the body throws, no request is sent and no callback fires.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 向PC端下发消息
	 */
	public static void sendDownMsgToPc(String fromUserId,String toUserId,String token,final GDRequestListener listener) {
		try {
			String url = UrlConstants.MP_HOST + "com.dorlaria.msg.smartpush.sendDownMsgToPc.biz.ext";
			JSONObject params = new JSONObject();
			params.put("fromUserId", fromUserId);
			params.put("toUserId", toUserId);
			params.put("token", token);
			RequestUtils.rest(url, params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// Here the null check and the errCode checks share one condition, so a
						// null reply or a missing code silently ends the call.
						if (response != null && response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
							String errCode = String.valueOf(response.get("errCode"));
							if ("S".equals(errCode)) {
								if(listener != null){
									// On success the map is always empty, because this call
									// reports only that the message was accepted.
									Map<String,Object> map = new HashMap<>();
									listener.onSuccess(map);
								}
                            } else {
								 String errMsg = "";
			                    if (response.has("errMsg") && response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg") != null) {
			                        // The same errMsg extraction as the ticket call, with an empty
			                        // string when the field is absent.
			                        errMsg = String.valueOf(response.get("errMsg"));
			                    }
			                    if(listener != null){
			                    	listener.onFail(errMsg);
			                    }
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					 if(listener != null){
					    	// Transport errors are handled as in getMobileTicketByUserCode.
					    	listener.onFail(ContactRequestUtil.dealRequestVolleyError(error.getMessage()));
                      }
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	 /**
	  * 请求后台以后的回调
	  */
	 public interface GDRequestListener {
		 /**
		  * 成功
		  */
	     void onSuccess(Map<String,Object> params);
		 /**
		  * 错误信息
		  */
	     void onFail(String errorMsg);
	 };

}
