/*
 * Thin static wrappers around the live-streaming SDK: log in, look up a live feed, watch a
 * broadcast or start one. login stores the returned id in HJManager. isLogin checks that stored
 * id, so an SDK session left behind by a different app user does not count as logged in.
 */
package com.dorlaria.huajiao.Util;

import android.app.Activity;
import android.content.Context;

import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.liveplay.HJLivePlaySDK;
import com.huajiao.sdk.shell.HJSDK;
import com.dorlaria.huajiao.interfaces.LoginCallBack;
import com.dorlaria.utils.StringUtils;

/**
 * 花椒直播 SDK 调用
 */
public class HJRequestUtil {

    /** SDK 已登录, 且登录的是当前用户 */
    public static boolean isLogin() {
        // Both checks are needed: the SDK may still report a session while HJManager returns null
        // because the app user has changed.
        return HJSDK.isLogin() && !StringUtils.isNullOrEmpty(HJManager.getInstance().getHjId());
    }

    /**
     * 用本应用的用户 id 登录花椒; 成功后记下花椒 id
     */
    public static void login(Context context, String partnerUserId, String partnerType, final LoginCallBack callBack) {
        HJSDK.login(partnerUserId, partnerType, new PartnerResultCallback<String>() {
            @Override
            public void onSuccess(String hjId) {
                // Stored before callBack runs, so getHjId() already returns the new id inside
                // onSuccess. callBack is used without a null check, so callers must pass one.
                HJManager.getInstance().setHjId(hjId);
                callBack.onSuccess(hjId);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                callBack.onFailure(errCode, msg);
            }
        });
    }

    /** 查直播信息; 直播已结束则 onFailure */
    public static void getFeedInfo(String relatedId, PartnerResultCallback<FocusInfo> callback) {
        HJLiveSDK.getFeedInfo(relatedId, callback);
    }

    /** 观看直播 */
    public static void watchLive(Activity activity, FocusInfo info) {
        HJLivePlaySDK.watchLive(activity, info);
    }

    /** 开始直播 */
    public static void startLive(Activity activity, String latitude, String longitude) {
        HJLiveSDK.startLive(activity, latitude, longitude);
    }
}
