/*
 * Lets any caller pop up a short toast through EventBus: showToast packs a type and text into a
 * JSON string and posts it, and the subscriber parses it on the main thread and shows the toast
 * when the type is "toast". The singleton registers itself in its constructor, so posts are
 * handled here only after getInstance has run once.
 */
package com.dorlaria.atlas;

import android.widget.Toast;

import com.tencent.mm.sdk.platformtools.Log;
import com.dorlaria.app.BaseApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginsApi {
	
	private static PluginsApi api;
	
	public static String EXTRA_TYPE = "extra_type";
	public static String EXTRA_CONTENT = "extra_content";
			
	public static final String TAG = "PluginsApi";
	
	public static final String TYPE_TOAST = "toast";
	
	public static synchronized PluginsApi getInstance(){
		if (api == null){
			api = new PluginsApi();
		}
		return api;
	}
	
	private PluginsApi(){
		if (!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Delivery on the main thread lets showToast be called from any thread, since the toast itself
	 * must be shown on the UI thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleEventRequest(String jsonText){
		try{
			JSONObject jsonObject = new JSONObject(jsonText);
			handleJsonControlle(jsonObject);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "收到广播内容:" + jsonText);
	}
	
	/**
	 * A missing type does nothing, a missing content gives an empty toast, and any type other than
	 * "toast" is ignored.
	 */
	public void handleJsonControlle(JSONObject jsonObject) throws JSONException {
		if (jsonObject.has(EXTRA_TYPE)){
			String type = jsonObject.getString(EXTRA_TYPE);
			String content = "";
			if (jsonObject.has(EXTRA_CONTENT)){
				content = jsonObject.getString(EXTRA_CONTENT);
			}
			if (TYPE_TOAST.equals(type)){
				Toast.makeText(BaseApp.getInstance().getApplicationInstance(), content, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public static void showToast(String content){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(EXTRA_TYPE, TYPE_TOAST);
			jsonObject.put(EXTRA_CONTENT, content);
			EventBus.getDefault().post(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
