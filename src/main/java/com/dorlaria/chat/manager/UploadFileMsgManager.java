/*
 * Tracks file uploads that belong to chat messages. A caller first links a file clientId to its
 * message with addFileMsgInfo, then reports onUploadStart, onUploadProgress and finally
 * onUploadSuccess or onUploadFail, and both final calls drop the file from both maps. On success
 * the webPath is merged into the message's JSON content, the message is saved, and a group message
 * that VPIMClient still holds as pending is sent.
 */
package com.dorlaria.chat.manager;

import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.beans.gen.MpGroupMsgHis;
import com.dorlaria.chat.util.DbOperationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件消息的上传状态：按文件 clientId 记录进度，回调时报告消息 clientId（界面条目以它为键）；
 * 上传完成后把 webPath 写入消息内容并发送
 */
public class UploadFileMsgManager {
    /**
     * Registration ignores duplicates, and every notification loops over a copy so a listener may
     * unregister itself inside its callback.
     */
    private List<IUploadStatusListener> listeners = new ArrayList<>();
    /** 文件 clientId → 消息 */
    private Map<String, AbstractMsgHis> fileMsgs = new HashMap<>();
    /** 文件 clientId → 进度（上传中才有） */
    private Map<String, Integer> progressMap = new HashMap<>();

    public void registerUploadReceiver(IUploadStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterUploadReceiver(IUploadStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean isUploading(String fileClientId) {
        return progressMap.containsKey(fileClientId);
    }

    /**
     * Unknown or finished uploads report 0, the same as a just-started one; isUploading tells them
     * apart.
     */
    public int getUploadProgress(String fileClientId) {
        Integer progress = progressMap.get(fileClientId);
        return progress == null ? 0 : progress;
    }

    public void addFileMsgInfo(String fileClientId, AbstractMsgHis msg, String moduleType) {
        msg.moduleType = moduleType;
        fileMsgs.put(fileClientId, msg);
    }

    public void onUploadStart(String fileClientId) {
        progressMap.put(fileClientId, 0);
    }

    public void onUploadProgress(String fileClientId, int progress) {
        progressMap.put(fileClientId, progress);
        AbstractMsgHis msg = fileMsgs.get(fileClientId);
        for (IUploadStatusListener listener : new ArrayList<>(listeners)) {
            // Before addFileMsgInfo has run, msg is null and listeners get the file clientId in
            // place of a message clientId.
            listener.onUploadProgressListener(msg == null ? fileClientId : msg.clientId, msg, progress);
        }
    }

    public void onUploadSuccess(String fileClientId, String webPath) {
        // Progress is cleared before the lookup, so even an unlinked file stops counting as
        // uploading; an unlinked file then returns with no listener call.
        progressMap.remove(fileClientId);
        AbstractMsgHis msg = fileMsgs.remove(fileClientId);
        if (msg == null) {
            return;
        }
        // If messageContent is not a JSON object the error is only printed, and the unchanged
        // message is still saved, announced and sent.
        try {
            JSONObject content = new JSONObject(msg.messageContent);
            content.put("webPath", webPath);
            msg.messageContent = content.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbOperationUtils.saveListData2DataBase(Collections.singletonList(msg));
        for (IUploadStatusListener listener : new ArrayList<>(listeners)) {
            listener.onUploadMsgSuccessListener(msg.clientId, msg);
        }
        if (msg instanceof MpGroupMsgHis) {
            VPIMClient.getInstance().sendPendingMsg((MpGroupMsgHis) msg);
        }
    }

    public void onUploadFail(String fileClientId, String error) {
        progressMap.remove(fileClientId);
        AbstractMsgHis msg = fileMsgs.remove(fileClientId);
        if (msg == null) {
            return;
        }
        // The message is saved as ERROR and dropped from VPIMClient's pending set, so
        // sendPendingMsg can no longer send it.
        msg.sendState = "ERROR";
        DbOperationUtils.saveListData2DataBase(Collections.singletonList(msg));
        VPIMClient.getInstance().removePendingMsg(msg.clientId);
        for (IUploadStatusListener listener : new ArrayList<>(listeners)) {
            listener.onUploadMsgFailListener(msg.clientId, error, msg);
        }
        VPIMClient.getInstance().notifyMsgChange(error);
    }

    public interface IUploadStatusListener {
        void onUploadProgressListener(String clientId, AbstractMsgHis bean, int progress);

        void onUploadMsgSuccessListener(String clientId, AbstractMsgHis bean);

        void onUploadMsgFailListener(String clientId, String error, AbstractMsgHis bean);
    }
}
