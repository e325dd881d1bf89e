/*
 * Sends group messages and pulls new ones over Volley, saving each state change through
 * DbOperationUtils and announcing it to IMsgChangeListener instances. A send marks the message
 * SENDING, then SUCCESS with the server msgId followed by a pull, or ERROR; a pull asks for
 * messages after the highest stamp stored locally. Messages waiting for a file upload sit in a set
 * of clientIds until UploadFileMsgManager calls sendPendingMsg or removePendingMsg.
 */
package com.dorlaria.chat.manager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时消息客户端：群消息发送、按消息戳拉取、待发送（等文件上传）的消息；群组管理器全应用共用一个
 */
public class VPIMClient {
    private static VPIMClient instance;
    private static BaseApp instanceApp;
    /** 静态：BaseApp.getVPIMClient() 每次新建客户端，监听者必须登记在同一个管理器上 */
    protected static GroupManager mGroupManager;
    private ChatMouduleTypeManager chatMouduleTypeManager;
    private Set<String> pendingMsgs = new HashSet<>();
    private List<IMsgChangeListener> msgChangeListeners = new ArrayList<>();

    /**
     * 当前应用的客户端
     */
    public static synchronized VPIMClient getInstance() {
        // The cached client is replaced whenever BaseApp.getInstance() returns a different object
        // than the one it came from; synchronized stops two threads from fetching at once.
        if (instance == null || instanceApp != BaseApp.getInstance()) {
            instanceApp = BaseApp.getInstance();
            instance = instanceApp.getVPIMClient();
        }
        return instance;
    }

    public GroupManager getGroupManager() {
        if (mGroupManager == null) {
            mGroupManager = new GroupManager();
        }
        return mGroupManager;
    }

    public ChatMouduleTypeManager getChatMouduleTypeManager() {
        // Unlike the group manager, this one belongs to the client and is rebuilt after
        // getInstance switches to a new client.
        if (chatMouduleTypeManager == null) {
            chatMouduleTypeManager = new ChatMouduleTypeManager(BaseApp.getInstance().getApplicationInstance());
        }
        return chatMouduleTypeManager;
    }

    /**
     * 退出登录/切换用户时清理
     */
    public void clear() {
        // Only pending ids and message listeners are dropped; the static group manager keeps its
        // state.
        pendingMsgs.clear();
        msgChangeListeners.clear();
    }

    public void addMsgChangeListener(IMsgChangeListener listener) {
        if (!msgChangeListeners.contains(listener)) {
            msgChangeListeners.add(listener);
        }
    }

    public void removeMsgChangeListener(IMsgChangeListener listener) {
        msgChangeListeners.remove(listener);
    }

    /**
     * 消息有变化（errMsg 为空表示成功）
     */
    public void notifyMsgChange(String errMsg) {
        // Loops over a copy so listeners may add or remove themselves inside onMsgChange.
        for (IMsgChangeListener listener : new ArrayList<>(msgChangeListeners)) {
            listener.onMsgChange(errMsg);
        }
    }

    /**
     * 消息等待其文件上传完成后再发送
     */
    public void addPendingMsg(String msgClientId) {
        pendingMsgs.add(msgClientId);
    }

    public void removePendingMsg(String msgClientId) {
        pendingMsgs.remove(msgClientId);
    }

    /**
     * 文件上传完成：发送仍在等待中的消息
     */
    public void sendPendingMsg(MpGroupMsgHis msg) {
        // Set.remove returns true only for an id still pending, so each pending message is sent at
        // most once and one already removed by removePendingMsg is skipped.
        if (pendingMsgs.remove(msg.clientId)) {
            sendGroupMsg(msg);
        }
    }

    /**
     * 发送群消息：成功后记下 msgId 并拉取新消息（带回服务器的消息戳），失败标记 ERROR
     */
    public void sendGroupMsg(final MpGroupMsgHis msg) {
        // SENDING is saved before the network check so the list can show progress; with no network
        // the message goes straight to ERROR and no request is made.
        msg.sendState = "SENDING";
        save(msg);
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            sendFail(msg, getString(R.string.request_nonetwork));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("userId", BaseApp.getUserId());
            params.put("groupId", msg.groupId);
            params.put("clientId", msg.clientId);
            params.put("fromType", msg.fromType);
            params.put("msgType", msg.msgType);
            params.put("messageContent", msg.messageContent);
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.sendGroupMsg.biz.ext", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Only errCode "S" counts as success; any other reply, including one without
                    // errCode, marks ERROR with the server's errMsg.
                    if ("S".equals(response.optString("errCode"))) {
                        msg.msgId = response.optLong("msgId");
                        msg.sendState = "SUCCESS";
                        save(msg);
                        // Listeners hear of a successful send through the pull's
                        // notifyMsgChange(null), not from this branch.
                        pullGroupMsg();
                    } else {
                        sendFail(msg, response.optString("errMsg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sendFail(msg, getString(R.string.request_error));
                }
            });
        } catch (JSONException e) {
            sendFail(msg, e.getMessage());
        }
    }

    private void sendFail(MpGroupMsgHis msg, String errMsg) {
        msg.sendState = "ERROR";
        save(msg);
        // A null error text is passed on as an empty string, leaving null for the success call in
        // pullGroupMsg.
        notifyMsgChange(errMsg == null ? "" : errMsg);
    }

    private void save(MpGroupMsgHis msg) {
        DbOperationUtils.saveListData2DataBase(Collections.singletonList(msg));
    }

    /**
     * 拉取本地最大消息戳之后的群消息并存库
     */
    public void pullGroupMsg() {
        if (!NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
            notifyMsgChange(getString(R.string.request_nonetwork));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("userId", BaseApp.getUserId());
            // Only messages newer than the highest stamp already stored are requested, so each
            // pull continues from what the last one saved.
            params.put("msgStamp", DbOperationUtils.getMaxMsgStampFromGroupHis());
            RequestUtils.rest(UrlConstants.MP_HOST + "com.dorlaria.chat.group.queryGroupMsgByStamp.biz.ext", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A reply with errCode "S" but no msgs field takes the else branch and reports
                    // its errMsg, which optString gives as "" when absent.
                    if ("S".equals(response.optString("errCode")) && response.has("msgs")) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<MpGroupMsgHis> list = gson.fromJson(response.optJSONArray("msgs").toString(), new TypeToken<List<MpGroupMsgHis>>() {
                        }.getType());
                        for (MpGroupMsgHis his : list) {
                            // Pulled messages are stored as delivered group messages whatever the
                            // payload carries in these two fields.
                            his.moduleType = "GROUP";
                            his.sendState = "SUCCESS";
                        }
                        DbOperationUtils.saveListData2DataBase(list);
                        notifyMsgChange(null);
                    } else {
                        notifyMsgChange(response.optString("errMsg"));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    notifyMsgChange(getString(R.string.request_error));
                }
            });
        } catch (JSONException e) {
            notifyMsgChange(e.getMessage());
        }
    }

    private static String getString(int resId) {
        return BaseApp.getInstance().getApplicationInstance().getString(resId);
    }

    public interface IMsgChangeListener {
        void onMsgChange(String errMsg);
    }
}
