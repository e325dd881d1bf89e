/*
 * Decides whether a received Tinker patch may be applied, and returns
 * ShareConstants.ERROR_PATCH_OK or a failure code. The library's default checks run first. Its own
 * checks follow in a fixed order, each only while the code is still OK: free space and memory, the
 * crash count for this MD5, whether the same patch is already loaded, the retry budget, and the
 * patch's platform property. The final code is reported through VTinkerReport and decides whether
 * VTinkerManager records success, leaves its state alone, or clears its stored patch.
 */
package com.dorlaria.tinker.reporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.UpgradePatchRetry;
import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.dorlaria.app.BaseApp;
import com.dorlaria.tinker.util.VTinkerUtils;

import java.io.File;
import java.util.Properties;

/**
 * for the tinker patch listener
 */
public class VTinkerPatchListener extends DefaultPatchListener {
    private static final String TAG = "Tinker.VTinkerPatchListener";

    /**
     * 60 * 1024 * 1024 = 62,914,560 bytes, passed as the minimum to
     * VTinkerUtils.checkForPatchRecover.
     */
    protected static final long NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN = 60 * 1024 * 1024;
    private final int maxMemory;

    public VTinkerPatchListener(Context context) {
        super(context);
        // getMemoryClass gives the per-app heap limit in megabytes; it is read once here and
        // reused on every check.
        maxMemory = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        TinkerLog.i(TAG, "application maxMemory:" + maxMemory);
    }

    //在建立patch前进行检查.
    @Override
    public int patchCheck(String path, String patchMd5) {
        // Every later check runs only while the code is still OK, so the first failure wins and
        // its code is the one returned.
        File patchFile = new File(path);
        TinkerLog.i(TAG, "receive a patch file: %s, file size:%d", path, SharePatchFileUtil.getFileOrDirectorySize(patchFile));
        int returnCode = super.patchCheck(path, SharePatchFileUtil.getMD5(patchFile));

        if (returnCode == ShareConstants.ERROR_PATCH_OK) {
            //检查磁盘剩余空间及可用内容是否小于60Mb.
            returnCode = VTinkerUtils.checkForPatchRecover(NEW_PATCH_RESTRICTION_SPACE_SIZE_MIN, this.maxMemory);
        }
        if (returnCode == ShareConstants.ERROR_PATCH_OK) {

            SharedPreferences sp = context.getSharedPreferences("tinker_share_config", Context.MODE_MULTI_PROCESS);
            // Crash counts are stored per patch MD5 with 0 as the default; at 3 or more the patch
            // is refused with -9.
            int fastCrashCount = sp.getInt(patchMd5, 0);
            if (fastCrashCount >= 3) {
                returnCode = -9;
            } //检查是否是已加载的补丁，这里可以记录用户记录是否已安装成功.
            else {
                Tinker tinker = Tinker.with(context);
                if (tinker.isTinkerLoaded()) {
                    TinkerLoadResult tinkerLoadResult = tinker.getTinkerLoadResultIfPresent();
                    if (tinkerLoadResult != null && !tinkerLoadResult.useInterpretMode) {
                        String currentVersion = tinkerLoadResult.currentVersion;
                        // A patch equal to the loaded version is not applied again; it is refused
                        // with -11 but still recorded as installed through installSuccess.
                        if (patchMd5.equals(currentVersion)) {
                            returnCode = -11;
                            BaseApp.getInstance().getVTinkerManager().installSuccess();
                        }
                    }
                }
            }

            if (returnCode == ShareConstants.ERROR_PATCH_OK) {
                boolean canReTry = UpgradePatchRetry.getInstance(context).onPatchListenerCheck(patchMd5);
                if (!canReTry) {
                    returnCode = -12;
                }
            }
        }

        if (returnCode == ShareConstants.ERROR_PATCH_OK) {
            Properties properties = ShareTinkerInternals.fastGetPatchPackageMeta(patchFile);
            if (properties == null) {
                returnCode = -10;
            } else {
                final String platform = properties.getProperty("platform");
                TinkerLog.i(TAG, "get platform:" + platform);
                // A missing platform property or any value other than "all" (case ignored) gives
                // -10, as does package meta that cannot be read.
                if (platform == null || !platform.equalsIgnoreCase("all")) {
                    returnCode = -10;
                }
            }
        }
        VTinkerReport.onTryApply(returnCode == ShareConstants.ERROR_PATCH_OK);
        Log.e("tag", "returnCode is " + returnCode);
        // -12 comes only from a refused retry, and raises the retry limit to 10000; any other
        // failure except RUNNING and -11 clears the stored patch id and the installed patch.
        if (returnCode == -12) {
            UpgradePatchRetry.getInstance(BaseApp.getInstance().getApplicationInstance()).setMaxRetryCount(10000);
        } else if (returnCode != ShareConstants.ERROR_PATCH_RUNNING && returnCode != ShareConstants.ERROR_PATCH_OK
                && returnCode != -11) {
            BaseApp.getInstance().getVTinkerManager().initInstallState();
        }
        return returnCode;
    }
}
