/*
 * Calls account services through RequestUtils.syncRestOrPostError and republishes the reply as a
 * RequestCompleteEvent on the default EventBus. Each public method only chooses the service name.
 * request publishes nothing when the helper returns null. afterRequest looks for every known key
 * whatever service was called, so the map holds only the keys the reply actually contained.
 */
package com.dorlaria.plugins.request.gen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号相关：修改密码（161）、应用最新版本（363）、用户详情（165）、修改个人信息（166）
 */
public class AccountRequest {

	/**
	 * 修改密码  参数: userId, newPwd, validateCode
	 * 返回: errCode, errMsg
	 */
	public static void changePassword(int eventId, HashMap<String, Object> param) throws JSONException {
		request(eventId, "com.dorlaria.sysmgr.user.changePassword.biz.ext", param);
	}

	/**
	 * 应用最新版本  参数: osName, userId, pkgName
	 * 返回: errCode, errMsg, his(MpAppHisV)
	 */
	public static void getAppLastHisByPackage(int eventId, HashMap<String, Object> param) throws JSONException {
		request(eventId, "com.dorlaria.appstore.app.getAppLastHisByPackage.biz.ext", param);
	}

	/**
	 * 用户详情  参数: userId
	 * 返回: errCode, errMsg, user(MpUsers), positions(List<MpEmployeePositionV>)
	 */
	public static void getUserDetail(int eventId, HashMap<String, Object> param) throws JSONException {
		request(eventId, "com.dorlaria.sysmgr.user.getUserDetail.biz.ext", param);
	}

	/**
	 * 修改个人信息  参数: user(MpUsers)
	 * 返回: errCode, errMsg, user(MpUsers)
	 */
	public static void updateUserInfo(int eventId, HashMap<String, Object> param) throws JSONException {
		request(eventId, "com.dorlaria.sysmgr.user.updateUserInfo.biz.ext", param);
	}

	private static void request(int eventId, String service, HashMap<String, Object> param) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, service, param);
		if (json != null) {
			afterRequest(eventId, json);
		}
	}

	private static void afterRequest(int eventId, JSONObject json) throws JSONException {
		// Dates inside his, user and positions must use "yyyy-MM-dd HH:mm:ss", or Gson throws
		// JsonSyntaxException out of this method and no event is posted.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
		HashMap<String, Object> data = new HashMap<String, Object>();
		completeEvent.response = data;
		// A key present with a JSON null value is skipped, so callers see it as missing rather
		// than mapped to null; getString turns a numeric errCode into a string.
		if (json.has("errCode") && !json.isNull("errCode")) {
			data.put("errCode", json.getString("errCode"));
		}
		if (json.has("errMsg") && !json.isNull("errMsg")) {
			data.put("errMsg", json.getString("errMsg"));
		}
		if (json.has("his") && !json.isNull("his")) {
			// his must be a JSON object; any other non-null value makes getJSONObject throw
			// JSONException, and nothing is posted.
			data.put("his", gson.fromJson(json.getJSONObject("his").toString(), MpAppHisV.class));
		}
		if (json.has("user") && !json.isNull("user")) {
			data.put("user", gson.fromJson(json.getJSONObject("user").toString(), MpUsers.class));
		}
		if (json.has("positions") && !json.isNull("positions")) {
			// The TypeToken keeps the MpEmployeePositionV element type, which Gson would otherwise
			// lose to erasure.
			List<MpEmployeePositionV> positions = gson.fromJson(json.getJSONArray("positions").toString(),
					new TypeToken<List<MpEmployeePositionV>>() {
					}.getType());
			data.put("positions", positions);
		}
		// Posted from the calling thread; each subscriber's thread mode decides where it is
		// handled.
		EventBus.getDefault().post(completeEvent);
	}
}
