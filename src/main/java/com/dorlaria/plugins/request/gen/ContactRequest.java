/*
 * Contact and organization service calls that all go through rest. rest calls
 * RequestUtils.syncRestOrPostError and posts exactly one event per non-null reply. Each public
 * method passes its service name and, when the reply carries lists, alternating key and Gson Type
 * arguments naming them. Lists are parsed only on the success path, and the shared Gson Types are
 * built once as constants.
 */
package com.dorlaria.plugins.request.gen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录相关：联系人、组织、部门员工、好友、申请加入组织。
 * errCode 为 "S" 时发 RequestCompleteEvent（errCode、errMsg 及列表），否则发带 errMsg 的 RequestErrorEvent
 */
public class ContactRequest {

	/**
	 * Built once and reused; Gson needs these tokens to keep each list's generic element type.
	 */
	private static final Type CONTACTS = new TypeToken<List<MpContactsV>>() {}.getType();
	private static final Type ORGS = new TypeToken<List<MpOrgs>>() {}.getType();
	private static final Type DEPTS = new TypeToken<List<MpDepartments>>() {}.getType();
	private static final Type EMPS = new TypeToken<List<MpEmployeeUserV>>() {}.getType();
	private static final Type USERS = new TypeToken<List<MpUsers>>() {}.getType();

	/** 我的联系人（userId）返回: contacts(List<MpContactsV>) */
	public static void queryContacts(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.queryContacts.biz.ext", param, "contacts", CONTACTS);
	}

	/** 用户所在组织（userId）返回: orgs(List<MpOrgs>) */
	public static void queryUserOrgs(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.org.queryUserOrgs.biz.ext", param, "orgs", ORGS);
	}

	/** 组织某部门下的部门与员工（orgId, deptId，0 为顶层）返回: depts, emps */
	public static void queryDeptAndEmployee(int eventId, HashMap<String, Object> param) throws JSONException {
		// Two key/type pairs, so both the depts and emps arrays land in the same response map.
		rest(eventId, "com.dorlaria.contact.org.queryDeptAndEmployee.biz.ext", param, "depts", DEPTS, "emps", EMPS);
	}

	/** 搜索用户（userId, token）返回: users(List<MpUsers>) */
	public static void searchUsers(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.friend.searchUsers.biz.ext", param, "users", USERS);
	}

	/** 好友申请（userId, friendId） */
	public static void applyFriend(int eventId, HashMap<String, Object> param) throws JSONException {
		// No pairs are given, so a success event carries only errCode and, if present, errMsg.
		rest(eventId, "com.dorlaria.contact.friend.applyFriend.biz.ext", param);
	}

	/** 向我发出的好友申请（userId）返回: users(List<MpUsers>) */
	public static void queryNewFriends(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.friend.queryNewFriends.biz.ext", param, "users", USERS);
	}

	/** 接受好友申请（userId, friendId） */
	public static void acceptFriend(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.friend.acceptFriend.biz.ext", param);
	}

	/** 扫码申请加入组织（userId, orgId, fromId），364/365/366 */
	public static void applyJoinOrg(int eventId, HashMap<String, Object> param) throws JSONException {
		rest(eventId, "com.dorlaria.contact.org.applyJoinOrg.biz.ext", param);
	}

	/**
	 * keyAndTypes: 回复中的列表名与其类型交替
	 */
	private static void rest(int eventId, String service, HashMap<String, Object> param, Object... keyAndTypes) throws JSONException {
		JSONObject json = RequestUtils.syncRestOrPostError(eventId, service, param);
		// A null reply posts nothing here.
		if (json == null) {
			return;
		}
		// The comparison is exact and case-sensitive, so "s", any other code, or a missing errCode
		// all take the error path.
		if (!"S".equals(json.optString("errCode"))) {
			RequestErrorEvent errorEvent = new RequestErrorEvent();
			errorEvent.what = eventId;
			// isNull is true both for an absent key and for JSON null, giving null; any other
			// value is read in its string form.
			errorEvent.errMsg = json.isNull("errMsg") ? null : json.getString("errMsg");
			EventBus.getDefault().post(errorEvent);
			return;
		}
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Always the literal S, because only that value reaches this point.
		data.put("errCode", "S");
		if (!json.isNull("errMsg")) {
			data.put("errMsg", json.getString("errMsg"));
		}
		// Walks the pairs, with i as the key and i + 1 as its Type; an odd trailing element is
		// ignored, e.g. with 3 arguments only the first pair is processed.
		for (int i = 0; i + 1 < keyAndTypes.length; i += 2) {
			// Throws ClassCastException if a caller swaps a key and its type.
			String key = (String) keyAndTypes[i];
			// Absent or null lists are left out; a present value must be a JSON array, or
			// getJSONArray throws and nothing is posted.
			if (!json.isNull(key)) {
				data.put(key, gson.fromJson(json.getJSONArray(key).toString(), (Type) keyAndTypes[i + 1]));
			}
		}
		RequestCompleteEvent completeEvent = new RequestCompleteEvent();
		completeEvent.what = eventId;
		completeEvent.response = data;
		EventBus.getDefault().post(completeEvent);
	}
}
