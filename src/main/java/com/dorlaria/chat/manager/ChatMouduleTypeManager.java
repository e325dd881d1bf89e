/*
 * Reads a resource array of "type|table class|activity class" entries and maps each type to its
 * two classes for later lookup.
 */
package com.dorlaria.chat.manager;

import android.content.Context;

import com.dorlaria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 会话模块类型配置（chat_moudule_types：“类型|消息表类|聊天界面类”）
 */
public class ChatMouduleTypeManager {
    private Map<String, Class> mouduleClasses = new HashMap<>();
    private Map<String, Class<?>> activities = new HashMap<>();

    public ChatMouduleTypeManager(Context context) {
        for (String item : context.getResources().getStringArray(R.array.chat_moudule_types)) {
            // The pipe is escaped because split takes a regex; "a|b|c" gives ["a", "b", "c"].
            String[] parts = item.split("\\|");
            try {
                mouduleClasses.put(parts[0], Class.forName(parts[1]));
                activities.put(parts[0], Class.forName(parts[2]));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 模块类型对应的消息表实体类
     */
    public Class getMouduleClass(String moduleType) {
        return mouduleClasses.get(moduleType);
    }

    /**
     * 模块类型对应的聊天界面
     */
    public Class<?> getActivity(String moduleType) {
        return activities.get(moduleType);
    }
}
