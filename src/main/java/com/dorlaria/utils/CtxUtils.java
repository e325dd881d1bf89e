/*
 * Asks the package manager whether an action can be handled.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Context 相关工具
 */
public class CtxUtils {

    /** 是否有页面响应该 action */
    public static boolean isIntentExisting(Context context, String action) {
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY counts only activities that declare the default category, the same
        // ones an implicit startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
