/*
 * Shared group operations. It holds listeners for group-creation results and broadcasts to them,
 * fetches one group's info and members, and refreshes the user's group list into the database. It
 * registers itself with EventBus on construction, so request results posted as events arrive in
 * onEventCreateGroupWithUser on the main thread. Both requests send JSON parameters and treat
 * errCode "S" as success.
 */
package com.dorlaria.chat.manager;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组管理：建群结果通知各监听者（建群请求由子类发出，结果经 EventBus 回到 onEventCreateGroupWithUser）；群信息查询；群列表同步
 */
public class GroupManager {
    private List<GroupCreateListener> groupCreateListeners = new ArrayList<>();

    public GroupManager() {
        // EventBus requires a @Subscribe method on any registered object;
        // onEventCreateGroupWithUser fills that role.
        EventBus.getDefault().register(this);
    }

    /**
     * 发起建群，由子类实现
     */
    public void createGroupWithUsers(List<SelectedModel> seletedModels, String groupType, long orgId) {
    }

    /**
     * 建群至少选一人且有群类型
     */
    public boolean checkSelectContact4CreateGroup(List<SelectedModel> seletedModels, String groupType) {
        // Returns false for a null or empty selection, or an empty group type.
        return seletedModels != null && !seletedModels.isEmpty() && !TextUtils.isEmpty(groupType);
    }

    /**
     * 接收请求结果事件（子类重写处理建群结果）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCreateGroupWithUser(Object event) {
    }

    public void registerGroupCreateLsitener(GroupCreateListener listener) {
        // Duplicates, judged by equals, are ignored, so each listener is called once per result.
        if (!groupCreateListeners.contains(listener)) {
            groupCreateListeners.add(listener);
        }
    }

    public void unregisterGroupCreateListener(GroupCreateListener listener) {
        groupCreateListeners.remove(listener);
    }

    public void broadcastGroupCreateSuccessResult(MpGroups group, List<MpGroupMembers> members) {
        // Iterates over a copy, so a listener may unregister itself inside the callback without a
        // ConcurrentModificationException.
        for (GroupCreateListener listener : new ArrayList<>(groupCreateListeners)) {
            listener.onGroupCreateSuccess(group, members);
        }
    }

    public void broadcastGroupCreateFailResult(String errMsg) {
        for (GroupCreateListener listener : new ArrayList<>(groupCreateListeners)) {
            listener.onGroupCreateFail(errMsg);
        }
    }

    /**
     * 群列表有变化（如扫码加群）：重新取当前用户所在的群存库，群聊列表读库显示
     */
    public void broadcastGroupChange() {
        try {
            JSONObject params = new JSONObject();
            params.put("userId", BaseApp.getUserId());
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.queryUserGroups.biz.ext", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if ("S".equals(response.optString("errCode")) && response.optJSONArray("groups") != null) {
                        // Server dates must match this pattern to parse.
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<MpGroups> groups = gson.fromJson(response.optJSONArray("groups").toString(), new TypeToken<List<MpGroups>>() {
                        }.getType());
                        // The groups are handed to DBSyncHandler in create-or-update mode rather
                        // than returned; nothing else uses the response.
                        DBSyncHandler.push(DAOUtils.MODE_CREATE_OR_UPDATE, groups);
                    }
                }
            }, null);
        } catch (JSONException e) {
            // Only params.put can throw here; the stored group list is then left as it is.
            e.printStackTrace();
        }
    }

    /**
     * 查询群信息与成员（群信息存库）
     */
    public void queryGroupInfo(long groupId, final GroupInfoCallBack callBack) {
        // The messages are fetched up front, so both the offline check and the async callbacks can
        // use them.
        final String noNetwork = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
        final String error = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_error);
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            // When offline, onFail runs synchronously and no request is sent.
            callBack.onFail(noNetwork);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("groupId", groupId);
            params.put("userId", BaseApp.getUserId());
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.queryGroupInfo.biz.ext", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success needs errCode "S" and a group object. Any other reply goes to onFail
                    // with the server's errMsg, or the generic error if errMsg is blank.
                    if ("S".equals(response.optString("errCode")) && response.optJSONObject("group") != null) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        MpGroups group = gson.fromJson(response.optJSONObject("group").toString(), MpGroups.class);
                        // A missing members array makes optJSONArray return null. String.valueOf
                        // turns that into "null", and Gson parses it to null, which becomes an
                        // empty list below.
                        List<MpGroupMembers> members = gson.fromJson(String.valueOf(response.optJSONArray("members")), new TypeToken<List<MpGroupMembers>>() {
                        }.getType());
                        // Only the group is stored; members go only to the callback.
                        DBSyncHandler.push(DAOUtils.MODE_CREATE_OR_UPDATE, group);
                        callBack.onSuccess(group, members == null ? new ArrayList<MpGroupMembers>() : members);
                    } else {
                        String errMsg = response.optString("errMsg");
                        callBack.onFail(TextUtils.isEmpty(errMsg) ? error : errMsg);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Transport failures get the generic error, never the server's text.
                    callBack.onFail(error);
                }
            });
        } catch (JSONException e) {
            callBack.onFail(error);
        }
    }

    /**
     * Results of queryGroupInfo; on success, members is never null.
     */
    public interface GroupInfoCallBack {
        void onSuccess(MpGroups group, List<MpGroupMembers> members);

        void onFail(String errMsg);
    }

    /**
     * Creation results sent out by the broadcast methods; the returned boolean is not read here.
     */
    public interface GroupCreateListener {
        boolean onGroupCreateSuccess(MpGroups group, List<MpGroupMembers> existUsers);

        boolean onGroupCreateFail(String errorString);
    }
}
