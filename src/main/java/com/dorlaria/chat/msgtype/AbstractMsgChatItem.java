/*
 * Base for the chat list's item types. The concrete classes are listed by name in a string-array
 * resource and built by reflection in that order. Each subclass says which messages it handles
 * (isSupport with a bean), which layout id a message uses (getViewType) and which layout ids it
 * can bind (isSupport with an int). Subclasses share initBaseInfo for avatar, name and send state,
 * and initLongClickListener for passing long presses to the screen.
 */
package com.dorlaria.chat.msgtype;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.AbstractMsgHis;
import com.dorlaria.chat.interfaces.IMsgTypeCallBack;
import com.dorlaria.chat.manager.UserBaseInfoManager;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一种消息类型的列表条目；viewType 即条目布局 id。已登记的类型见 chat_msg_types（按顺序匹配）
 */
public abstract class AbstractMsgChatItem {
    protected Context mContext;
    protected Map<String, Object> config;

    /**
     * 按 chat_msg_types 配置创建各消息类型条目
     */
    public static List<AbstractMsgChatItem> createMsgChatItems(Context con, Map<String, Object> config) {
        List<AbstractMsgChatItem> items = new ArrayList<>();
        for (String className : con.getResources().getStringArray(R.array.chat_msg_types)) {
            try {
                // Each class needs a public no-argument constructor; a missing class, a failing
                // constructor or a wrong type is printed and skipped, so the other types still
                // load.
                AbstractMsgChatItem item = (AbstractMsgChatItem) Class.forName(className).newInstance();
                // onCreate runs before the item is added, so every returned item already has its
                // context and config.
                item.onCreate(con, config);
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    public void onCreate(Context con, Map<String, Object> config) {
        this.mContext = con;
        this.config = config;
    }

    /**
     * Returns a layout resource id; isSupport(int) of the same class has to accept every id
     * returned here.
     */
    public abstract int getViewType(AbstractMsgHis bean);

    public abstract void onBindViewHolder(Context con, RecyclerView.ViewHolder viewHolder, int position, AbstractMsgHis bean, IMsgTypeCallBack msgTypeCallBack);

    public abstract boolean isSupport(AbstractMsgHis bean);

    public abstract boolean isSupport(int viewType);

    public void onDestroy() {
    }

    /**
     * 公共部分：发送者头像、姓名，发送中进度、发送失败图标（点击重发）
     */
    protected void initBaseInfo(RecyclerView.ViewHolder viewHolder, final AbstractMsgHis bean, int position, final IMsgTypeCallBack msgTypeCallBack) {
        UserBaseInfoManager userInfo = BaseApp.getInstance().getUserInfoManager();
        // The avatar view is used without a null check, while the name, progress and state views
        // are optional and checked.
        ImageLoaderUtils.loadAvatar(mContext, (ImageView) viewHolder.itemView.findViewById(R.id.img_chat_item_avatar), userInfo.getUserAvatar(bean.fromId));
        TextView name = (TextView) viewHolder.itemView.findViewById(R.id.tv_chat_item_name);
        if (name != null) {
            name.setText(userInfo.getUserName(bean.fromId));
        }
        View sending = viewHolder.itemView.findViewById(R.id.pb_chat_item_sending);
        View state = viewHolder.itemView.findViewById(R.id.img_chat_item_state);
        if (sending != null) {
            // sendState is matched ignoring case, so "SENDING" and "sending" both show the
            // progress bar; any other state hides both the bar and the error icon.
            sending.setVisibility("SENDING".equalsIgnoreCase(bean.sendState) ? View.VISIBLE : View.GONE);
        }
        if (state != null) {
            state.setVisibility("ERROR".equalsIgnoreCase(bean.sendState) ? View.VISIBLE : View.GONE);
            // The resend listener is attached even while the icon is hidden, so only its
            // visibility decides whether it can be tapped.
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msgTypeCallBack != null) {
                        msgTypeCallBack.onReSendClickListener(bean);
                    }
                }
            });
        }
    }

    /**
     * 长按交给聊天界面处理
     */
    protected void initLongClickListener(Context con, final String type, long userId, RecyclerView.ViewHolder viewHolder, View target, int position, final AbstractMsgHis bean, final IMsgTypeCallBack msgTypeCallBack) {
        if (target == null) {
            return;
        }
        target.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgTypeCallBack != null) {
                    msgTypeCallBack.onLongClickListener(type, bean);
                }
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            }
        });
    }
}
