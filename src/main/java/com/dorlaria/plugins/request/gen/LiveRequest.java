package com.dorlaria.plugins.request.gen;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.BaseApp;
import com.dorlaria.plugin.beans.gen.MpLiveRoomV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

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
	 * 查询直播中的直播间
	 * 返回: lives(List<MpLiveRoomV>)
	 */
	public static void queryLiveRooms (int eventId, HashMap<String,Object> param)  throws JSONException {
	  //检查网络
	  if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
	    NoConnectionError noConnectionError = new NoConnectionError();
	    RequestErrorEvent errorEvent = new RequestErrorEvent();
	    errorEvent.what = eventId;
	    errorEvent.errMsg = "no network!";
	    errorEvent.exception = noConnectionError;
	    EventBus.getDefault().post(errorEvent);
	    return ;
	  } 
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.huajiao.live.queryLiveRooms.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		queryLiveRooms (eventId, vUrl,json);
	}

	public static void queryLiveRooms (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestqueryLiveRooms(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionqueryLiveRooms(eventId, e);
		}
	}
	 
	private static void handleExceptionqueryLiveRooms(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  private static void afterRequestqueryLiveRooms(int eventId, JSONObject json) throws JSONException {
	  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("lives")){
		    List<MpLiveRoomV> model = null;
		    if (!(json.isNull("lives") || json.get("lives") == null)) {
    			 JSONArray _obj = json.getJSONArray("lives");
    			if (_obj.length() > 0) {
    				model = gson.fromJson(_obj.toString(),  new TypeToken<List<MpLiveRoomV>>() {
    				}.getType());
    			}
		    }
		    data.put("lives",model);
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 保存直播间
	 * 返回: errCode, errMsg
	 */
	public static void saveLiveRoom (int eventId, HashMap<String,Object> param)  throws JSONException {
	  //检查网络
	  if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
	    NoConnectionError noConnectionError = new NoConnectionError();
	    RequestErrorEvent errorEvent = new RequestErrorEvent();
	    errorEvent.what = eventId;
	    errorEvent.errMsg = "no network!";
	    errorEvent.exception = noConnectionError;
	    EventBus.getDefault().post(errorEvent);
	    return ;
	  } 
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.huajiao.live.saveLiveRoom.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		saveLiveRoom (eventId, vUrl,json);
	}

	public static void saveLiveRoom (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestsaveLiveRoom(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionsaveLiveRoom(eventId, e);
		}
	}
	 
	private static void handleExceptionsaveLiveRoom(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  private static void afterRequestsaveLiveRoom(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

}
