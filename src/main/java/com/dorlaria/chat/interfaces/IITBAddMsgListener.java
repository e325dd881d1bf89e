package com.dorlaria.chat.interfaces;

import com.dorlaria.beans.gen.MpPhysicalFiles;

/**
 * 输入栏产生的消息（文件）交给聊天界面发送
 */
public interface IITBAddMsgListener {
    /**
     * 上传文件并发送文件消息
     */
    void uploadFile(MpPhysicalFiles file);
}
