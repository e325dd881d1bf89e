/*
 * Passes the current user's avatar, name, signature and gender straight to HJSDK.updateUserInfo.
 */
package com.dorlaria.huajiao;

import android.content.Context;

import com.huajiao.sdk.shell.HJSDK;

/**
 * 把当前用户的资料同步给花椒
 */
public class HJLoginManager {

    public static void updateUserInfo(Context context, String avatar, String userName, String signature, String gender) {
        HJSDK.updateUserInfo(avatar, userName, signature, gender);
    }
}
