/*
 * Reads the running app's version name from the package manager.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorlaria.app.BaseApp;

/**
 * 设备/应用信息
 */
public class DeviceUtils {

    /** 当前应用版本名 */
    public static String getVersionName() {
        Context context = BaseApp.getInstance().getApplicationInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty string instead of throwing.
            return "";
        }
    }
}
