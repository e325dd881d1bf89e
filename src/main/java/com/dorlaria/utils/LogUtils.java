/*
 * Writes error-level log lines, either under the shared TAG or under a tag the caller gives.
 */
package com.dorlaria.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static final String TAG = "vplus";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null", so a null message still logs.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
