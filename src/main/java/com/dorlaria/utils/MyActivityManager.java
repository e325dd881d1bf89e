/*
 * Process-wide singleton that remembers the last Activity passed to setCurrentActivity and hands
 * it out on request.
 */
package com.dorlaria.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前显示的界面
 */
public class MyActivityManager {

    private static final MyActivityManager instance = new MyActivityManager();

    /**
     * The reference is weak, so a finished activity can still be collected; getCurrentActivity
     * then returns null.
     */
    private WeakReference<Activity> currentActivity;

    public static MyActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
