/*
 * Turns the contacts, employees and departments picked in the inherited picker into SelectedModel
 * entries when the confirm button is pressed. Intent extras then choose one of three outcomes:
 * start creating a group through the group manager, post an add-members request for an existing
 * group, or return the list to the caller as the activity result. Group creation is asynchronous,
 * so a listener registered in onCreate and removed in onDestroy receives the outcome and opens the
 * new group chat. The add-members path sends a Gson-built JSON body through Volley and reports
 * both failure and completion as EventBus events with the same what code, finishing only when the
 * server answers with errCode "S".
 */
package com.dorlaria.sie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.chinasie.vchatplus.project012.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.activity.GroupChatActivity;
import com.dorlaria.chat.manager.GroupManager;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GDSelectContactActivity extends SelectContactActivity {

    /**
     * Set from the "isAddGroupChat" extra; when true, confirming adds the selection to the group
     * in groupId instead of returning it.
     */
    private boolean isAddGroupChat = false;
    /**
     * Set from the "isCreateChat" extra; it also decides whether groupCreateListener is registered
     * and unregistered, so both places read this same flag.
     */
    private boolean isCreateChat = false;
    /**
     * Target group for the add-members request; 0 when the extra is absent.
     */
    private long groupId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is attached here, before any create call can start, so no result can arrive
        // without a receiver.
        isCreateChat = getIntent().getBooleanExtra("isCreateChat", false);
        if (isCreateChat) {
            BaseApp.getInstance().getVPIMClient().getGroupManager().registerGroupCreateLsitener(groupCreateListener);
        }
        isAddGroupChat = getIntent().getBooleanExtra("isAddGroupChat", false);
        groupId = getIntent().getLongExtra("groupId", 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sure) {
            // Children (contacts and employees) are collected first and parents (departments)
            // after, so departments always end up last in the list.
            List<SelectedModel> list = new ArrayList<>();
            Set<Map.Entry<Long, Object>> childSet = getChildMap().entrySet();
            for (Map.Entry<Long, Object> entry : childSet) {
                Object obj = entry.getValue();
                if (obj instanceof MpContactsV) {  //联系人
                    MpContactsV contact = (MpContactsV) obj;
                    SelectedModel model = new SelectedModel();
                    model.setAvatar(contact.contactAvatar);
                    // For a contact, contactId goes into the model id and the source id into the
                    // contact id; the add-members path later reads the contact id as a user id.
                    model.setContactId(contact.contactSourceId);
                    model.setType(contact.contactType);
                    model.setName(contact.contactName);
                    model.setModelId(contact.contactId);
                    list.add(model);
                } else if (obj instanceof MpEmployeeUserV) {    //员工
                    MpEmployeeUserV employee = (MpEmployeeUserV) obj;
                    SelectedModel model = new SelectedModel();
                    model.setAvatar(employee.avatar);
                    model.setContactId(employee.userId);
                    // Employees carry the fixed type "EMP"; addDeptAndUserMembers treats "EMP" and
                    // "USER" alike as user members.
                    model.setType("EMP");
                    model.setModelId(employee.employeeId);
                    model.setName(employee.userName);
                    list.add(model);
                }
            }
            Set<Map.Entry<Long, Object>> parentSet = getParentMap().entrySet();
            for (Map.Entry<Long, Object> entry : parentSet) {
                Object obj = entry.getValue();
                // Only MpDepartments values in the parent map are kept; any other parent type is
                // skipped.
                if (obj instanceof MpDepartments) { // 部门
                    MpDepartments dep = (MpDepartments) obj;
                    SelectedModel model = new SelectedModel();
                    model.setModelId(dep.deptId);
                    // Departments get only a model id, a "DEPT" type and a name; no contact id or
                    // avatar is set.
                    model.setType("DEPT");
                    model.setName(dep.deptName);
                    list.add(model);
                }
            }
            Intent intent = new Intent();
            // The list is stored as Serializable; the create and add paths read it back from this
            // same intent.
            intent.putExtra("contact", (Serializable) list);
            // groupType is added only when non-empty; createGroupChat requires this extra, so with
            // an empty groupType the create path does nothing.
            if (!TextUtils.isEmpty(groupType)) {
                intent.putExtra("groupType", groupType);
            }
            intent.putExtra("orgId", orgId);
            // isCreateChat is checked first, so if both flags are set the create path wins.
            if (isCreateChat) {
                createGroupChat(intent);
            } else if (isAddGroupChat) {
                addDeptAndUserMembers(intent);
            } else {
                // Plain picker mode: the caller gets the list, groupType and orgId back in the
                // result intent.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * 创建群组
     */
    private void createGroupChat(Intent data) {
        // Returns without any message when the intent lacks the contact list or the groupType
        // extra.
        if (data != null && data.hasExtra("contact") && data.hasExtra("groupType")) {
            List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
            long orgId = data.getLongExtra("orgId", 0);
            String groupType = data.getStringExtra("groupType");
            if (StringUtils.isNullOrEmpty(groupType)) {
                Toast.makeText(this, com.dorlaria.R.string.chat_info_select_contact_error_grouptype, Toast.LENGTH_SHORT).show();
            } else if (!VPIMClient.getInstance().getGroupManager().checkSelectContact4CreateGroup(list, groupType)) {
                Toast.makeText(this, R.string.chat_info_select_contact_error, Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(groupType)) {
                    // 显示进度对话框 创建群组中请稍候……
                    showMask(null, getString(R.string.creating_group_chat));
                    // orgId here is the value onClick put into the intent, 0 if missing.
                    VPIMClient.getInstance().getGroupManager().createGroupWithUsers(list, groupType, orgId);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isCreateChat) {
            // Matches the conditional registration in onCreate so the listener does not outlive
            // the activity.
            BaseApp.getInstance().getVPIMClient().getGroupManager().unregisterGroupCreateListener(groupCreateListener);
        }
    }

    /**
     * 建群请求结果监听
     */
    GroupManager.GroupCreateListener groupCreateListener = new GroupManager.GroupCreateListener() {

        @Override
        public boolean onGroupCreateSuccess(MpGroups group,
                                            List<MpGroupMembers> existUsers) {
            hideMask();
            toast(getString(R.string.create_group_chat_success));
            // The chat screen opens only for a positive id and a non-empty name; the activity
            // finishes in either case.
            if (group != null && group.groupId > 0 && !TextUtils.isEmpty(group.groupName)) {
                toActivity(GroupChatActivity.class, 0, "id", group.groupId, "name", group.groupName);
            }
            finish();
            return true;
        }

        @Override
        public boolean onGroupCreateFail(String errorString) {
            // On failure the activity stays open so the selection can be changed; the server's
            // text is shown when present, else a generic message.
            hideMask();
            if (!TextUtils.isEmpty(errorString)) {
                toast(errorString);
            } else {
                toast(getString(R.string.create_group_chat_fail));
            }
            return true;
        }
    };

    private void addDeptAndUserMembers(Intent data) {
        List<SelectedModel> list = (List<SelectedModel>) data.getSerializableExtra("contact");
        // Uses the inherited groupType field, not the "groupType" extra; onClick copies that same
        // field into the extra.
        addDeptAndUserMembers(list, groupType);
    }

    /**
     * Splits the models by group type: "PERSONAL" keeps only "USER"/"EMP" entries, "ORG" keeps
     * those plus "DEPT" entries, and any other type yields two empty lists but still sends the
     * request. A null or empty list sends nothing and shows no mask. Example: for "PERSONAL" with
     * one EMP and one DEPT, one MpUsers carrying the employee's user id is sent and the department
     * is dropped.
     */
    protected void addDeptAndUserMembers(List<SelectedModel> list, String groupType) {
        if (list != null && list.size() > 0) {
            List<MpUsers> listUsers = new ArrayList<>();
            List<MpDepartments> listDept = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                SelectedModel model = list.get(i);
                if (groupType.equals("PERSONAL")) {
                    if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                        MpUsers mpUsers = new MpUsers();
                        // The user id comes from the model's contact id, which holds userId for
                        // employees and contactSourceId for contacts.
                        mpUsers.userId = model.getContactId();
                        listUsers.add(mpUsers);
                    }
                }
                if (groupType.equals("ORG")) {
                    if (model.getType() == null || model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP") || model.getType().equalsIgnoreCase("DEPT")) {
                        if (model.getType() != null && (model.getType().equalsIgnoreCase("USER") || model.getType().equalsIgnoreCase("EMP"))) {
                            MpUsers mpUsers = new MpUsers();
                            mpUsers.userId = model.getContactId();
                            listUsers.add(mpUsers);
                        } else if (model.getType() != null && model.getType().equalsIgnoreCase("DEPT")) {
                            MpDepartments mpDepartments = new MpDepartments();
                            // Departments are identified by model id, which holds deptId.
                            mpDepartments.deptId = model.getModelId();
                            listDept.add(mpDepartments);
                        }
                    }
                }
            }
            showMask(null, getString(R.string.dialog_group_adding_member));
            addDeptAndUserMembers(BaseApp.getUserId(), groupId, listUsers, listDept);
        }
    }

    /**
     * Builds the body {userId, groupId, users, depts} and sends it through Volley; results surface
     * only as EventBus events with what 244, never as return values.
     */
    protected void addDeptAndUserMembers(long userId, long groupId, List<MpUsers> users, List<MpDepartments> depts) {
        String vUrl = UrlConstants.MP_HOST + "com.dorlaria.chat.group.addDeptAndUserMembers.biz.ext";
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("groupId", groupId);
        map.put("users", users);
        map.put("depts", depts);
        JSONObject json = null;
        try {
            // If the Gson output cannot be parsed, json stays null and that null is passed on as
            // the request body.
            json = new JSONObject(gson.toJson(map));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a network no request is built; a RequestErrorEvent holding a NoConnectionError
        // is posted instead, so handlers see it like a Volley failure.
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            RequestErrorEvent event = new RequestErrorEvent();
            event.what = 244;
            event.exception = new NoConnectionError();
            EventBus.getDefault().post(event);
        } else {
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    RequestErrorEvent event = new RequestErrorEvent();
                    event.what = 244;
                    event.exception = error;
                    EventBus.getDefault().post(event);
                }
            };
            Response.Listener<JSONObject> resp = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    try {
                        HashMap<String, Object> eventParams = new HashMap<>();
                        // Only errCode and errMsg are copied into the event; a key that is missing
                        // or JSON null is left out of the map.
                        if (json.has("errCode") && !json.isNull("errCode") && json.get("errCode") != null) {
                            eventParams.put("errCode", json.get("errCode"));
                        }
                        if (json.has("errMsg") && !json.isNull("errMsg") && json.get("errMsg") != null) {
                            eventParams.put("errMsg", json.get("errMsg"));
                        }
                        RequestCompleteEvent evt = new RequestCompleteEvent();
                        evt.response = eventParams;
                        evt.what = 244;
                        EventBus.getDefault().post(evt);
                        // Only an errCode equal to the string "S" finishes the activity; any other
                        // reply leaves it open after the event is posted.
                        if (eventParams.get("errCode").equals("S")) {
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }
            };
            try {
                JsonObjectRequest req = BaseApp.getInstance().getJsonObjectRequest().getJsonObjectRequest(vUrl, json, resp, error);
                // Timeout, retry count and backoff come from the RequestUtils defaults rather than
                // Volley's own.
                req.setRetryPolicy(new DefaultRetryPolicy(RequestUtils.DEFAULT_TIMEOUT_MS, RequestUtils.DEFAULT_MAX_RETRIES, RequestUtils.DEFAULT_BACKOFF_MULT));
                // Queued on the shared HTTP manager; the outcome arrives later through resp or
                // error.
                BaseApp.getInstance().getHttpManager().add(req);
            } catch (Exception e) {
            }
        }
    }
}
