/*
 * Wraps a set of mail endpoints on the MP_HOST server as static request helpers that never return
 * results; every outcome reaches callers as an EventBus event. Each operation has a public entry
 * point that checks connectivity, serializes a HashMap of parameters with Gson into a JSONObject,
 * and appends the operation's service name to UrlConstants.MP_HOST. A public overload then sends
 * that body through RequestUtils.syncRest. A non-null reply is copied key by key into a HashMap
 * that is posted as RequestCompleteEvent.response, and any exception becomes a RequestErrorEvent.
 * Both event kinds carry the caller's eventId in what, which is how subscribers match replies to
 * requests, and no state is kept between calls.
 */
package com.dorlaria.plugins.request.gen;

import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.AttachmentExchangeModel;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;
import com.dorlaria.plugin.beans.gen.MpMailBind;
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
 * e-mail相关
 */
public class GDMailRequest {

	/**
	 * e-mail绑定
	 * 返回: errMsg, bind(MpMailBind), errCode
	 */
	public static void bind (int eventId, HashMap<String,Object> param)  throws JSONException {
	  //检查网络
	  if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
	    // When the connectivity check fails, nothing is sent. A RequestErrorEvent carrying errMsg
	    // "no network!" and a new NoConnectionError is posted for this eventId, and the method
	    // returns. Subscribers therefore get the same event type as for a failed request, but only
	    // this path fills errMsg.
	    NoConnectionError noConnectionError = new NoConnectionError();
	    RequestErrorEvent errorEvent = new RequestErrorEvent();
	    errorEvent.what = eventId;
	    errorEvent.errMsg = "no network!";
	    errorEvent.exception = noConnectionError;
	    EventBus.getDefault().post(errorEvent);
	    return ;
	  } 
		// The service name is appended as plain text with no separator added, so whatever MP_HOST
		// ends with is the join point for every URL in this class.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.bind.biz.ext";
		// With this pattern, any java.util.Date values in param serialize as year-month-day
		// followed by 24-hour hour:minute:second text instead of Gson's default date form.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// The map goes through Gson text to become a JSONObject, so a param holding key k mapped
		// to Integer 1 gives the body {"k":1}. A null param makes Gson emit the text null, which
		// this constructor rejects with a JSONException. That exception reaches the caller
		// directly, because this line is outside any try.
		JSONObject json = new JSONObject(gson.toJson(param));
		// The overload below runs the request and posts the resulting event on the calling thread;
		// nothing here hands the work to another thread.
		bind (eventId, vUrl,json);
	}

	/**
	 * Public so that a caller can supply its own URL and body. This path skips the connectivity
	 * check, so any failure reaches subscribers only through the catch below.
	 */
	public static void bind (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			// A null reply posts nothing at all, neither a complete nor an error event, so a
			// subscriber waiting on this eventId gets no callback in that case.
			if(json != null){
				afterRequestbind(eventId, json);
			}

		} catch (Exception e) {
			// This catch also covers afterRequestbind, so a JSONException or a Gson parse error
			// while building the response still ends as a RequestErrorEvent instead of escaping
			// through the throws clause.
			e.printStackTrace();
			handleExceptionbind(eventId, e);
		}
	}
	 
	/**
	 * Unlike the no-network path, this handler leaves errMsg unset, so subscribers must read the
	 * cause from the exception field.
	 */
	private static void handleExceptionbind(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Each top-level key is copied only when the reply contains it, so an absent key stays absent
   * from data rather than appearing mapped to null.
   */
  private static void afterRequestbind(int eventId, JSONObject json) throws JSONException {
	  // A new Gson is built per reply. Its date pattern only matters if MpMailBind has Date fields
	  // that arrive as text.
	  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		// The value is copied as-is, so a JSON null here arrives in data as JSONObject.NULL, not
		// as Java null.
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
		// JSON null and an empty object both leave the model null, but the bind key is still put
		// into data. For example, {"bind":{}} gives data.bind == null, while a reply with no bind
		// key gives no entry. Subscribers must tell these two cases apart with containsKey.
		if (json.has("bind")){
		    MpMailBind model = null;
		    if (!(json.isNull("bind") || json.get("bind") == null)) {
    			// getJSONObject throws a JSONException if bind holds a non-object, such as a
    			// string. The catch in the overload above turns that into an error event.
    			JSONObject bindJson = json.getJSONObject("bind");
    			if (bindJson.length() > 0) {
    				model = gson.fromJson(bindJson.toString(), MpMailBind.class);}
		    }
		    data.put("bind",model);
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * e-mail解绑
	 */
	public static void unbind (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// The unbind service name is joined to MP_HOST exactly as bind's is, so both endpoints
		// share the same host prefix.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.unbind.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		unbind (eventId, vUrl,json);
	}

	/**
	 * Same shape as the bind overload: with a null reply no event is posted, and any exception
	 * becomes a RequestErrorEvent through handleExceptionunbind.
	 */
	public static void unbind (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestunbind(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionunbind(eventId, e);
		}
	}
	 
	private static void handleExceptionunbind(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * This response builder is the only one here that drops keys whose value is JSON null. For
   * example, {"errMsg":null,"errCode":0} yields data holding only errCode.
   */
  private static void afterRequestunbind(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		// The isNull test keeps JSONObject.NULL out of data, so a present errMsg entry is always a
		// real value.
		if (json.has("errMsg") &&  !(json.isNull("errMsg") || json.get("errMsg") == null)) {
		    data.put("errMsg", json.get("errMsg"));
		}
		if (json.has("errCode") && !(json.isNull("errCode") || json.get("errCode") == null)) {
		    data.put("errCode", json.get("errCode"));
		}
    
		// The event is posted even when data ends up empty, for example for an empty reply {}, so
		// subscribers still receive completion for this eventId.
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 获取邮箱联系人列表
	 * 返回: total, errCode, errMsg, list(List<ContactsExchangeModel>)
	 */
	public static void searchMailContacts (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// This endpoint returns a paged or counted contact list, with total and list read back in
		// afterRequestsearchMailContacts.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.searchMailContacts.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		searchMailContacts (eventId, vUrl,json);
	}

	/**
	 * Runs on the calling thread. Parsing the contact list happens inside this try, so a malformed
	 * list surfaces as an error event.
	 */
	public static void searchMailContacts (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestsearchMailContacts(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The stack trace is printed before posting, but subscribers only see the exception
			// object on the event.
			handleExceptionsearchMailContacts(eventId, e);
		}
	}
	 
	private static void handleExceptionsearchMailContacts(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Keys are copied in the order total, errCode, errMsg, list. The order has no effect, because
   * data is a HashMap.
   */
  private static void afterRequestsearchMailContacts(int eventId, JSONObject json) throws JSONException {
	  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		// total keeps whatever JSON type the server sent, such as Integer or String, so
		// subscribers should not cast it blindly.
		if (json.has("total")){
		    data.put("total", json.get("total"));
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
		// An empty array stores null rather than an empty list. For example, {"list":[]} gives
		// data.list == null, and JSON null does the same.
		if (json.has("list")){
		    List<ContactsExchangeModel> model = null;
		    if (!(json.isNull("list") || json.get("list") == null)) {
    			 // getJSONArray throws a JSONException when list is not an array. The catch in the
    			 // caller turns that into a RequestErrorEvent.
    			 JSONArray listJson = json.getJSONArray("list");
    			if (listJson.length() > 0) {
    				// The TypeToken makes Gson build ContactsExchangeModel elements instead of
    				// generic maps; without it, elements would come back as LinkedTreeMap.
    				model = gson.fromJson(listJson.toString(),  new TypeToken<List<ContactsExchangeModel>>() {
    				}.getType());
    			}
		    }
		    data.put("list",model);
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 写邮件
	 * 返回: errCode, bindStatus, errMsg
	 */
	public static void sendTextMail (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// Sends a new text mail. The mail fields come from param and are serialized exactly as for
		// the other endpoints.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.sendTextMail.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		sendTextMail (eventId, vUrl,json);
	}

	/**
	 * Public overload that skips the connectivity check. A null reply posts no event.
	 */
	public static void sendTextMail (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestsendTextMail(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionsendTextMail(eventId, e);
		}
	}
	 
	private static void handleExceptionsendTextMail(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * This endpoint returns status fields only, with no model parsing, so JSON nulls pass through as
   * JSONObject.NULL.
   */
  private static void afterRequestsendTextMail(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		// bindStatus appears in this reply and most later ones but not in bind, unbind or
		// searchMailContacts, so subscribers should check containsKey before reading it.
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 获取邮箱邮件列表
	 * 返回: total, errCode, bindStatus, errMsg, list(List<EmailExchangeModel>)
	 */
	public static void searchEmails (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// The searchEmails service name is appended to MP_HOST like the others. Paging and filter
		// values travel only inside param.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.searchEmails.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		searchEmails (eventId, vUrl,json);
	}

	/**
	 * Email list parsing happens inside this try, so Gson failures on an EmailExchangeModel become
	 * error events.
	 */
	public static void searchEmails (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestsearchEmails(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionsearchEmails(eventId, e);
		}
	}
	 
	private static void handleExceptionsearchEmails(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * A new Gson with the date pattern parses EmailExchangeModel elements, so any Date fields in
   * them must arrive in that text form or Gson throws.
   */
  private static void afterRequestsearchEmails(int eventId, JSONObject json) throws JSONException {
	  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("total")){
		    data.put("total", json.get("total"));
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
		// Same rule as the contact list: a missing key adds nothing, while JSON null or an empty
		// array both store null under list.
		if (json.has("list")){
		    List<EmailExchangeModel> model = null;
		    if (!(json.isNull("list") || json.get("list") == null)) {
    			 JSONArray listJson = json.getJSONArray("list");
    			if (listJson.length() > 0) {
    				// The TypeToken preserves the element type EmailExchangeModel through erasure,
    				// so the list holds typed models.
    				model = gson.fromJson(listJson.toString(),  new TypeToken<List<EmailExchangeModel>>() {
    				}.getType());
    			}
		    }
		    data.put("list",model);
		}
    
		EventBus.getDefault().post(completeEvent);
	}  


  /**
   * 删除邮件
   * 返回: errCode, bindStatus, errMsg
   */
  public static void deleteItem (int eventId, HashMap<String,Object> param)  throws JSONException {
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
    // The service name is deleteItems, plural, while the Java method is deleteItem; the
    // server-side name is the one used in the URL.
    String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.deleteItems.biz.ext";
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    JSONObject json = new JSONObject(gson.toJson(param));
    deleteItem (eventId, vUrl,json);
  }

  /**
   * Public overload for a custom URL or body, with no connectivity check.
   */
  public static void deleteItem (int eventId, String vUrl,JSONObject body) throws JSONException {
    JSONObject json = null;
    try {
      json = RequestUtils.syncRest(vUrl, body);
      if(json != null){
        afterRequestdeleteItem(eventId, json);
      }

    } catch (Exception e) {
      e.printStackTrace();
       // Errors here go through handleExceptionsearchEmails, which posts a RequestErrorEvent
       // tagged with this deleteItem eventId, so subscribers still match it by eventId.
       handleExceptionsearchEmails(eventId, e);
    }
  }


  /**
   * Copies only errCode, bindStatus and errMsg when present, then posts.
   */
  private static void afterRequestdeleteItem(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
    completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
    if (json.has("errCode")){
      data.put("errCode", json.get("errCode"));
    }
    if (json.has("bindStatus")){
      data.put("bindStatus", json.get("bindStatus"));
    }
    if (json.has("errMsg")){
      data.put("errMsg", json.get("errMsg"));
    }

    EventBus.getDefault().post(completeEvent);
  }


	/**
	 * 邮件内容信息
	 * 返回: mail(EmailExchangeModel), attachments(List<AttachmentExchangeModel>), bindStatus, errMsg, errCode
	 */
	public static void getEmailDetail (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// Fetches one mail's full content together with its attachments, both parsed in
		// afterRequestgetEmailDetail.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.getEmailDetail.biz.ext";
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		JSONObject json = new JSONObject(gson.toJson(param));
		getEmailDetail (eventId, vUrl,json);
	}

	/**
	 * Both the mail object and the attachment list are parsed inside this try, so a failure in
	 * either becomes a single error event and no partial result is posted.
	 */
	public static void getEmailDetail (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestgetEmailDetail(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptiongetEmailDetail(eventId, e);
		}
	}
	 
	private static void handleExceptiongetEmailDetail(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Builds two models from one reply. A parse error in attachments discards the mail already
   * parsed, because the complete event is never posted.
   */
  private static void afterRequestgetEmailDetail(int eventId, JSONObject json) throws JSONException {
	  Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		// An empty mail object {} stores null, the same as JSON null, while a missing key leaves
		// no entry.
		if (json.has("mail")){
		    EmailExchangeModel model = null;
		    if (!(json.isNull("mail") || json.get("mail") == null)) {
    			JSONObject mailJson = json.getJSONObject("mail");
    			if (mailJson.length() > 0) {
    				model = gson.fromJson(mailJson.toString(), EmailExchangeModel.class);}
		    }
		    data.put("mail",model);
		}
		// attachments follows the list rule: {"attachments":[]} stores null, so a mail with no
		// attachments shows null, not an empty list.
		if (json.has("attachments")){
		    List<AttachmentExchangeModel> model = null;
		    if (!(json.isNull("attachments") || json.get("attachments") == null)) {
    			 JSONArray attachmentsJson = json.getJSONArray("attachments");
    			if (attachmentsJson.length() > 0) {
    				// The TypeToken yields List<AttachmentExchangeModel>, so subscribers can cast
    				// data.attachments to that type when it is non-null.
    				model = gson.fromJson(attachmentsJson.toString(),  new TypeToken<List<AttachmentExchangeModel>>() {
    				}.getType());
    			}
		    }
		    data.put("attachments",model);
		}
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  


  /**
   * 邮件标记已读
   * 返回: errCode, errMsg, bindStatus
   */
  public static void markAsRead (int eventId, HashMap<String,Object> param)  throws JSONException {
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
    // Marks mail as read. The server reads which items from param.
    String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.markAsRead.biz.ext";
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    JSONObject json = new JSONObject(gson.toJson(param));
    markAsRead (eventId, vUrl,json);
  }

  /**
   * Public overload with no connectivity check; a null reply posts nothing.
   */
  public static void markAsRead (int eventId, String vUrl,JSONObject body) throws JSONException {
    JSONObject json = null;
    try {
      json = RequestUtils.syncRest(vUrl, body);
      if(json != null){
        afterRequestmarkAsRead(eventId, json);
      }

    } catch (Exception e) {
      e.printStackTrace();
      handleExceptionmarkAsRead(eventId, e);
    }
  }


  /**
   * Posts an error event without errMsg, tagged with the markAsRead eventId.
   */
  private static void handleExceptionmarkAsRead(int eventId, Exception exception) {
    RequestErrorEvent errorEvent = new RequestErrorEvent();
    errorEvent.exception = exception;
    errorEvent.what = eventId;
    EventBus.getDefault().post(errorEvent);
  }


  /**
   * Copies errCode, errMsg and bindStatus when present; JSON nulls pass through as
   * JSONObject.NULL.
   */
  private static void afterRequestmarkAsRead(int eventId, JSONObject json) throws JSONException {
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
    if (json.has("bindStatus")){
      data.put("bindStatus", json.get("bindStatus"));
    }

    EventBus.getDefault().post(completeEvent);
  }


  /**
   * 邮件标记未读
   * 返回: errCode, bindStatus, errMsg
   */
  public static void markAsUnRead (int eventId, HashMap<String,Object> param)  throws JSONException {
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
    // The markAsUnRead service is built the same way as markAsRead, with only the service name
    // differing.
    String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.markAsUnRead.biz.ext";
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    JSONObject json = new JSONObject(gson.toJson(param));
    markAsUnRead (eventId, vUrl,json);
  }

  /**
   * Same request flow as markAsRead, but errors are routed through handleExceptionmarkAsUnRead.
   */
  public static void markAsUnRead (int eventId, String vUrl,JSONObject body) throws JSONException {
    JSONObject json = null;
    try {
      json = RequestUtils.syncRest(vUrl, body);
      if(json != null){
        afterRequestmarkAsUnRead(eventId, json);
      }

    } catch (Exception e) {
      e.printStackTrace();
      handleExceptionmarkAsUnRead(eventId, e);
    }
  }


  private static void handleExceptionmarkAsUnRead(int eventId, Exception exception) {
    RequestErrorEvent errorEvent = new RequestErrorEvent();
    errorEvent.exception = exception;
    errorEvent.what = eventId;
    EventBus.getDefault().post(errorEvent);
  }


  /**
   * Copies only the three status keys. An empty reply still posts an event whose response map is
   * empty.
   */
  private static void afterRequestmarkAsUnRead(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
    completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
    if (json.has("errCode")){
      data.put("errCode", json.get("errCode"));
    }
    if (json.has("bindStatus")){
      data.put("bindStatus", json.get("bindStatus"));
    }
    if (json.has("errMsg")){
      data.put("errMsg", json.get("errMsg"));
    }

    EventBus.getDefault().post(completeEvent);
  }


  /**
   * 统计未读邮件
   * 返回: total, errCode, errMsg, bindStatus
   */
  public static void countUnRead (int eventId, HashMap<String,Object> param)  throws JSONException {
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
    // The unread count comes back under total, which this endpoint shares with the list searches.
    String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.countUnRead.biz.ext";
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    JSONObject json = new JSONObject(gson.toJson(param));
    countUnRead (eventId, vUrl,json);
  }

  /**
   * Public overload. A null reply posts no event, so a badge waiting on this eventId keeps its old
   * value.
   */
  public static void countUnRead (int eventId, String vUrl,JSONObject body) throws JSONException {
    JSONObject json = null;
    try {
      json = RequestUtils.syncRest(vUrl, body);
      if(json != null){
        afterRequestcountUnRead(eventId, json);
      }

    } catch (Exception e) {
      e.printStackTrace();
      handleExceptioncountUnRead(eventId, e);
    }
  }


  private static void handleExceptioncountUnRead(int eventId, Exception exception) {
    RequestErrorEvent errorEvent = new RequestErrorEvent();
    errorEvent.exception = exception;
    errorEvent.what = eventId;
    EventBus.getDefault().post(errorEvent);
  }


  /**
   * total is passed through untyped, so a JSON number arrives as Integer or Long depending on its
   * size, and a JSON null arrives as JSONObject.NULL.
   */
  private static void afterRequestcountUnRead(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
    completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
    if (json.has("total")){
      data.put("total", json.get("total"));
    }
    if (json.has("errCode")){
      data.put("errCode", json.get("errCode"));
    }
    if (json.has("errMsg")){
      data.put("errMsg", json.get("errMsg"));
    }
    if (json.has("bindStatus")){
      data.put("bindStatus", json.get("bindStatus"));
    }

    EventBus.getDefault().post(completeEvent);
  }


	/**
	 * 邮件回复
	 * 返回: bindStatus, errCode, errMsg
	 */
	public static void replyTextMail (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// The reply endpoint differs from the earlier ones in how an empty param is handled, as
		// the branch below shows.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.replyTextMail.biz.ext";
		// A null or empty param sends a null body instead of {}, so a null param avoids the
		// JSONException that other entry points raise. What is sent for a null body is decided by
		// RequestUtils.syncRest. For example, an empty HashMap goes out as null here but as {}
		// from sendTextMail.
		if (param != null && param.size() > 0) {
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    JSONObject json = new JSONObject(gson.toJson(param));
		    replyTextMail (eventId, vUrl,json);
		} else {
		    replyTextMail (eventId, vUrl,null);
		}
	}

	/**
	 * A body of null is accepted here and passed straight to syncRest.
	 */
	public static void replyTextMail (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestreplyTextMail(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionreplyTextMail(eventId, e);
		}
	}
	 
	private static void handleExceptionreplyTextMail(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Copies bindStatus, errCode and errMsg when present and posts even if none were found.
   */
  private static void afterRequestreplyTextMail(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 邮件回复所有人
	 * 返回: errMsg, bindStatus, errCode
	 */
	public static void replyAllTextMail (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// Reply-to-all uses the same null-or-empty param rule as replyTextMail.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.replyAllTextMail.biz.ext";
		// Only a non-empty map is serialized; otherwise the overload receives null.
		if (param != null && param.size() > 0) {
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    JSONObject json = new JSONObject(gson.toJson(param));
		    replyAllTextMail (eventId, vUrl,json);
		} else {
		    replyAllTextMail (eventId, vUrl,null);
		}
	}

	/**
	 * Public overload; the reply builder runs inside the try, so a JSONException there becomes an
	 * error event.
	 */
	public static void replyAllTextMail (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestreplyAllTextMail(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionreplyAllTextMail(eventId, e);
		}
	}
	 
	private static void handleExceptionreplyAllTextMail(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Copies errMsg, bindStatus and errCode when present; JSON nulls arrive as JSONObject.NULL.
   */
  private static void afterRequestreplyAllTextMail(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
    
		EventBus.getDefault().post(completeEvent);
	}  

	/**
	 * 邮件转发
	 * 返回: errCode, bindStatus, errMsg
	 */
	public static void forwardTextMail (int eventId, HashMap<String,Object> param)  throws JSONException {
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
		// Forwarding follows the same null-or-empty param rule as the two reply endpoints.
		String vUrl = UrlConstants.MP_HOST+"com.dorlaria.plugin.pushmail.ews.forwardTextMail.biz.ext";
		// A null or empty map leads to a null body rather than {}.
		if (param != null && param.size() > 0) {
		    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		    JSONObject json = new JSONObject(gson.toJson(param));
		    forwardTextMail (eventId, vUrl,json);
		} else {
		    forwardTextMail (eventId, vUrl,null);
		}
	}

	/**
	 * Public overload. A null reply posts no event, and any exception becomes a RequestErrorEvent
	 * for this eventId.
	 */
	public static void forwardTextMail (int eventId, String vUrl,JSONObject body) throws JSONException {
		JSONObject json = null;
		try {
		    json = RequestUtils.syncRest(vUrl, body);
			if(json != null){
				afterRequestforwardTextMail(eventId, json);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handleExceptionforwardTextMail(eventId, e);
		}
	}
	 
	private static void handleExceptionforwardTextMail(int eventId, Exception exception) {
		RequestErrorEvent errorEvent = new RequestErrorEvent();
		errorEvent.exception = exception;
		errorEvent.what = eventId;
		EventBus.getDefault().post(errorEvent);
	}

	
  /**
   * Copies errCode, bindStatus and errMsg when present, without parsing any model.
   */
  private static void afterRequestforwardTextMail(int eventId, JSONObject json) throws JSONException {
    RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
    HashMap<String,Object> data = new HashMap<String,Object>();
    completeEvent.response = data;
		if (json.has("errCode")){
		    data.put("errCode", json.get("errCode"));
		}
		if (json.has("bindStatus")){
		    data.put("bindStatus", json.get("bindStatus"));
		}
		if (json.has("errMsg")){
		    data.put("errMsg", json.get("errMsg"));
		}
    
		// Posting is the last step, so subscribers only ever see a fully built response map for
		// this eventId.
		EventBus.getDefault().post(completeEvent);
	}  

	
}
