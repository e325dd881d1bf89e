/*
 * Static helpers for the app's version name and a per-device id.
 */
package com.dorlaria.contact.utils;

import android.content.Context;
import android.provider.Settings;

import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.UUID;

/**
 * 应用及设备信息
 */
public class ApkInfoUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设备 id：ANDROID_ID，取不到时用首次生成并保存的 UUID
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is empty, a random UUID is made once and saved under DEVICE_ID, and
        // later calls read that saved value back.
        if (StringUtils.isNullOrEmpty(id)) {
            id = SharedPreferencesUtils.getString("DEVICE_ID", "");
            if (StringUtils.isNullOrEmpty(id)) {
                id = UUID.randomUUID().toString();
                SharedPreferencesUtils.setString("DEVICE_ID", id);
            }
        }
        return id;
    }
}
