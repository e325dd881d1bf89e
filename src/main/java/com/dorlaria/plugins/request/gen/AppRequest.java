package com.dorlaria.plugins.request.gen;

import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用相关
 */
public class AppRequest {

	/**
	 * 删除应用（78）：userId, appHisId
	 * 返回: errCode, errMsg
	 */
	public static void uninstallApp(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.appshop.uninstallApp.biz.ext", param);
	}

	/**
	 * 取消关注公众号（223）：userId, serivceId
	 * 返回: errCode, errMsg
	 */
	public static void unFollowService(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.appshop.unFollowService.biz.ext", param);
	}

	/**
	 * 应用待办数（803）：userId
	 * 返回: errCode, errMsg, todos（appId → todoNum）
	 */
	public static void queryAppTodoNum(int eventId, HashMap<String, Object> param) throws JSONException {
		send(eventId, "com.dorlaria.appshop.queryAppTodoNum.biz.ext", param);
	}

	private static void send(int eventId, String service, HashMap<String, Object> param) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, service, param);
		if (json != null) {
			afterRequest(eventId, json);
		}
	}

	private static void afterRequest(int eventId, JSONObject json) throws JSONException {
		RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
		HashMap<String, Object> data = new HashMap<String, Object>();
		completeEvent.response = data;
		if (json.has("errCode")) {
			// Values are copied raw: a JSON null arrives as JSONObject.NULL, and a numeric code
			// stays a number.
			data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")) {
			data.put("errMsg", json.get("errMsg"));
		}
		JSONArray todos = json.optJSONArray("todos");
		if (todos != null) {
			HashMap<Long, Integer> map = new HashMap<Long, Integer>();
			for (int i = 0; i < todos.length(); i++) {
				map.put(todos.getJSONObject(i).getLong("appId"), todos.getJSONObject(i).optInt("todoNum"));
			}
			data.put("todos", map);
		}
		EventBus.getDefault().post(completeEvent);
	}
}
