/*
 * Live-room service calls that post a RequestCompleteEvent on the default EventBus once
 * RequestUtils.syncRestOrPostError returns a non-null reply. queryLiveRooms parses the lives array
 * into MpLiveRoomV objects. saveLiveRoom copies only errCode and errMsg. Both hand their map to
 * post.
 */
package com.dorlaria.plugins.request.gen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.plugin.beans.gen.MpLiveRoomV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间相关
 */
public class LiveRequest {

	/**
	 * 查询直播中的直播间（948）
	 * 返回: lives(List<MpLiveRoomV>，没有直播间时为 null)
	 */
	public static void queryLiveRooms(int eventId, HashMap<String, Object> param) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, "com.dorlaria.plugin.huajiao.live.queryLiveRooms.biz.ext", param);
		if (json == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		// A reply without lives adds no key. If lives is present but null, not an array, or empty,
		// the key is added with a null value, so callers must check for both cases.
		if (json.has("lives")) {
			List<MpLiveRoomV> lives = null;
			JSONArray array = json.optJSONArray("lives");
			if (array != null && array.length() > 0) {
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				// createDate must match "yyyy-MM-dd HH:mm:ss", or Gson throws and nothing is
				// posted.
				lives = gson.fromJson(array.toString(), new TypeToken<List<MpLiveRoomV>>() {
				}.getType());
			}
			data.put("lives", lives);
		}
		// No errCode or errMsg is copied from this reply.
		post(eventId, data);
	}

	/**
	 * 保存直播间（949）
	 * 返回: errCode, errMsg
	 */
	public static void saveLiveRoom(int eventId, HashMap<String, Object> param) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, "com.dorlaria.plugin.huajiao.live.saveLiveRoom.biz.ext", param);
		if (json == null) {
			return;
		}
		HashMap<String, Object> data = new HashMap<String, Object>();
		if (json.has("errCode")) {
			// Values are copied raw, so a JSON null arrives as JSONObject.NULL rather than null.
			data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")) {
			data.put("errMsg", json.get("errMsg"));
		}
		post(eventId, data);
	}

	private static void post(int eventId, HashMap<String, Object> data) {
		RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
		completeEvent.response = data;
		EventBus.getDefault().post(completeEvent);
	}
}
