/*
 * Keeps the app's hot patch in line with what the server reports for the current app version.
 * getLastPatchByVersion sends request 952, and its EventBus reply leads to
 * disposeLastPatchByVersion. That method either removes the installed patch or downloads the
 * server's patch and hands it to Tinker. The chosen server patch is held in vPatch. installSuccess
 * or installFail, called from the patch listener and the result service, turn it into a stored
 * patch id, a local database row or a history record sent with request 951.
 * checkInstallPatchForUserHis makes sure the installed patch has a history record on the server.
 */
package com.dorlaria.tinker.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.contact.utils.ApkInfoUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.mutildownload.DownloadException;
import com.dorlaria.mutildownload.DownloadManager;
import com.dorlaria.mutildownload.DownloadRequest;
import com.dorlaria.mutildownload.interfaces.DownLoadCallBack;
import com.dorlaria.plugin.beans.gen.MpPatchUserHis;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VTinkerManager {
    /**
     * SharedPreferences key for the id of the last installed patch; 0 means none.
     */
    private final String KEY_SP_LASTEST_PATCH_ID = "LAST_PATCH_ID";
    /**
     * Set only when the server returns a patch; while it is null, installSuccess and installFail
     * do nothing.
     */
    private MpPlatformPatchV vPatch;

    public VTinkerManager() {
        // EventBus rejects registering the same subscriber twice, so this check avoids that error
        // when the instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * install patch for your apk
     *
     * @param con             context
     * @param patchAddressUrl local patch file path
     */
    public void installPatch(Context con, String patchAddressUrl) {
        if (con == null || StringUtils.isNullOrEmpty(patchAddressUrl)) {
            LogUtils.e(getClass().getName() + ".installPatch:the parameter con or path is null");
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                //目前不做任何提示.
            }
        });
        // Tinker runs the patch check and install asynchronously; the outcome reaches
        // VTinkerPatchListener and VTinkerResultService, not this method.
        TinkerInstaller.onReceiveUpgradePatch(con, patchAddressUrl);
    }

    public void cleanPatch(Context con) {
        if (con == null) {
            LogUtils.e(getClass().getName() + ".cleanPatch:the parameter con is null");
            return;
        }
        // Resetting the stored id to 0 makes the next server lookup see a mismatch, so a returned
        // patch is downloaded again.
        SharedPreferencesUtils.setLong(KEY_SP_LASTEST_PATCH_ID, 0);
        Tinker.with(con).cleanPatch();
    }


    //根据版本号查询最大补丁号，进入后回去，如果与本地有冲突时，进行相应的调整.
    public void getLastPatchByVersion(long userId, String versionName) {
        // The reply is not returned here; it arrives as an EventBus event handled by
        // onEventGetLastPatchByVersion.
        if (userId == 0 || StringUtils.isNullOrEmpty(versionName)) {
            LogUtils.e(getClass().getName() + "VTinkerManager.getLastPatchByVersion:the pamars userId is 0 or versionName is null");
            return;
        }
        BaseApp.sendRequest(952,
                "userId", userId,
                "versionName", versionName,
                "versionType", "ANDROID");
    }

    /**
     * Subscribed to Object, this receives every event on the default bus and acts only on code
     * 952; a null or empty response map is ignored.
     */
    @Subscribe
    public void onEventGetLastPatchByVersion(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent completeEvent = (RequestCompleteEvent) object;
            if (completeEvent.what == 952) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> result = (HashMap<String, Object>) completeEvent.response;
                if (result != null && result.size() > 0) {
                    MpPlatformPatchV mpPlatformPatchV = null;
                    if (result.get("patch") != null) {
                        mpPlatformPatchV = (MpPlatformPatchV) result.get("patch");
                    }
                    // A map without a "patch" entry still calls disposeLastPatchByVersion with
                    // null, which removes the installed patch.
                    disposeLastPatchByVersion(mpPlatformPatchV);
                }
            }
        } else {
            // On error, a no-network message is filled in when the exception is NoConnectionError
            // or the message is blank; nothing else follows.
            if (object instanceof RequestErrorEvent) {
                RequestErrorEvent errorEvent = (RequestErrorEvent) object;
                if (errorEvent.what == 952) {
                    if (errorEvent != null && errorEvent.exception != null
                            && errorEvent.exception instanceof NoConnectionError) {
                        errorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
                    }
                    if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
                        errorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
                    }
                }
            }
        }
    }

    public void insertUserHis(long userId, MpPatchUserHis mpPatchUserHis) {
        // Valid input is sent as request 951, and onEventInsertUserHis handles the reply.
        if (userId == 0 || mpPatchUserHis == null) {
            LogUtils.e(getClass().getName() + "VTinkerManager.insertUserHis:the pamars userId is 0 or mpPatchUserHis is null");
            return;
        }
        BaseApp.sendRequest(951,
                "userId", userId,
                "userHis", mpPatchUserHis);
    }

    /**
     * This handler also receives every bus event, but acts on code 951 only.
     */
    @Subscribe
    public void onEventInsertUserHis(Object object) {
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent completeEvent = (RequestCompleteEvent) object;
            if (completeEvent.what == 951) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> result = (HashMap<String, Object>) completeEvent.response;
                if (result != null && result.size() > 0) {
                    // String.valueOf turns a missing errCode into "null", so only an explicit "S",
                    // in any case, counts as success.
                    String errCode = String.valueOf(result.get("errCode"));
                    if (TextUtils.isEmpty(errCode) || !"S".equalsIgnoreCase(errCode)) {
                        String errMsg = (String) result.get("errMsg");
                        if (!TextUtils.isEmpty(errMsg)) {
                        }
                    } else {
                        if (result.get("userHis") != null) {
                            MpPatchUserHis mpPatchUserHis = (MpPatchUserHis) result.get("userHis");
                            if (mpPatchUserHis != null) {
                                // The returned record is stamped with the current app version name
                                // before it is created or updated locally, so lookups by version
                                // name can find it.
                                mpPatchUserHis.setVersionName(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
                                DAOUtils.saveEntity(mpPatchUserHis, DAOUtils.MODE_CREATE_OR_UPDATE);
                            }
                        }
                    }
                }
            }
        } else {
            if (object instanceof RequestErrorEvent) {
                RequestErrorEvent errorEvent = (RequestErrorEvent) object;
                if (errorEvent.what == 951) {
                    if (errorEvent != null && errorEvent.exception != null
                            && errorEvent.exception instanceof NoConnectionError) {
                        errorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
                    }
                    if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
                        errorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
                    }
                }
            }
        }
    }

    /**
     * Compares the server's patch with the local database row for this app version, the loaded
     * state and the stored id.
     */
    protected void disposeLastPatchByVersion(MpPlatformPatchV patchV) {
        MpPlatformPatchV dbPatch = DbOperationUtils.getLastPatchVByVersionName(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
        if (patchV == null) {
            //只需要删除已安装的补丁
            cleanPatch(BaseApp.getInstance().getApplicationInstance());
            if (dbPatch != null) {
                DbOperationUtils.cleanMpPlatformPatchVByVersion(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
            }
        } else {
            boolean isInstall = Tinker.with(BaseApp.getInstance().getApplicationInstance()).isTinkerLoaded();
            long vPatchId = SharedPreferencesUtils.getLong(KEY_SP_LASTEST_PATCH_ID, 0);
            if (dbPatch != null) {
                // Any one mismatch starts a download. For example, database id 5, stored id 5, a
                // loaded patch and server id 6 gives a download; with all ids at 6 and a loaded
                // patch nothing happens.
                if (!isInstall
                        || dbPatch.getPatchId() != patchV.getPatchId()
                        || vPatchId != patchV.getPatchId()) {
                    //走下载流程,并先删除原补丁
                    String patchName = StringUtils.isNullOrEmpty(patchV.getPatchName())
                            ? patchV.getPatchId() + "" : patchV.getPatchName();
                    downLoadPathFile(patchName, patchName, patchV.getFilePath());
                }
            } else {
                //走下载流程
                String patchName = StringUtils.isNullOrEmpty(patchV.getPatchName())
                        ? patchV.getPatchId() + "" : patchV.getPatchName();
                downLoadPathFile(patchName, patchName, patchV.getFilePath());
            }
            // vPatch is set even when nothing is downloaded, so a later installSuccess from the
            // listener's already-loaded case still has the server patch to record.
            vPatch = patchV;
        }

    }

    /**
     * Callers pass the same value as tag and file name; an empty tag, name or URL stops here
     * without downloading.
     */
    protected void downLoadPathFile(final String tag, final String fileName, String fileUrl) {
        if (TextUtils.isEmpty(tag) || StringUtils.isNullOrEmpty(fileUrl)
                || StringUtils.isNullOrEmpty(fileName)) {
            return;
        }
        // An older file of the same name is removed first, so the file found on completion comes
        // from this download.
        File fileT = new File(FilePathConstants.APP_FILE_TINKER_PATCH_PATH, fileName);
        if (fileT.exists()) {
            FileUtils.deleteFile(fileT);
        }
        final DownloadRequest request = new DownloadRequest.Builder()
                .setFileName(fileName)
                .setUrl(fileUrl)
                .setFolder(new File(FilePathConstants.APP_FILE_TINKER_PATCH_PATH)).build();
        DownloadManager.getInstance()
                .init(BaseApp.getInstance().getApplicationInstance());
        DownloadManager.getInstance().sieDownload(request, tag, new DownLoadCallBack() {
            @Override
            public void onStarted(final String flag) {
                if (flag.equalsIgnoreCase(tag)) {
                    Handler handlerApp = new Handler(Looper.getMainLooper());
                    handlerApp.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }

            @Override
            public void onConnecting(String tag) {

            }

            @Override
            public void onConnected(String tag, long total, boolean isRangeSupport) {

            }


            @Override
            public void onProgress(String tag, long finished, long total, int progress) {

            }

            @Override
            public void onCompleted(final String flag) {
                // Only the callback for this tag installs; the file path is rebuilt from the same
                // folder and name used for the request.
                if (flag.equalsIgnoreCase(tag)) {
                    //安装补丁.
                    File file = new File(FilePathConstants.APP_FILE_TINKER_PATCH_PATH, fileName);
                    if (file != null && file.exists()) {
                        installPatch(BaseApp.getInstance().getApplicationInstance(), file.getAbsolutePath());
                    }
                }
            }

            @Override
            public void onDownloadPaused(final String tag) {
            }

            @Override
            public void onDownloadCanceled(final String tag) {
            }

            // Failed, paused and canceled downloads do nothing, so state stays as it was until the
            // next server lookup.
            @Override
            public void onFailed(final String tag, DownloadException errorMessage) {
            }
        });
    }

    /**
     * Called after a patch is applied or found already loaded; storing vPatch's id and saving it
     * lets the next disposeLastPatchByVersion find matching ids and skip the download.
     */
    public void installSuccess() {
        if (vPatch != null) {
            //记录已安装的补丁id，并更新本地补丁.
            SharedPreferencesUtils.setLong(KEY_SP_LASTEST_PATCH_ID, vPatch.getPatchId());
            DbOperationUtils.cleanMpPlatformPatchVByVersion(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
            DAOUtils.saveEntity(vPatch, DAOUtils.MODE_CREATE_OR_UPDATE);
        }
    }

    public void installFail(String error) {
        if (vPatch != null) {
            // The failure message becomes the remark of an ERROR history record for vPatch's id.
            MpPatchUserHis mpPatchUserHis = getDefaultMpPatchUserHis(vPatch.getPatchId(), TinkerConstances.PatchState_ERROR, error);
            insertUserHis(BaseApp.getUserId(), mpPatchUserHis);
        }
    }

    /**
     * 恢复本地状态.
     */
    public void initInstallState() {
        // Called by the patch listener when a check fails; it has the same effect as cleanPatch
        // with the application context.
        cleanPatch(BaseApp.getInstance().getApplicationInstance());
    }

    //检查补丁安装记录.
    public void checkInstallPatchForUserHis() {
        // Uses the database row saved by installSuccess for the current version to decide what
        // history to keep.
        MpPlatformPatchV dbPatch = DbOperationUtils.getLastPatchVByVersionName(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
        if (dbPatch == null) {
            MpPatchUserHis userHis = DbOperationUtils.getLastMpPatchUserHisByVersionName(ApkInfoUtil.getVersionName(BaseApp.getInstance().getApplicationInstance()));
            if (userHis != null) {
                //只需要删除用户安装记录
                DbOperationUtils.cleanMpPatchUserHis();
            }
        } else {
            MpPatchUserHis userHis = DbOperationUtils.getLastMpPatchUserHisByPatchId(dbPatch.getPatchId());
            // With no history for the patch, all history is cleared and a COMPLETE record is sent;
            // it is saved locally only when the server replies "S", so this repeats on each call
            // until then.
            if (userHis == null) {
                DbOperationUtils.cleanMpPatchUserHis();
                MpPatchUserHis mpPatchUserHis = getDefaultMpPatchUserHis(dbPatch.getPatchId(), TinkerConstances.PatchState_COMPLETE, "");
                //网络传送历史记录
                insertUserHis(BaseApp.getUserId(), mpPatchUserHis);
            }
        }
    }

    /**
     * Creation and update fields get the same user id and time, and Build.MODEL fills both the
     * system and phone model.
     */
    public MpPatchUserHis getDefaultMpPatchUserHis(long patchId, String status, String remark) {

        long userId = BaseApp.getUserId();
        Date currentTime = new Date();
        MpPatchUserHis mpPatchUserHis = new MpPatchUserHis();
        mpPatchUserHis.setCreatedBy(userId);
        mpPatchUserHis.setCreationDate(currentTime);
        mpPatchUserHis.setDeviceId(ApkInfoUtil.getDeviceId(BaseApp.getInstance().getApplicationInstance()));
        mpPatchUserHis.setLastUpdateDate(currentTime);
        mpPatchUserHis.setLastUpdatedBy(userId);
        mpPatchUserHis.setPatchId(patchId);
        mpPatchUserHis.setSystemModel(Build.MODEL);
        mpPatchUserHis.setRemark(remark);
        mpPatchUserHis.setStatus(status);
        mpPatchUserHis.setSysName("ANDROID");
        mpPatchUserHis.setSysVersionDesc(Build.VERSION.RELEASE);
        mpPatchUserHis.setUpgradeTime(currentTime);
        mpPatchUserHis.setUserId(userId);
        mpPatchUserHis.setPhoneModel(Build.MODEL);
        return mpPatchUserHis;
    }
}
