/*
 * Builds the emoji list once from two parallel resource arrays, pairing each name with the icon at
 * the same index.
 */
package com.dorlaria.chat.keyboard.manager;

import android.content.Context;
import android.content.res.TypedArray;

import com.dorlaria.R;
import com.dorlaria.chat.bean.ITBEmojiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情列表：名称取自 smiley_values，图标取自 smiley_icons（一一对应）
 */
public class ITBEmojiManager {
    private List<ITBEmojiBean> emojiIconList = new ArrayList<>();

    public ITBEmojiManager(Context context) {
        String[] names = context.getResources().getStringArray(R.array.smiley_values);
        TypedArray icons = context.getResources().obtainTypedArray(R.array.smiley_icons);
        for (int i = 0; i < names.length; i++) {
            // The names drive the loop. An index with no icon gets 0, which EmojiUtil treats as
            // "not an emoji".
            emojiIconList.add(new ITBEmojiBean(names[i], icons.getResourceId(i, 0)));
        }
        // A TypedArray must be recycled after use.
        icons.recycle();
    }

    public List<ITBEmojiBean> getEmojiIconList() {
        return emojiIconList;
    }
}
