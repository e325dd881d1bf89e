/*
 * In-memory map from user id to name and avatar, filled by putUser and read when chat items are
 * bound.
 */
package com.dorlaria.chat.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户基本信息（姓名、头像）缓存，聊天条目按发送者 id 取用
 */
public class UserBaseInfoManager {
    protected Context mContext;
    private Map<Long, String[]> users = new HashMap<>();

    public UserBaseInfoManager(Context context) {
        this.mContext = context;
    }

    public void putUser(long userId, String name, String avatar) {
        // Slot 0 is the name and slot 1 the avatar; a second put for the same id replaces both,
        // and ids never put read back as "".
        users.put(userId, new String[]{name, avatar});
    }

    public String getUserName(long userId) {
        return users.containsKey(userId) ? users.get(userId)[0] : "";
    }

    public String getUserAvatar(long userId) {
        return users.containsKey(userId) ? users.get(userId)[1] : "";
    }
}
