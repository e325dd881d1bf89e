/*
 * Reports fingerprint lock state; only hardware support is actually checked.
 */
package com.dorlaria.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import com.dorlaria.app.BaseApp;

/**
 * 指纹锁：应用中尚无指纹设置，只报告设备是否支持指纹
 */
public class FingerprintLockUtil {

    private static final FingerprintLockUtil instance = new FingerprintLockUtil();

    public static FingerprintLockUtil getInstance() {
        return instance;
    }

    /**
     * 该用户是否设置了指纹锁（暂无设置入口）
     */
    public boolean isLocked(String userCode) {
        // Always false, whatever userCode is.
        return false;
    }

    public boolean isSupportFingerprint() {
        // Fingerprint hardware is checked only from API 23 (M) upward; older devices always get
        // false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BaseApp.getInstance().getApplicationInstance()
                .getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }

    /**
     * 是否开启了指纹验证（暂无设置入口）
     */
    public boolean isOpenFingerprint() {
        // Always false.
        return false;
    }
}
