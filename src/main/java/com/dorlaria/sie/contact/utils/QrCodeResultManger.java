/*
 * Turns a scanned QR code string into an app action: opening a user profile, joining a chat group,
 * applying to join an organization, opening a web page, or showing the raw text. doReuslt is the
 * entry point and picks a path by marker text in the scan result. Group joins go through
 * handleAddGroupResult, which either opens a confirmation screen or calls applyJoinGroup to post
 * the request directly and handle the reply in its Volley callbacks. Organization applications are
 * sent through BaseApp.sendRequest, and their replies come back as EventBus events to
 * onEventMainThread. The constructor registers the instance with EventBus, so unregisterEventBus
 * must be called when the owner is done.
 */
package com.dorlaria.sie.contact.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.chinasie.vchatplus.project012.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.activity.JoinGroupConfirmActivity;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.activity.ScanResultNoDealActivity;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is tied to one Context and stays subscribed to the default EventBus from
 * construction until unregisterEventBus.
 */
public class QrCodeResultManger {
    /**
     * Used for every Toast and startActivity on all paths; web pages open only when it is an
     * Activity.
     */
    private Context mContext;

    /**
     * Registers at once so replies to organization requests sent later by doReuslt reach
     * onEventMainThread.
     */
    public QrCodeResultManger(Context mContext) {
        this.mContext = mContext;
        //注册事件接受器
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the context and stops event delivery. Call it when the owner finishes, and don't use
     * the instance afterwards, since every path reads mContext.
     */
    public void unregisterEventBus(){
        this.mContext = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted event on the main thread, so Toasts are safe here, and ignores all but
     * completion or error events for the three request codes that applyJoinOrg sends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if(event != null){
            if (event instanceof RequestCompleteEvent) {
                RequestCompleteEvent requestCompleteEvent = (RequestCompleteEvent)event;
                // These codes match the ones applyJoinOrg picks from flag 1, 2 and 3, so only
                // organization application replies are handled here.
                if(requestCompleteEvent.what == 364
                        || requestCompleteEvent.what == 365
                        || requestCompleteEvent.what == 366){
                    HashMap<String, Object> res = (HashMap<String, Object>)requestCompleteEvent.response;
                    // String.valueOf turns a missing key into the text "null". For example, a
                    // reply without errCode gives "null", which is not "S", so the failure branch
                    // runs; the "null" checks on errMsg below cover the same case.
                    String errCode = String.valueOf(res.get("errCode"));
                    String errMsg = String.valueOf(res.get("errMsg"));
                    // A server message, when present, is shown for both success and failure; the
                    // fixed string resources are used only when errMsg is empty or "null".
                    if(!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)){
                        if(!TextUtils.isEmpty(errMsg) && !errMsg.equalsIgnoreCase("null")){
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, R.string.apply_join_org_success, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(!TextUtils.isEmpty(errMsg) && !errMsg.equalsIgnoreCase("null")){
                            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, R.string.apply_join_org_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (event instanceof RequestErrorEvent) {
                RequestErrorEvent requestErrorEvent = (RequestErrorEvent)event;
                if(requestErrorEvent.what == 364
                        || requestErrorEvent.what == 365
                        || requestErrorEvent.what == 366){
                    String errMsg = requestErrorEvent.errMsg;
                    if(!TextUtils.isEmpty(errMsg) && !errMsg.equalsIgnoreCase("null")){
                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, R.string.apply_join_org_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Empty or null input does nothing. Marker checks run in a fixed order (add friend, add to
     * group, apply to org, http link, anything else), so a string holding several markers takes
     * the first matching branch. flag is passed on to the group and organization paths.
     */
    public void doReuslt(final String result, int flag) {
        if(!TextUtils.isEmpty(result)) {
            // Each marker branch takes the text after the marker up to the first "}". For example
            // "X-ADDFRIEND:{"userId":42}" yields {"userId":42}, so the payload must be a flat JSON
            // object without nested braces.
            if(result.contains("X-ADDFRIEND:")){
                int index1 = result.indexOf("X-ADDFRIEND:");
                // Malformed JSON raises JSONException, which is only printed, so a bad payload
                // leaves the user with no feedback.
                int index2 = result.indexOf("}", index1);
                String addFriendDataStr = result.substring(index1 + "X-ADDFRIEND:".length(), index2 + 1);
                JSONObject addFriendJsonObj;
                try {
                    addFriendJsonObj = new JSONObject(addFriendDataStr);
                    if(addFriendJsonObj.has("userId")
                            && !addFriendJsonObj.isNull("userId")
                            && addFriendJsonObj.get("userId") != null){
                        final long userId = addFriendJsonObj.getLong("userId");
                        BaseApp.getInstance().toUserDetailActivity(mContext, "targetUserId", userId, "isFromScan",true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(result.contains("X-ADDTOGROUP:")){
                int index1 = result.indexOf("X-ADDTOGROUP:");
                int index2 = result.indexOf("}", index1);
                String jsonStr = result.substring(index1 + "X-ADDTOGROUP:".length(), index2 + 1);
                JSONObject joinGroupJsonObj;
                try {
                    joinGroupJsonObj = new JSONObject(jsonStr);
                    // Defaults keep missing fields usable: needConfirm "N" and allowJoin "Y",
                    // while a groupId or masterId left at 0 makes handleAddGroupResult log and
                    // stop.
                    long   groupId = 0, invitationFrom = 0, masterId = 0;
                    String needConfirm = "N";
                    String allowJoin = "Y";
                    if(joinGroupJsonObj.has("groupId")
                            && !joinGroupJsonObj.isNull("groupId")
                            && joinGroupJsonObj.get("groupId") != null){
                        groupId = joinGroupJsonObj.getLong("groupId");
                    }
                    if(joinGroupJsonObj.has("needConfirm")
                            && !joinGroupJsonObj.isNull("needConfirm")
                            && joinGroupJsonObj.get("needConfirm") != null){
                        needConfirm = joinGroupJsonObj.getString("needConfirm");
                    }
                    if(joinGroupJsonObj.has("allowJoin")
                            && !joinGroupJsonObj.isNull("allowJoin")
                            && joinGroupJsonObj.get("allowJoin") != null){
                        allowJoin = joinGroupJsonObj.getString("allowJoin");
                    }
                    if(joinGroupJsonObj.has("invitationFrom")
                            && !joinGroupJsonObj.isNull("invitationFrom")
                            && joinGroupJsonObj.get("invitationFrom") != null){
                        invitationFrom = joinGroupJsonObj.getLong("invitationFrom");
                    }
                    if(joinGroupJsonObj.has("masterId")
                            && !joinGroupJsonObj.isNull("masterId")
                            && joinGroupJsonObj.get("masterId") != null){
                        masterId = joinGroupJsonObj.getLong("masterId");
                    }

                    // Handles a key that is present with an empty string value, which the
                    // has/isNull checks above let through.
                    if(StringUtils.isNullOrEmpty(needConfirm)){
                        needConfirm = "N"; //默认不需确认
                    }
                    if(StringUtils.isNullOrEmpty(allowJoin)){
                        allowJoin = "Y"; //默认允许加入
                    }
                    // flag is sent on as text to match the String parameter of
                    // handleAddGroupResult.
                    handleAddGroupResult(groupId, needConfirm, allowJoin, invitationFrom, masterId,String.valueOf(flag));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(result.contains("X-APPLYJOINORG:")){
                int index1 = result.indexOf("X-APPLYJOINORG:");
                int index2 = result.indexOf("}", index1);
                String jsonStr = result.substring(index1 + "X-APPLYJOINORG:".length(), index2 + 1);
                JSONObject joinOrgJsonObj;
                try {
                    joinOrgJsonObj = new JSONObject(jsonStr);
                    long orgId = 0, fromId = 0;
                    // Both ids must be present and non-null, and then both positive; otherwise
                    // nothing is sent and no message is shown.
                    if(joinOrgJsonObj.has("orgId")
                            && !joinOrgJsonObj.isNull("orgId")
                            && joinOrgJsonObj.get("orgId") != null
                            && joinOrgJsonObj.has("fromId")
                            && !joinOrgJsonObj.isNull("fromId")
                            && joinOrgJsonObj.get("fromId") != null){
                        orgId = joinOrgJsonObj.getLong("orgId");
                        fromId = joinOrgJsonObj.getLong("fromId");
                        // Example: {"orgId":8,"fromId":3} with flag 2 sends request code 365. The
                        // reply is shown later by onEventMainThread, not here.
                        if(orgId > 0 && fromId > 0){
                            applyJoinOrg(orgId, fromId,flag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(!TextUtils.isEmpty(result) && result.startsWith("http")){
                getGDWhiteNameListByHttp(result);
            }else{
                // Fallback for unrecognised content: the raw scan text is handed to a screen under
                // the "result" extra.
                Intent intent = new Intent(mContext, ScanResultNoDealActivity.class);
                intent.putExtra("result", result);
                mContext.startActivity(intent);
            }
        }
    }
    /**
     * Asks GDRequestUtil about the scanned URL and always opens it afterwards. Only the cookie
     * flag depends on the answer.
     */
    private void getGDWhiteNameListByHttp(final String result) {
        GDRequestUtil.getGDWhiteNameListByHttp(result, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                String code = (String) map.get("errCode");
                // The value is cast to String, so errCode must be a string in the map; "S" in any
                // case sets isSetCookie to true.
                if("S".equalsIgnoreCase(code)){//在白名单
                    jump2(result, true);
                }else{//非白名单
                    jump2(result, false);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                // A failed lookup still opens the page, but without the cookie flag.
                jump2(result, false);
            }
        });

    }

    /**
     * Builds an implicit intent resolved by ActionConstans.ACTION_WEBVIEW plus the default
     * category, passing the URL and whether to set a cookie.
     */
    private void jump2(String url, boolean isSetCookie) {
        Intent it = new Intent();
        it.putExtra("url", url);
        it.putExtra("isSetCookie", isSetCookie);
        it.setAction(ActionConstans.ACTION_WEBVIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        // With a non-Activity context nothing is started, so the scan result is silently dropped.
        if (mContext instanceof Activity) {
            mContext.startActivity(it);
        }
    }

    private void getTicket() {

    }

    private void jump2WebView(String result) {
        getGDWhiteNameListByHttp(result);
    }

    /**
     * Maps flag 1, 2 and 3 to request codes 364, 365 and 366 with the same user, org and sender
     * parameters; any other flag sends nothing.
     */
    private void applyJoinOrg(long orgId, long fromId, int flag){
        if(flag == 1) {
            BaseApp.sendRequest(364, "userId", BaseApp.getUserId(),
                    "orgId", orgId, "fromId", fromId);
        }else if(flag == 2) {
            BaseApp.sendRequest(365, "userId", BaseApp.getUserId(),
                    "orgId", orgId, "fromId", fromId);
        }else if(flag == 3) {
            BaseApp.sendRequest(366, "userId", BaseApp.getUserId(),
                    "orgId", orgId, "fromId", fromId);
        }
    }
    /**
     * Posts the join request, then on success refreshes group state and either opens the group
     * chat or shows a Toast, depending on the returned group.
     */
    private void applyJoinGroup(final long groupId, String message, final long invitationFrom, long userId, String flag) {
        // Without a network connection no request is built and only the no-network Toast is shown.
        if(NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            //手机网络可用 申请加入群
            String vUrl = UrlConstants.MP_HOST + "com.dorlaria.chat.group.applyJoinGroup.biz.ext";
            JSONObject obj = new JSONObject();
            try {
                if (!StringUtils.isNullOrEmpty(message))
                    obj.put("desc", message);
                // Optional fields are left out instead of sent empty: desc when message is null or
                // empty, which it always is from handleAddGroupResult, and invitationFrom when it
                // is 0.
                if (invitationFrom != 0)
                    obj.put("invitationFrom", invitationFrom);
                obj.put("groupId", groupId);
                obj.put("userId", userId);
                RequestUtils.rest(vUrl, obj, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without errCode, or with a null one, counts as failure.
                        if (response.has("errCode") && !response.isNull("errCode")) {
                            try {
                                String errCode = String.valueOf(response.get("errCode"));
                                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                                if(!TextUtils.isEmpty(errCode) && "S".equalsIgnoreCase(errCode)) {
                                    MpGroups mpGroup = null;
                                    if (response.has("group") && !response.isNull("group")) {
                                        mpGroup = gson.fromJson(response.getJSONObject("group").toString(), MpGroups.class);
                                    }
                                    // Group listeners are notified before navigation, whether or
                                    // not the reply carried a group object.
                                    VPIMClient.getInstance().getGroupManager().broadcastGroupChange();
                                    // If the inviter is the group master, the user is assumed
                                    // already joined and the chat screen opens with the group's id
                                    // and name.
                                    if (mpGroup != null && mpGroup.groupMaster == invitationFrom) {
                                        Intent intent = new Intent(mContext, VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP"));
                                        intent.putExtra("id", mpGroup.groupId);
                                        intent.putExtra("title", mpGroup.groupName);
                                        mContext.startActivity(intent);
                                    } else if (mpGroup != null && !StringUtils.isNullOrEmpty(mpGroup.needConfirm) && mpGroup.needConfirm.equalsIgnoreCase("N")) {
                                        Intent intent = new Intent(mContext, VPIMClient.getInstance().getChatMouduleTypeManager().getActivity("GROUP"));
                                        intent.putExtra("id", mpGroup.groupId);
                                        intent.putExtra("title", mpGroup.groupName);
                                        mContext.startActivity(intent);
                                    } else if (mpGroup != null && !StringUtils.isNullOrEmpty(mpGroup.needConfirm) && mpGroup.needConfirm.equalsIgnoreCase("Y")) {
                                        Toast.makeText(mContext, R.string.apply_join_group_success_confirm, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, R.string.apply_join_group_success, Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    // A missing or null errMsg becomes empty so that the fixed
                                    // failure string is used.
                                    String errMsg;
                                    if(response.has("errMsg") && !response.isNull("errMsg")){
                                        errMsg = String.valueOf(response.get("errMsg"));
                                    }else{
                                        errMsg = "";
                                    }
                                    // Guards against a literal "null" produced by String.valueOf
                                    // on a JSON null.
                                    if(!TextUtils.isEmpty(errMsg) && !errMsg.equalsIgnoreCase("null")){
                                        Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(mContext, R.string.apply_join_group_fail, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                Toast.makeText(mContext, R.string.apply_join_group_fail, Toast.LENGTH_SHORT).show();
                                LogUtils.e("applyJoinGroup.error:" + e.getLocalizedMessage());
                            }
                        } else {
                            Toast.makeText(mContext, R.string.apply_join_group_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {

                    // Network or HTTP errors from Volley log the message and show the generic
                    // failure Toast.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtils.e("applyJoinGroup.error:" + volleyError.getLocalizedMessage());
                        Toast.makeText(mContext, mContext.getString(R.string.apply_join_group_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                // Reached only if building the request body throws JSONException; no request is
                // sent.
                Toast.makeText(mContext, R.string.apply_join_group_fail, Toast.LENGTH_SHORT).show();
                LogUtils.e("applyJoinGroup.error:" + e.getLocalizedMessage());
            }
        } else {
            //手机网络不可用
            Toast.makeText(mContext, mContext.getString(R.string.request_nonetwork), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 处理加群的结果 needConfirm邀请加群是否需要群管理员确认:Y需要N不需要|| allowJoin能否加入此群:Y能N不能
     */
    public void handleAddGroupResult(long groupId, String needConfirm, String allowJoin, long invitationFrom,long masterId, String flag) {
        // Any invalid input only logs and returns, with no user feedback. allowJoin and
        // needConfirm must be non-empty, and groupId and masterId positive.
        if(StringUtils.isNullOrEmpty(allowJoin) || StringUtils.isNullOrEmpty(needConfirm) || groupId <=0 || masterId <=0){
            LogUtils.e("QrCodeResultManger.handleAddGroupResult:the params needConfirm or allowJion is null or groupId <= 0 or masterId <= 0 ");
        }else{
            // allowJoin "N" in any case refuses the join before any confirmation is considered.
            if(allowJoin.equalsIgnoreCase("N")) {
                Toast.makeText(mContext, R.string.apply_join_group_fail, Toast.LENGTH_SHORT).show();
            } else if(needConfirm.equalsIgnoreCase("Y") && masterId != invitationFrom) {
                Intent intent = new Intent(mContext, JoinGroupConfirmActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("invitationFrom", invitationFrom);
                intent.putExtra("masterId", masterId);
                mContext.startActivity(intent);
            } else {
                // No message is given, so the request body carries no desc; the current user id
                // from BaseApp is the applicant.
                applyJoinGroup(groupId,null, invitationFrom, BaseApp.getUserId(), flag);
            }
        }

    }
}
