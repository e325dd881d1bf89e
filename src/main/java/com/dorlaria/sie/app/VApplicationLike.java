/*
 * Application delegate for Tinker: it installs Tinker as soon as the base context is attached,
 * before any onCreate, so patches can load early. onCreate then builds VPApp by hand, hands it the
 * real Application and runs its onCreate, and after that starts plugin messaging, HJSDK, location
 * tracking and a screen-on receiver that checks the gesture lock. The receiver is registered on
 * the Application and never removed, so it lasts as long as the process.
 */
package com.dorlaria.sie.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.dorlaria.atlas.PluginsApi;
import com.dorlaria.huajiao.HJLocationManager;
import com.huajiao.sdk.shell.HJSDK;
import com.dorlaria.tinker.reporter.VTinkerPatchListener;
import com.dorlaria.tinker.service.VTinkerResultService;
import com.dorlaria.utils.AppLockManager;
import com.dorlaria.utils.MyActivityManager;

/**
 * VApplication（Tinker 入口）创建的应用代理：安装 Tinker，再启动 VPApp
 */
public class VApplicationLike extends DefaultApplicationLike {

    public VApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                            long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Guards against installing Tinker a second time if the context is attached again.
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(this, new DefaultLoadReporter(base), new DefaultPatchReporter(base),
                    new VTinkerPatchListener(base), VTinkerResultService.class, new UpgradePatch());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VPApp app = new VPApp();
        // VPApp is not the system's Application, so it needs the real instance before its onCreate
        // runs.
        app.setApplicationInstance(getApplication());
        app.onCreate();
        // 插件通过 EventBus 发的提示
        PluginsApi.getInstance();
        // 直播 SDK 与定位
        HJSDK.init(getApplication());
        // init must come before start.
        HJLocationManager.getInstance().init(getApplication());
        HJLocationManager.getInstance().start();
        // 亮屏时检查手势锁
        getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Prefers the current activity so the lock screen can open from it; with no
                // activity it falls back to the receiver's context.
                Activity current = MyActivityManager.getInstance().getCurrentActivity();
                AppLockManager.getInstance().checkAppLockWhenScreenOn(current != null ? current : context);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }
}
