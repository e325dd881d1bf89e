/*
 * Reads and writes single values in one private preferences file named by PREF_NAME. The file is
 * fetched through the application instance on every call, so BaseApp must be initialised before
 * any of these methods run.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlaria.app.BaseApp;

/**
 * 应用级的 SharedPreferences 读写
 */
public class SharedPreferencesUtils {

    /**
     * Stored values are found by this file name; a different name would start from an empty file.
     */
    public static final String PREF_NAME = "vplus_pref";

    private static SharedPreferences getPref() {
        return BaseApp.getInstance().getApplicationInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return getPref().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        // commit writes on the calling thread and its boolean result is ignored; each setter, and
        // remove, commits only its own key.
        getPref().edit().putLong(key, value).commit();
    }

    public static String getString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPref().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        getPref().edit().remove(key).commit();
    }
}
