/*
 * Small string checks built on regular-expression and trim tests, plus a byte-size formatter that
 * picks B, KB, MB or GB.
 */
package com.dorlaria.utils;

import java.text.DecimalFormat;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only text counts as empty: "  " trims to length 0.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否为手机号（1 开头的 11 位数字）
     */
    public static boolean isMobile(String str) {
        // matches needs the whole string to fit, so "13800000001" passes, while a number with a
        // leading "+86" or with 12 digits fails.
        return str != null && str.matches("1\\d{10}");
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * 文件大小显示，如 1024 → "1.00KB"
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Thresholds are powers of 1024. 1023 gives "1023B" with no decimals, and 1536 gives 1536
        // / 1024 = 1.5, shown as "1.50KB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        // Everything from 1024 MB upward stays in GB, so 2 TB prints as "2048.00GB".
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
