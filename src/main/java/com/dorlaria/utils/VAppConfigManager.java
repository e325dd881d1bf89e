/*
 * Process-wide feature switches with fixed defaults. Only getters exist, so every caller sees the
 * values set in the field initialisers.
 */
package com.dorlaria.utils;

/**
 * 功能开关
 */
public class VAppConfigManager {

    private static final VAppConfigManager instance = new VAppConfigManager();

    /**
     * The wallet starts switched off, while the other three switches start switched on.
     */
    private boolean walletEnable = false;//钱包
    private boolean appUserRedPoint = true;//应用待办红点
    private boolean appUseServiceOrder = true;//应用按服务端顺序排列
    private boolean sendMessageEnable = true;//短信验证码

    public static VAppConfigManager getInstance() {
        return instance;
    }

    public boolean isWalletEnable() {
        return walletEnable;
    }

    public boolean isAppUserRedPoint() {
        return appUserRedPoint;
    }

    public boolean isAppUseServiceOrder() {
        return appUseServiceOrder;
    }

    public boolean isSendMessageEnable() {
        return sendMessageEnable;
    }
}
