/*
 * Decides whether the app is in the foreground and ties that result to AppLockManager's countdown.
 * When an activity stops and the app is no longer in front, the countdown restarts. When an
 * activity restarts after the app had gone to the background and the countdown has expired, the
 * lock screen opens. Two static flags carry this state between calls: isNeedLockApp gates the
 * onStop check and is set true on every restart, and isCurrentRunningForeground holds the last
 * onStop result, which AppLockManager.checkAppLockWhenScreenOn also reads.
 */
package com.dorlaria.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.dorlaria.app.BaseApp;

import java.lang.reflect.Field;
import java.util.List;

public class AppLockUtils {

    /**
     * While false, the onStop check is skipped and the countdown is not restarted.
     */
    public static boolean isNeedLockApp = true;

    /**
     * Starts true, so nothing locks until an onStop has seen the app in the background.
     */
    public static boolean isCurrentRunningForeground = true;


    /**
     * onStop 时判断程序是否在前台,不在前台则重启计时器
     *
     * @param context
     */
    public static void isRunningForegroun4OnStop(Context context) {
        if (isNeedLockApp) {
            // Stored so the restart and screen-on checks can tell the app had been in the
            // background.
            isCurrentRunningForeground = isRunningForeground(context);

            if (!isCurrentRunningForeground) {
                AppLockManager.getInstance().restartUnlockTimer();
            }
        }
    }

    /**
     * restart 判断程序是否后台唤起 并跳转锁屏
     *
     * @param context
     * @return
     */
    public static boolean isRunningForegroun4OnRestart(Context context) {
        // Each restart turns the onStop check back on.
        isNeedLockApp = true;
        if (BaseApp.getInstance().getCurrentUser() != null && AppLockManager.getInstance().isLocked(BaseApp.getInstance().getCurrentUser().userCode)) {
            if (!isCurrentRunningForeground && AppLockManager.getInstance().isTimeToLock()) {
                // Setting the flag first keeps a second restart from opening the lock screen again
                // and makes this call return false; it returns true when the last onStop saw the
                // background and no lock screen was opened now.
                isCurrentRunningForeground = true;
                AppLockManager.getInstance().toLockedActivity(context);
            }
        }
        return !(isCurrentRunningForeground);
    }


    /**
     * 获取程序是否在前台运行
     *
     * @param context
     * @return true 代表在前台 false 后台
     */
    @SuppressLint("NewApi")
    public static boolean isRunningForeground(Context context) {
        // From API 21 the running processes are scanned instead of the running tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RunningAppProcessInfo currentInfo = null;
            Field field = null;
            int START_TASK_TO_FRONT = 2;
            try {
                // If the field cannot be read, field stays null, getInt throws and the exception
                // is caught, so the process's importance alone decides.
                field = RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            if (appList != null) {
                for (RunningAppProcessInfo app : appList) {
                    if (app.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            state = field.getInt(app);
                        } catch (Exception e) {
                        }
                        // Only a foreground process whose processState equals START_TASK_TO_FRONT
                        // (or whose processState cannot be read) counts as the one in front.
                        if (state == null || state == START_TASK_TO_FRONT) {
                            currentInfo = app;
                            break;
                        }
                    }
                }
            }
            // With no qualifying process the answer is false, a nameless one counts as foreground,
            // and otherwise its name is compared with the package name ignoring case.
            if (currentInfo != null) {
                if (StringUtils.isNullOrEmpty(currentInfo.processName)) {
                    return true;
                } else {
                    return currentInfo.processName.equalsIgnoreCase(BaseApp.getInstance().getApplicationInstance().getPackageName());
                }
            }
            return false;
        } else {
            // The package of the top activity in the most recent task is compared; a null task
            // list leaves pkName empty, which gives false.
            String pkName = "";
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            if (runningTaskInfos != null) {
                ComponentName topActivity = runningTaskInfos.get(0).topActivity;
                pkName = topActivity.getPackageName();
            }
            return BaseApp.getInstance().getApplicationInstance().getPackageName().equalsIgnoreCase(pkName);
        }
    }

}
