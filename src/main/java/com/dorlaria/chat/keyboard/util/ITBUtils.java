/*
 * Static helpers for the input bar. They show and hide the soft keyboard, keep the last measured
 * keyboard height in shared preferences, and delete backward in the edit box so that an emoji
 * token is removed as one unit.
 */
package com.dorlaria.chat.keyboard.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * 输入栏工具：软键盘开关、键盘高度、删除（表情整体删除）
 */
public class ITBUtils {
    private static final String KEY_KEYBOARD_HEIGHT = "ITB_KEYBOARD_HEIGHT";

    public static void closeSoftKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, so there is still a window token to
        // hide from.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void openSoftKeyboard(EditText edit) {
        // Focus comes first, because the keyboard is shown for the focused view.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 上次记录的键盘高度（像素），未记录时取屏高的 2/5
     */
    public static int getKeyBoardHeighFromSharedPre(Context context) {
        // Multiplies before dividing in int math; for example, 1920 × 2 / 5 = 768.
        long def = context.getResources().getDisplayMetrics().heightPixels * 2 / 5;
        return (int) SharedPreferencesUtils.getLong(KEY_KEYBOARD_HEIGHT, def);
    }

    public static void saveKeyBoardHeigh2SharedPre(Context context, int height) {
        SharedPreferencesUtils.setLong(KEY_KEYBOARD_HEIGHT, height);
    }

    /**
     * 删除光标前一个字符；光标前是完整表情文本（如 [微笑]）时整体删除
     */
    public static void delClick(EditText edit) {
        int end = edit.getSelectionStart();
        // Covers a cursor at the start, and the negative value returned when there is no cursor.
        if (end <= 0) {
            return;
        }
        Editable text = edit.getText();
        int start = end - 1;
        // Example: for "ab[x]" with the cursor at 5, '[' is found at 2. If "[x]" is a known emoji,
        // characters 2 to 5 are removed; otherwise only ']' is removed.
        if (text.charAt(start) == ']') {
            int open = text.toString().lastIndexOf('[', start);
            if (open >= 0 && EmojiUtil.getEmojiIcon(text.subSequence(open, end).toString()) != 0) {
                start = open;
            }
        }
        text.delete(start, end);
    }
}
