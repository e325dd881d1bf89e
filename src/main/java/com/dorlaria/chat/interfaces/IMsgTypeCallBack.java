package com.dorlaria.chat.interfaces;

import com.dorlaria.beans.gen.AbstractMsgHis;

/**
 * 消息类型条目回调给聊天界面的事件
 */
public interface IMsgTypeCallBack {
    /**
     * 点击发送失败图标，重新发送
     */
    void onReSendClickListener(AbstractMsgHis bean);

    /**
     * 长按消息
     */
    void onLongClickListener(String type, AbstractMsgHis bean);
}
