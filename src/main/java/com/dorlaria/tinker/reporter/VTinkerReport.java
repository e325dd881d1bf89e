/*
 * Logs whether a patch could be applied.
 */
package com.dorlaria.tinker.reporter;

import com.tencent.tinker.lib.util.TinkerLog;

/**
 * 补丁安装情况上报（记录日志）
 */
public class VTinkerReport {
    private static final String TAG = "Tinker.VTinkerReport";

    public static void onTryApply(boolean success) {
        TinkerLog.i(TAG, "try to apply patch, can apply:" + success);
    }
}
