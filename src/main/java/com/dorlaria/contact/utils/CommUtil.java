/*
 * Static helpers that each call a platform service directly: copying text to the clipboard,
 * placing a phone call, hiding the soft keyboard, and reading a stored flag for unread friend
 * requests. No state is kept between calls.
 */
package com.dorlaria.contact.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * 通用工具：复制、拨号、隐藏软键盘、新朋友提醒状态
 */
public class CommUtil {

    /** 复制到剪贴板 */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** 拨打电话（需 CALL_PHONE 权限） */
    public static void dialPhone(Context context, String phone) {
        // ACTION_CALL places the call at once instead of opening the dialer. The phone string is
        // appended to "tel:" unchanged, so any spaces or symbols go into the URI as they are.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // NEW_TASK is needed because the context may be an application or other non-Activity
        // context, and starting an activity from one of those without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 隐藏软键盘 */
    public static void hideSoftInputFromWindow(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** 是否有未读的新朋友申请（pref newFriendState = "Y"） */
    public static boolean getNewFriendState() {
        // A missing key falls back to "", so the result is true only when the stored value is
        // exactly "Y".
        return "Y".equals(SharedPreferencesUtils.getString("newFriendState", ""));
    }
}
