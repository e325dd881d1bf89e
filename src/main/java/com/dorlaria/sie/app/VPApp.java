/*
 * Sets up the application at startup and supplies the project-specific managers, client, launcher
 * and user detail screen that the base application asks for. onCreate runs in a fixed order:
 * database version and request handlers first, then the base startup, then server addresses, crash
 * reporting, the login and SMS switches, and last a lifecycle hook that colours each new
 * activity's status bar. The two managers are created lazily and kept in fields inherited from the
 * base class, while the IM client and app launcher are built fresh on every call.
 */
package com.dorlaria.sie.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.chinasie.vchatplus.project012.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.app.BaseApp;
import com.dorlaria.appshop.AppLauncher;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.Constant;
import com.dorlaria.contact.utils.SelectContactManager;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.mine.UpdateUserInfoManager;
import com.dorlaria.request.RequestCenter;
import com.dorlaria.request.UrlConstants;
import com.dorlaria.sie.activity.GDUserDetailActivity;
import com.dorlaria.sie.activity.WelcomeActivity;
import com.dorlaria.sie.utils.GDAppLauncher;
import com.dorlaria.sie.utils.GDSelectContactManager;
import com.dorlaria.sie.utils.GDUpdateUserInfoManager;
import com.dorlaria.sie.utils.GDVPIMClient;
import com.dorlaria.sie.utils.LoginUtil;

public class VPApp extends BaseApp {

    /**
     * Crash reporting is set up in onCreate only while this is true, so a change must happen
     * before onCreate runs to have any effect.
     */
    public static boolean isOpenBugly = true;
    /**
     * App id handed to crash reporting; it is read once, in onCreate.
     */
    public static String KEY_BUGLY = "YOUR_BUGLY_APP_ID";


    @Override
    public void onCreate() {
        // Set before super.onCreate(), so if the base startup touches the database it already sees
        // version 3.
        DAOHelper.DATABASE_VERSION = 3;
        try {
            // A failure to register handlers from the R.xml resources is only printed, and startup
            // still continues.
            RequestCenter.getInstance().registerReuqstHandler(getApplicationInstance(), R.xml.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate();

        // Each address is the system property of that name when set, otherwise the built-in
        // default; since this runs after super.onCreate(), the base startup still saw the earlier
        // values.
        UrlConstants.MP_HOST = System.getProperty("mp.host", "http://mobile.vendor.example:90/ydapp/");
        UrlConstants.MP_UPLOAD_URL = System.getProperty("mp.upload.url", "http://mobile.vendor.example:90/upload");
        if (isOpenBugly) {
            CrashReport.initCrashReport(getApplicationInstance(), KEY_BUGLY, false);
        }
        LoginUtil.isOpenVSessionid = true;
        /**
         * 短信验证码接口开关
         */
        Constant.SMS_INTERFACE = false;
        registerActivityLifecycle();
    }

    /**
     * 注册界面生命周期监听
     */
    private void registerActivityLifecycle() {
        (  (Application) getApplicationInstance()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Window.setStatusBarColor exists only from API 21, so older devices keep their
                // default status bar.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if(activity instanceof WelcomeActivity){
                        // The welcome screen draws behind a transparent status bar; every other
                        // activity gets the title_background colour.
                        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }else{
                        activity.getWindow().setStatusBarColor(getApplicationInstance().getResources().getColor(R.color.title_background));
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public UpdateUserInfoManager getUpdateUserInfoManager() {
        // Created on the first call and cached in the inherited field, so every later caller
        // shares one GDUpdateUserInfoManager.
        if (updateUserInfoManager == null) {
            updateUserInfoManager = new GDUpdateUserInfoManager();
        }
        return updateUserInfoManager;
    }

    @Override
    protected Intent getToUserDetailActivityIntent() {
        return new Intent(getApplicationInstance(), GDUserDetailActivity.class);
    }

    @Override
    public VPIMClient getVPIMClient() {
        // Unlike the cached managers, a new GDVPIMClient is returned on every call.
        return new GDVPIMClient();
    }

    @Override
    public SelectContactManager getSelectContactManager() {
        // Same lazy pattern: one GDSelectContactManager is built and then reused.
        if (selectContactManager == null) {
            selectContactManager = new GDSelectContactManager();
        }
        return selectContactManager;
    }

    @Override
    public AppLauncher getAppLauncher() {
        // A new GDAppLauncher is built on every call.
        return new GDAppLauncher();
    }

}
