/*
 * Checks run before a patch is installed: storage and memory limits, foreground state, and a
 * one-time screen-off listener.
 */
package com.dorlaria.tinker.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlaria.app.BaseApp;
import com.dorlaria.utils.AppLockUtils;

/**
 * 补丁安装相关的检查
 */
public class VTinkerUtils {

    public static final int ERROR_PATCH_ROM_SPACE = -21;//剩余存储空间不足
    public static final int ERROR_PATCH_MEMORY_LIMIT = -22;//可用内存不足

    /**
     * 检查剩余存储空间及应用可用内存（maxMemory 单位 MB）是否不少于 minSpace 字节
     *
     * @return 0 可以安装
     */
    public static int checkForPatchRecover(long minSpace, int maxMemory) {
        // Storage is checked first, so when both limits fail the storage code is returned.
        if (BaseApp.getInstance().getApplicationInstance().getFilesDir().getUsableSpace() < minSpace) {
            return ERROR_PATCH_ROM_SPACE;
        }
        // Long arithmetic avoids int overflow, as 4096 MB would overflow int; e.g. maxMemory 64
        // gives 67108864 bytes, below a 100 MB minSpace of 104857600, so -22 is returned.
        if (maxMemory * 1024L * 1024L < minSpace) {
            return ERROR_PATCH_MEMORY_LIMIT;
        }
        return 0;
    }

    public static boolean isBackground() {
        // True when the app is not in the foreground.
        return !AppLockUtils.isRunningForeground(BaseApp.getInstance().getApplicationInstance());
    }

    /**
     * 监听一次灭屏
     */
    public static class ScreenState {

        public interface IOnScreenOff {
            void onScreenOff();
        }

        /**
         * Registered on the given context; the receiver unregisters itself on the first
         * screen-off, so the callback fires at most once, and a null callback is allowed.
         */
        public ScreenState(final Context context, final IOnScreenOff onScreenOffInterface) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        context.unregisterReceiver(this);
                        if (onScreenOffInterface != null) {
                            onScreenOffInterface.onScreenOff();
                        }
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
