/*
 * Turns emoji text inside a message into images. Each bracketed token is looked up in the emoji
 * list, and each known token is covered by an image span sized to the paint's text height.
 */
package com.dorlaria.chat.keyboard.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.bean.ITBEmojiBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文本（如 [微笑]）转为图片
 */
public class EmojiUtil {
    /**
     * Matches '[', one or more non-bracket characters, then ']'. Nested or unclosed brackets don't
     * match; for example, in "a[x]b[y" only "[x]" is a candidate.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 表情文本对应的图标，不是表情时为 0
     */
    public static int getEmojiIcon(String name) {
        // Linear scan of the whole list for an exact name match.
        for (ITBEmojiBean bean : BaseApp.getInstance().getEmojiManager().getEmojiIconList()) {
            if (bean.getName().equals(name)) {
                return bean.getIcon();
            }
        }
        return 0;
    }

    /**
     * 把文本中的表情替换为与文字同高的图片
     */
    public static CharSequence getEmojiText(String text, Paint paint) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        // Square icon whose side equals the text size, truncated to int; for example, 42.5 becomes
        // 42.
        int size = (int) paint.getTextSize();
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (matcher.find()) {
            int icon = getEmojiIcon(matcher.group());
            // Tokens that aren't emojis stay as plain text.
            if (icon != 0) {
                Drawable drawable = BaseApp.getInstance().getApplicationInstance().getResources().getDrawable(icon);
                drawable.setBounds(0, 0, size, size);
                span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
