/*
 * Turns names into upper-case Latin spellings through ICU's Han-Latin; Latin-ASCII transform, and
 * derives from them the single index letter used for sorting and the side letter bar.
 */
package com.dorlaria.contact.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 汉字转拼音（通讯录按拼音排序、取首字母）
 */
public class CharacterParser {

    /**
     * Created lazily on first use and shared by all instances.
     */
    private static Transliterator transliterator;
    /**
     * Results cached by input string, shared across instances and guarded by the class lock.
     */
    private static Map<String, String> sellings = new HashMap<String, String>();

    /**
     * 汉字串转大写拼音，如 "张三" → "ZHANG SAN"；非汉字同样转为大写
     */
    public String getSelling(String chs) {
        if (TextUtils.isEmpty(chs)) {
            return "";
        }
        // The class lock covers both the shared cache and the lazy creation of the shared
        // transliterator.
        synchronized (CharacterParser.class) {
            String selling = sellings.get(chs);
            if (selling == null) {
                if (transliterator == null) {
                    transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                selling = transliterator.transliterate(chs).toUpperCase(Locale.ENGLISH);
                sellings.put(chs, selling);
            }
            return selling;
        }
    }

    /**
     * 首字母 A-Z，其他为 "#"
     */
    public String getSortLetter(String name) {
        String selling = getSelling(name);
        // Example: "张三" is spelled "ZHANG SAN" and gives "Z". "123" starts with '1' and an empty
        // name spells "", so both give "#".
        if (selling.length() > 0 && selling.charAt(0) >= 'A' && selling.charAt(0) <= 'Z') {
            return selling.substring(0, 1);
        }
        return "#";
    }
}
