/*
 * Creates chat groups from a contact selection. createGroupWithUsers sorts the selection by group
 * type into user and department lists, builds a display name, and passes them to
 * sendCreateGroupWithUsersRequest. That method sends the request over Volley and posts every
 * outcome, including having no network, as a RequestCompleteEvent or RequestErrorEvent on the
 * default EventBus, tagged with event code 145. onEventCreateGroupWithUser receives those events,
 * ignores any with another code, and turns the rest into the inherited success or failure
 * broadcasts. The code sent and the code tested must stay equal, or results are dropped.
 */
package com.dorlaria.sie.utils;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chinasie.vchatplus.project012.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDGroupManager extends GroupManager {

    @Override
    public void createGroupWithUsers(List<SelectedModel> seletedModels, String groupType,long orgId) {
        // Validation goes through the group manager of the shared client instance. When it fails,
        // nothing is sent and the else branch broadcasts the select-contact error.
        if(VPIMClient.getInstance().getGroupManager().checkSelectContact4CreateGroup(seletedModels,groupType)){

            List<MpUsers> listUsers = new ArrayList<MpUsers>();
            List<MpDepartments> listDept = new ArrayList<MpDepartments>();;
            StringBuffer groupName = new StringBuffer();

            // The current user is inserted at the head of the caller's list, which changes that
            // list in place. As a result the creator is always sent as a member and the creator's
            // name leads the group name.
            SelectedModel creator = new SelectedModel();
            creator.setContactId(BaseApp.getUserId());
            creator.setType("USER");
            creator.setName(BaseApp.getInstance().getCurrentUser().userName);
            seletedModels.add(0, creator);

            for(int i = 0;i < seletedModels.size();i++ ) {
                SelectedModel model = seletedModels.get(i);

                // USER and EMP match case-insensitively. A null type is also skipped, so it adds
                // neither a member nor a name.
                if(groupType.equals("PERSONAL")){
                    // 个人群只接收用户，其他类型不参与群名拼接
                    if(model.getType() == null || (!model.getType().equalsIgnoreCase("USER") && !model.getType().equalsIgnoreCase("EMP"))){
                        continue;
                    }
                    MpUsers mpUsers = new MpUsers();
                    mpUsers.userId = model.getContactId();
                    listUsers.add(mpUsers);
                }
                // For ORG, USER and EMP entries become members keyed by contact id, and DEPT
                // entries become departments keyed by model id with their name. Other non-null
                // types are skipped. A null type passes this filter and adds no member or
                // department, yet its name still enters the group name.
                if(groupType.equals("ORG")){
                    if(model.getType() != null && !model.getType().equalsIgnoreCase("USER") && !model.getType().equalsIgnoreCase("EMP") && !model.getType().equalsIgnoreCase("DEPT")){
                        continue;
                    }
                    if(model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))){
                        MpUsers mpUsers = new MpUsers();
                        mpUsers.userId = model.getContactId();
                        listUsers.add(mpUsers);
                    }else if(model.getType() != null && model.getType().equalsIgnoreCase("DEPT")){
                        MpDepartments mpDepartments = new MpDepartments();
                        mpDepartments.deptId = model.getModelId();
                        mpDepartments.deptName = model.getName();
                        listDept.add(mpDepartments);
                    }
                }

                // Names are joined with 、 while the name is under 20 characters, and the last
                // entry gets no separator. If an append pushes the length past 20, the name is cut
                // to 19 characters plus ..., giving 22 characters, which stops further appends.
                // Example: Alexander、 is 10 characters; adding Bartholomew、 makes 22, so the name
                // becomes its first 19 characters plus ... and later entries are ignored. A length
                // of exactly 20 is kept as is and also ends appending.
                if(groupName.length() < 20){
                    if(!TextUtils.isEmpty(model.getName())){
                        if(i == seletedModels.size() - 1){
                            groupName.append(model.getName());
                        }
                        else
                            groupName.append(model.getName()+"、");
                    }
                    if(groupName.length()>20)
                        groupName = new StringBuffer(groupName.subSequence(0,19)).append("...");
                }
            }
            long groupOrgId = orgId;
            // Personal groups always use the current user's org id, so the orgId argument only
            // matters for other types.
            if(groupType.equals("PERSONAL"))
                groupOrgId = BaseApp.getInstance().getCurrentUser().orgId;
            sendCreateGroupWithUsersRequest(listUsers,listDept,groupType, groupName.toString(), BaseApp.getUserId(), groupOrgId,145);
        }else{
            LogUtils.e("GroupManager.createGroupWithUsers.params list is enpty or groupType("+groupType+" is empty");
            broadcastGroupCreateFailResult(BaseApp.getInstance().getApplicationInstance().getString(R.string.chat_info_select_contact_error));
        }
    }

    /**
     * 发起群聊
     *
     * @param listUsers 成员
     * @param groupType 群类型
     * @param groupName 群名称
     * @param userId 创建者用户id
     * @param orgId 组织id
     * @param eventCode 消息编号
     */
    public static void sendCreateGroupWithUsersRequest(List<MpUsers> listUsers, List<MpDepartments> listDept, String groupType,
                                                       String groupName, long userId, long orgId, final int eventCode) {
        String vUrl = UrlConstants.MP_HOST+"com.dorlaria.chat.group.createGroupWithUser.biz.ext";

        // The body is built as a map, serialized with Gson (dates as yyyy-MM-dd HH:mm:ss) and
        // re-parsed into the JSONObject that Volley sends. users and depts become JSON arrays of
        // the bean fields.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Map<String, Object> map = new HashMap<>();
        map.put("users", listUsers);
        map.put("depts",listDept);
        map.put("groupType", groupType);
        map.put("groupName", groupName);
        map.put("userId", userId);
        map.put("orgId", orgId);
        JSONObject params = null;
        try {
            params = new JSONObject(gson.toJson(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no connectivity the request is never queued. A NoConnectionError event with the
        // same code is posted at once, and the handler maps it to the no-network message.
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = eventCode;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            // Volley failures are forwarded unchanged as a RequestErrorEvent carrying the event
            // code.
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = eventCode;
                    event.exception = volleyError;
                    EventBus.getDefault().post(event);
                }
            };

            Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any exception while reading the response is posted as an error event.
                    try {
                        // Only keys that are present and non-null are copied. A response without
                        // errCode therefore yields a map with no errCode, which the handler treats
                        // as failure.
                        HashMap<String, Object> mapResults = new HashMap<String, Object>();
                        if (response.has("errCode") && !response.isNull("errCode") && response.get("errCode") != null) {
                            mapResults.put("errCode", response.get("errCode"));
                        }
                        if (response.has("errMsg") && !response.isNull("errMsg") && response.get("errMsg")!=null) {
                            mapResults.put("errMsg", response.get("errMsg"));
                        }
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        // The group object is parsed into MpGroups, queued through DBSyncHandler
                        // for a create-or-update write to the local database, and stored under
                        // group. An empty or null group gives a null entry.
                        if (response.has("group")) {
                            MpGroups mpGroups = null;
                            if (!response.isNull("group") && response.get("group") != null) {
                                JSONObject jsonGroup = response.getJSONObject("group");
                                if (jsonGroup.length() > 0) {
                                    mpGroups = gson.fromJson(jsonGroup.toString(), MpGroups.class);
                                }
                            }

                            DBSyncHandler.push(DAOUtils.MODE_CREATE_OR_UPDATE, mpGroups);

                            mapResults.put("group", mpGroups);
                        }
                        // A TypeToken lets Gson build a typed list of MpGroupMembers. A null array
                        // stores null.
                        if (response.has("members")) {
                            List<MpGroupMembers> lstMpGroupMembers = null;
                            if (!response.isNull("members")) {
                                JSONArray jArray = response.getJSONArray("members");
                                lstMpGroupMembers = gson.fromJson(jArray.toString(), new TypeToken<List<MpGroupMembers>>() {
                                }.getType());
                            }
                            mapResults.put("members", lstMpGroupMembers);
                        }

                        // This is posted even when errCode reports failure, because success is
                        // decided by the handler.
                        RequestCompleteEvent event = new RequestCompleteEvent();
                        event.response = mapResults;
                        event.what = eventCode;
                        EventBus.getDefault().post(event);
                    } catch (Exception e) {
                        RequestErrorEvent event = new RequestErrorEvent();
                        event.what = eventCode;
                        event.exception = e;
                        EventBus.getDefault().post(event);
                    }
                }
            };

            try {
                JsonObjectRequest jsObjRequest = BaseApp.getInstance().getJsonObjectRequest().getJsonObjectRequest(vUrl, params, response, error);
                // The timeout, retry count and backoff from RequestUtils replace Volley's defaults
                // before the request joins the app's queue.
                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                        RequestUtils.DEFAULT_TIMEOUT_MS,
                        RequestUtils.DEFAULT_MAX_RETRIES, RequestUtils.DEFAULT_BACKOFF_MULT));
                BaseApp.getInstance().getHttpManager().add(jsObjRequest);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onEventCreateGroupWithUser(Object event) {
        // Other requests share these event types, so each branch acts only when what is 145.
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent requestCompleteEvent = (RequestCompleteEvent) event;
            if (requestCompleteEvent.what == 145) {
                HashMap<String, Object> mapResult = (HashMap<String, Object>) requestCompleteEvent.response;
                // A null or empty result map counts as failure and uses the default create-group
                // message.
                if (mapResult!=null && mapResult.size() > 0) {
                    // errCode "S" means success. Any other value, or none, is a failure, using errMsg
                    // or the default create-group message when errMsg is null or empty.
                    if ("S".equals(mapResult.get("errCode"))) {
                        MpGroups mpGroups = (MpGroups) mapResult.get("group");
                        List<MpGroupMembers> mpGroupMembers = (List<MpGroupMembers>) mapResult.get("members");
                        broadcastGroupCreateSuccessResult(mpGroups, mpGroupMembers);
                    } else {
                        String retMsg = null;
                        if (mapResult.get("errMsg") != null) {
                            retMsg = (String) mapResult.get("errMsg");
                        }
                        if (StringUtils.isNullOrEmpty(retMsg)) {
                            retMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_error_create_group_with_user);
                        }
                        broadcastGroupCreateFailResult(retMsg);
                    }
                } else {
                    broadcastGroupCreateFailResult(BaseApp.getInstance().getApplicationInstance().getString(R.string.request_error_create_group_with_user));
                }
            }
        } else if (event instanceof RequestErrorEvent) {
            RequestErrorEvent requestErrorEvent = (RequestErrorEvent) event;
            if (requestErrorEvent.what == 145) {
                // A NoConnectionError, whether from the offline check or from Volley, shows the
                // no-network message. Any other error without its own errMsg gets the generic
                // request error.
                if (requestErrorEvent != null && requestErrorEvent.exception != null && (requestErrorEvent.exception instanceof NoConnectionError)) {
                    requestErrorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
                }
                if (requestErrorEvent.errMsg == null || requestErrorEvent.errMsg.trim().equals("")) {
                    requestErrorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_error);
                }

                broadcastGroupCreateFailResult(requestErrorEvent.errMsg);
            }
        } 
    }
}
