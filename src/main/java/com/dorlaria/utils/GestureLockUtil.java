/*
 * Stores and checks a per-user gesture as a hex SHA-256 digest in shared preferences. saveGesture
 * writes, isLocked tests presence, checkGesture compares digests, and clearGesture removes the
 * entry; the preference key is the fixed prefix followed by userCode.
 */
package com.dorlaria.utils;

import java.security.MessageDigest;

/**
 * 手势密码：按用户保存手势（经 SHA-256 摘要）并校验。手势为依次连接的点序号，如 "01258"
 */
public class GestureLockUtil {

    private static final String KEY_GESTURE = "KEY_GESTURE_LOCK_";

    private static final GestureLockUtil instance = new GestureLockUtil();

    public static GestureLockUtil getInstance() {
        return instance;
    }

    /**
     * 该用户是否设置了手势密码
     */
    public boolean isLocked(String userCode) {
        // A null or empty userCode always counts as unlocked, without reading preferences.
        return !StringUtils.isNullOrEmpty(userCode)
                && !StringUtils.isNullOrEmpty(SharedPreferencesUtils.getString(KEY_GESTURE + userCode, ""));
    }

    public void saveGesture(String userCode, String gesture) {
        SharedPreferencesUtils.setString(KEY_GESTURE + userCode, digest(gesture));
    }

    public boolean checkGesture(String userCode, String gesture) {
        // Returns false when no gesture is saved, so a missing entry never matches.
        return isLocked(userCode) && digest(gesture).equals(SharedPreferencesUtils.getString(KEY_GESTURE + userCode, ""));
    }

    public void clearGesture(String userCode) {
        SharedPreferencesUtils.remove(KEY_GESTURE + userCode);
    }

    /**
     * Produces 64 lowercase hex characters; %02x keeps leading zeros and writes a negative byte
     * such as -1 as "ff".
     */
    private static String digest(String gesture) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(gesture.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Wraps checked encoding and algorithm exceptions as unchecked ones.
            throw new IllegalStateException(e);
        }
    }
}
