/*
 * Opens apps of three kinds and tracks installs of hybrid packages. callApp sends H5 apps and
 * installed hybrid apps to the in-app web host, and launches native apps by package name. For a
 * hybrid app not yet installed, it records an AppInstallTask keyed by app id and starts a
 * download. DownloadEvents tagged APP update that task and, on completion, call the
 * downloadAppFinish hook, which may run UnzipThread. Every install ends in onInstallComplete or
 * onInstallError, which drop the task and notify listeners.
 */
package com.dorlaria.appshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpAppHisV;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.DownloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 打开应用：H5 与混合应用（HYBRID，先下载安装）在 H5 页面中打开，原生应用按包名启动。
 * 混合应用的安装：下载（DownloadEvent）→ downloadAppFinish → 解压（UnzipThread）→ onInstallComplete
 */
public class AppLauncher {
    /**
     * The instance comes from BaseApp, so a subclass can be supplied there. It is registered on
     * EventBus once, when first fetched.
     */
    private static AppLauncher instance;
    protected List<ILauncherListener> listeners = new ArrayList<ILauncherListener>();
    /**
     * Keyed by app id. A present key means an install is in progress, and only download events for
     * such ids are handled.
     */
    private final Map<Long, AppInstallTask> installTasks = new HashMap<Long, AppInstallTask>();

