/*
 * Chat input box; adds nothing to EditText beyond the constructor used for XML inflation.
 */
package com.dorlaria.chat.keyboard.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框
 */
public class ITBEditText extends EditText {
    public ITBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
