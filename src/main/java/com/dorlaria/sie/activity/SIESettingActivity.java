/*
 * Settings screen built on SettingActivity that adds a way to clear downloaded app files and
 * replaces cache clearing, logout, exit and the update check. Each clearing action is confirmed
 * first in a PublicDialog, whose left button confirms and right button cancels. It then shows a
 * mask, deletes on an AsyncTask background thread, and in onPostExecute hides the mask and shows a
 * toast. The update check registers a listener with PgyUpdateManager and offers a download dialog
 * when a newer version is reported.
 */
package com.dorlaria.sie.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chinasie.vchatplus.project012.R;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.file.FileUtils;
import com.dorlaria.mine.SettingActivity;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.widget.PublicDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SIESettingActivity extends SettingActivity {

    /**
     * Set up in initView after super.initView so the base views exist first; a click opens the
     * confirmation dialog before anything is deleted.
     */
    RelativeLayout layoutClearFile;

    /**
     * 初始化view页面
     */
    @Override
    protected void initView() {
        super.initView();
        layoutClearFile = (RelativeLayout) this.findViewById(R.id.reallayout_setting_clear_app_file);
        layoutClearFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDownloadFileDialog();
            }
        });
    }

    /**
     * 清除缓存
     */
    @Override
    protected void clearCache() {
        showMask(null, getString(R.string.dialog_clear_cache));
        // No arguments are passed to execute; the work is fixed and ignores the parameter array.
        AsyncTask<List<File>, Object, Object> task = new AsyncTask<List<File>, Object, Object>() {
            @Override
            protected Object doInBackground(List<File>[] fileLists) {
                // Glide's disk cache must be cleared off the main thread, which is why this runs
                // in doInBackground together with deleting the image cache directory.
                Glide.get(BaseApp.getInstance().getApplicationInstance()).clearDiskCache();
                FileUtils.deleteFile(new File(FilePathConstants.APP_IMAGE_CACHE_PATH));
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                hideMask();
                Toast.makeText(SIESettingActivity.this, getString(R.string.dialog_clear_cache_clean_finish), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * 显示清除缓存弹窗
     */
    @Override
    protected void showClearCacheDialog() {
        final PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(R.string.dialog_clear_cache_title));
        dialog.setContent(getString(R.string.dialog_clear_cache_content));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing starts only after the left button confirms.
                clearCache();
            }
        });

        dialog.setRightButton(getString(R.string.dialog_cancel));
        // No action is attached to the cancel button.
        dialog.setRightButtonClick(null);
        dialog.showDialog();
    }

    /**
     * 显示清除APP相关文件
     */
    protected void showClearDownloadFileDialog() {
        final PublicDialog dialog = new PublicDialog(this);
        dialog.setTitle(getString(com.dorlaria.R.string.dialog_alert_title));
        dialog.setContent(getString(R.string.dialog_clear_download_file));
        dialog.setLeftButton(getString(R.string.dialog_sure));
        dialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDownloadFile();
            }
        });

        dialog.setRightButton(this.getString(R.string.dialog_cancel));
        dialog.setRightButtonClick(null);
        dialog.showDialog();
    }

    /**
     * 清除APP沙盒下的文件
     */
    private void clearDownloadFile() {
        // Four root folders are handed to clearAppFileAction; deleteAppFile removes only the files
        // directly inside each, so subfolders and their contents stay.
        File appShopFile = new File(FilePathConstants.APP_FILE_APPSHOP_PATH);
        File chatFile = new File(FilePathConstants.APP_FILE_CHAT_PATH);
        File videoFile = new File(FilePathConstants.APP_VIDEO_ROOT_PATH);
        File imageFile = new File(FilePathConstants.APP_IMAGE_ROOT_PATH);
        List<File> list = new ArrayList<>();
        list.add(appShopFile);
        list.add(chatFile);
        list.add(videoFile);
        list.add(imageFile);
        clearAppFileAction(list);
    }

    /**
     * 注销
     */
    @Override
    protected void logout() {
        // LoginUtil.logout does the session teardown; this page then finishes.
        LoginUtil.logout(this);
        this.finish();
    }

    /**
     * 退出应用
     */
    @Override
    protected void exit() {
        LogoutEvent event = new LogoutEvent();
        EventBus.getDefault().post(event);
        finish();
        // The exit event is posted and the page finished before the process is killed, since
        // nothing after killProcess runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 检测新版本
     */
    @Override
    protected void onCheckNewVersionClick() {
        // 调用pgy
        PgyUpdateManager.register(this, new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(final String result) {
                // 将新版本信息封装到AppBean中
                final AppBean appBean = getAppBeanFromString(result);
                final PublicDialog publicDialog = new PublicDialog(SIESettingActivity.this);
                publicDialog.setTitle(R.string.dialog_upgrade_title);
                publicDialog.setContent(getString(R.string.dialog_upgrade_content, appBean.getVersionName()));
                publicDialog.setLeftButton(BaseApp.getInstance().getApplicationInstance().getString(R.string.dialog_sure));
                publicDialog.setLeftButtonClick(new PublicDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownloadTask(SIESettingActivity.this, appBean.getDownloadURL());
                    }
                });
                publicDialog.setRightButton(BaseApp.getInstance().getApplicationInstance().getString(R.string.dialog_cancel));
                publicDialog.setRightButtonClick(new PublicDialog.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                publicDialog.showDialog();
            }

            @Override
            public void onNoUpdateAvailable() {
                toast(getString(R.string.toast_upgrade_lastest_current));
            }
        });
    }

    /**
     * A plain file is deleted. A folder is removed only when it is empty or listFiles returns
     * null; otherwise just its direct files go and the folder stays. Delete results are not
     * checked, so a failed deletion passes silently.
     */
    public void deleteAppFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] listFiles = file.listFiles();
                if (listFiles == null || listFiles.length == 0) {
                    file.delete();
                } else {
                    // 只删除目录下的文件，不处理子目录
                    for (int i = 0; i < listFiles.length; i++) {
                        if (listFiles[i].isFile()) {
                            listFiles[i].delete();
                        }
                    }
                }
            }

        }
    }

    /**
     * 删除APP沙盒下的文件
     */
    public void clearAppFileAction(final List<File> fileList) {
        // A null or empty list returns before the mask is shown, so no mask is left on screen.
        if (fileList == null || 0 == fileList.size()) {
            return;
        }
        showMask(null, getString(R.string.dialog_clear_app_file));
        AsyncTask<List<File>, Object, Object> task = new AsyncTask<List<File>, Object, Object>() {

            @Override
            protected final Object doInBackground(List<File>[] fileLists) {
                // The list given to execute arrives as fileLists[0]; entries that are null or no
                // longer exist are skipped.
                for (File pathItem : fileLists[0]) {
                    if (pathItem != null && pathItem.exists()) {
                        deleteAppFile(pathItem);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                super.onPostExecute(object);
                // Runs on the main thread once the loop ends, so the toast appears even when some
                // deletions failed.
                hideMask();
                Toast.makeText(SIESettingActivity.this, getString(R.string.toast_clear_app_file), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute(fileList);
    }
}
