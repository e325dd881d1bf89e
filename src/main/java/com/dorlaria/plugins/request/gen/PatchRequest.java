/*
 * Patch and user-behavior service calls that share one path. send calls
 * RequestUtils.syncRestOrPostError and, for a non-null reply, hands it to afterRequest.
 * afterRequest copies errCode, errMsg, patch and userHis into a response map and posts it as a
 * RequestCompleteEvent on the default EventBus. The same parser serves every service, so each
 * event holds only the keys that reply contained.
 */
package com.dorlaria.plugins.request.gen;

import com.dorlaria.plugin.beans.gen.MpPatchUserHis;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补丁及用户行为相关
 */
public class PatchRequest {

	/**
	 * 上传用户行为记录（450）：actions(List&lt;MpUserBehavior&gt;)
	 * 返回: errCode, errMsg
	 */
	public static void saveUserBehavior(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.plugin.behavior.saveUserBehavior.biz.ext", param);
	}

	/**
	 * 上传补丁安装记录（951）：userId, userHis(MpPatchUserHis)
	 * 返回: errCode, errMsg, userHis(MpPatchUserHis)
	 */
	public static void insertUserHis(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.plugin.patch.insertUserHis.biz.ext", param);
	}

	/**
	 * 查询版本的最新补丁（952）：userId, versionName, versionType
	 * 返回: errCode, errMsg, patch(MpPlatformPatchV，没有补丁时为 null)
	 */
	public static void getLastPatchByVersion(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.plugin.patch.getLastPatchByVersion.biz.ext", param);
	}

	private static void send(int eventId, String service, HashMap<String, Object> param) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, service, param);
		if (json != null) {
			afterRequest(eventId, json);
		}
	}

	private static void afterRequest(int eventId, JSONObject json) throws JSONException {
		// Dates in patch or userHis must use "yyyy-MM-dd HH:mm:ss", or Gson throws and no event is
		// posted.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
		HashMap<String, Object> data = new HashMap<String, Object>();
		completeEvent.response = data;
		// Values are copied raw, so a JSON null arrives as JSONObject.NULL.
		if (json.has("errCode")) {
			data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")) {
			data.put("errMsg", json.get("errMsg"));
		}
		if (json.has("patch")) {
			// 没有补丁时也放入 patch(null)，VTinkerManager 据此清除本地补丁
			JSONObject patch = json.optJSONObject("patch");
			// optJSONObject gives null both for JSON null and for a value that is not an object,
			// so either case stores a null patch instead of failing.
			data.put("patch", patch == null ? null : gson.fromJson(patch.toString(), MpPlatformPatchV.class));
		}
		// Unlike patch, a missing or null userHis adds no key at all.
		JSONObject userHis = json.optJSONObject("userHis");
		if (userHis != null) {
			// Gson sets the private fields directly, including hisId, which has no setter.
			data.put("userHis", gson.fromJson(userHis.toString(), MpPatchUserHis.class));
		}
		EventBus.getDefault().post(completeEvent);
	}
}