    public static synchronized AppLauncher getInstance() {
        if (instance == null) {
            instance = BaseApp.getInstance().getAppLauncher();
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void addListener(ILauncherListener l) {
        // Duplicates are ignored, so adding the same listener twice still notifies it once.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(ILauncherListener l) {
        listeners.remove(l);
    }

    public void callApp(Context context, long appHisId) {
        MpAppHisV app = DAOUtils.getEntity(MpAppHisV.class, appHisId);
        if (app != null) {
            callApp(context, app);
        }
    }

    public void callApp(Context context, MpAppHisV app) {
        callApp(context, app, null);
    }

    public void callApp(Context context, MpAppHisV app, HashMap<String, String> params) {
        if (app == null) {
            return;
        }
        String type = app.getAppType();
        // A hybrid app that is not yet on disk is installed instead of opened. Opening it
        // afterwards is left to the listeners.
        if ("HYBRID".equalsIgnoreCase(type) && !hybirdAppExists(app)) {
            AppInstallTask task = new AppInstallTask();
            task.newVersion = app;
            // A second call for the same app replaces the earlier task.
            installTasks.put(app.getAppId(), task);
            downloadHybirdApp(app);
            return;
        }
        Intent it;
        if ("HYBRID".equalsIgnoreCase(type) || "H5".equalsIgnoreCase(type)) {
            // H5 页面宿主（清单中以此 action 声明）
            it = new Intent(context.getPackageName() + ".webview.view");
            // Setting the package keeps this implicit intent inside the app.
            it.setPackage(context.getPackageName());
            it.putExtra("appHisId", app.getAppHisId());
            // Only H5 apps get a url extra; hybrid apps are identified by appHisId alone.
            if ("H5".equalsIgnoreCase(type)) {
                it.putExtra("url", app.getAppUrl());
            }
            // Caller params are added after the fixed extras, so a key named url or appHisId
            // overwrites them.
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    it.putExtra(e.getKey(), e.getValue());
                }
            }
        } else {
            // A missing package name and an app not installed on the device both lead to the
            // not-installed toast.
            it = app.packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(app.packageName);
            if (it == null) {
                Toast.makeText(context, context.getString(R.string.app_not_installed, app.getAppName()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    /** 混合应用是否已安装（子类按自己的目录判断） */
    public boolean hybirdAppExists(MpAppHisV app) {
        return false;
    }

    /** 下载混合应用包（子类决定下载位置） */
    public void downloadHybirdApp(MpAppHisV app) {
        // The base class has no download location, so the install fails at once and listeners get
        // onInstallError.
        onInstallError(app.getAppId());
    }

    /** 应用包下载完成（子类解压到自己的目录） */
    protected void downloadAppFinish(AppInstallTask task) {
        onInstallError(task.newVersion.getAppId());
    }

    public void uninstallApp(MpAppHisV app) {
        // Deletes the local rows for this app id, then removes the app from the SetupAppMgr list.
        DAOUtils.deleteDataSimple(MpAppHisV.class, "APP_ID", app.getAppId());
        onDeleteComplete(app.getAppId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadEvent event) {
        // Only APP downloads count here. Their sourceId is the app id used as the installTasks
        // key.
        if (event.task == null || !"APP".equals(event.task.sourceCode)) {
            return;
        }
        AppInstallTask task = installTasks.get(event.task.sourceId);
        // With no task, the install was cancelled or has already ended, so late events are
        // dropped.
        if (task == null) {
            return;
        }
        // Progress of 100 or more completes the download and a negative value fails it. Values in
        // between are fractions stored as percent, so 0.5 stores 50.
        if (event.progress >= 100f) {
            task.progress = 100;
            downloadAppFinish(task);
        } else if (event.progress < 0) {
            onInstallError(event.task.sourceId);
        } else {
            task.progress = (int) (event.progress * 100);
            // Only intermediate progress asks SetupAppMgr to redraw; completion and failure reach
            // the UI through the listeners.
            SetupAppMgr.getInstance().notifyStateChanged();
        }
    }

    public AppInstallTask findInstallTask(long appId) {
        return installTasks.get(appId);
    }

    protected boolean hasInstallTask(long appId) {
        return installTasks.containsKey(appId);
    }

    protected AppInstallTask removeInstallTask(long appId) {
        return installTasks.remove(appId);
    }

    protected void onInstallComplete(long appId) {
        // The task is removed before listeners run, so findInstallTask returns null inside their
        // callbacks. newVersion is null if no task existed.
        AppInstallTask task = removeInstallTask(appId);
        // Iterates over a copy so listeners can add or remove themselves during the callback.
        for (ILauncherListener l : new ArrayList<ILauncherListener>(listeners)) {
            l.onInstallComplete(appId, task == null ? null : task.newVersion);
        }
    }

    protected void onInstallError(long appId) {
        removeInstallTask(appId);
        for (ILauncherListener l : new ArrayList<ILauncherListener>(listeners)) {
            l.onInstallError(appId);
        }
    }

    /** 取消安装：下载结果不再处理 */
    protected void onInstallCancel(long appId) {
        removeInstallTask(appId);
    }

    protected void onDeleteComplete(long appId) {
        SetupAppMgr.getInstance().removeApp(appId);
    }

    /** 删除失败时应用保留在列表中 */
    protected void onDeleteError(long appId) {
    }

    /** 取消关注公众号后，本地只需移除该应用（onDeleteComplete 已完成） */
    protected void afterUnFollow(MpAppHisV app, long appId) {
    }

    /**
     * progress runs from 0 to 100, and newVersion is the record to open once the install is done.
     */
    public static class AppInstallTask {
        public int progress;
        public MpAppHisV newVersion;
    }

    public interface ILauncherListener {
        void onInstallComplete(long appId, MpAppHisV newVersion);

        void onInstallError(long appId);
    }

    /** 解压应用包到 targetDir，完成后在主线程回调 onInstallComplete / onInstallError */
    public class UnzipThread extends Thread {
        /**
         * The caller sets all three fields before start; run reads them on the worker thread.
         */
        public long appId;
        public String srcFile;
        public String targetDir;

        @Override
        public void run() {
            boolean ok = true;
            // try-with-resources closes the zip even if an entry fails. Any exception stops
            // extraction and reports an error, and files already written stay on disk.
            try (ZipFile zip = new ZipFile(srcFile)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    File f = new File(targetDir, entry.getName());
                    // Entries whose canonical path lies outside targetDir, such as ../x, are
                    // skipped without failing the install.
                    if (!f.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath())) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because a zip need not list directory
                    // entries before the files inside them.
                    f.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(f)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
            final boolean success = ok;
            // The result is posted to the main looper because listeners update views.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        onInstallComplete(appId);
                    } else {
                        onInstallError(appId);
                    }
                }
            });
        }
    }
}
