/*
 * Binds "TEXT" messages to a left or right bubble, with the content passed through EmojiUtil
 * before display.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.keyboard.util.EmojiUtil;

/**
 * 文本消息（含表情）
 */
public class ChatTextView extends AbstractMsgChatItem {

    @Override
    public int getViewType(AbstractMsgHis bean) {
        // Right-hand layout only when fromType is "USER" in any case and fromId equals the
        // logged-in user; for example fromType "user" with the own id goes right, while a null
        // fromType or another sender goes left.
        if (bean.fromType != null && bean.fromType.equalsIgnoreCase("USER") && bean.fromId == BaseApp.getUserId()) {
            return R.layout.item_chat_text_right;
        }
        return R.layout.item_chat_text_left;
    }

    @Override
    public void onBindViewHolder(Context con, RecyclerView.ViewHolder viewHolder, int position, AbstractMsgHis bean, IMsgTypeCallBack msgTypeCallBack) {
        initBaseInfo(viewHolder, bean, position, msgTypeCallBack);
        // Both text layouts must contain this view; it is used without a null check.
        TextView tvContent = (TextView) viewHolder.itemView.findViewById(R.id.tv_chat_item_content);
        tvContent.setText(EmojiUtil.getEmojiText(bean.messageContent, tvContent.getPaint()));
        initLongClickListener(con, "TEXT", BaseApp.getUserId(), viewHolder, tvContent, position, bean, msgTypeCallBack);
    }

    @Override
    public boolean isSupport(AbstractMsgHis bean) {
        return bean != null && "TEXT".equals(bean.msgType);
    }

    @Override
    public boolean isSupport(int viewType) {
        // Accepts exactly the two ids getViewType can return.
        return viewType == R.layout.item_chat_text_left || viewType == R.layout.item_chat_text_right;
    }
}
