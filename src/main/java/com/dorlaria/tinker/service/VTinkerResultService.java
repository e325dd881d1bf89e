/*
 * Receives the outcome of a Tinker patch run and passes it to VTinkerManager on the main thread.
 * On success it deletes the raw patch file and, when the new patch needs it, ends the app process.
 * The kill happens at once when the app is in the background, otherwise after the screen turns
 * off.
 */
package com.dorlaria.tinker.service;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.lib.util.TinkerServiceInternals;
import com.dorlaria.app.BaseApp;
import com.dorlaria.tinker.util.VTinkerUtils;
import com.dorlaria.utils.StringUtils;

import java.io.File;

public class VTinkerResultService extends DefaultTinkerResultService {
    private static final String TAG = "Tinker.VTinkerResultService";

    /**
     * A null result is only logged; nothing is reported or killed.
     */
    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            TinkerLog.e(TAG, "VTinkerResultService received null result!!!!");
            return;
        }
        TinkerLog.i(TAG, "VTinkerResultService receive result: %s", result.toString());

        //first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        // The manager callbacks run on the main looper, after this method has already moved on to
        // deleting the file and scheduling the kill.
        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(result.isSuccess){
                    BaseApp.getInstance().getVTinkerManager().installSuccess();
                }else{
                    // A failure is reported with an empty message unless the exception has a
                    // non-empty localized message.
                    String errorMsg = "";
                    if(result.e != null && !StringUtils.isNullOrEmpty(result.e.getLocalizedMessage())){
                        errorMsg = result.e.getLocalizedMessage();
                    }
                    BaseApp.getInstance().getVTinkerManager().installFail(errorMsg);
                }
            }
        });

        if (result.isSuccess) {
            // The raw file is deleted on every success, including when no restart is needed.
            deleteRawPatchFile(new File(result.rawPatchFilePath));

            //if success and newPatch, delete the raw file and restart the process
            if (checkIfNeedKill(result)) {
                if(VTinkerUtils.isBackground()){
                    TinkerLog.i(TAG, "it is in background, just restart process");
                    restartProcess();
                }else{
                    //otherwise restart when the screen turns off
                    TinkerLog.i(TAG, "tinker wait screen to restart process");
                    // The ScreenState object is not kept here; the kill happens only when its
                    // screen-off callback fires.
                    new VTinkerUtils.ScreenState(getApplicationContext(), new VTinkerUtils.ScreenState.IOnScreenOff() {
                        @Override
                        public void onScreenOff() {
                            restartProcess();
                        }
                    });
                }
            } else {
                TinkerLog.i(TAG, "I have already install the newly patch version!");
            }
        }
    }

    /**
     * Kills this process by its own pid; nothing here starts it again.
     */
    private void restartProcess() {
        TinkerLog.i(TAG, "app is background now, i can kill quietly");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
