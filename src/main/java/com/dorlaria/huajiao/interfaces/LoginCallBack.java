/*
 * The outcome of HJRequestUtil.login: either the SDK user id, or the SDK's error code and message.
 */
package com.dorlaria.huajiao.interfaces;

/**
 * 花椒直播登录回调
 */
public interface LoginCallBack {

    /** hjId: 花椒用户 id */
    void onSuccess(String hjId);

    void onFailure(int errCode, String msg);
}
