/*
 * Tracks, for the logged-in user, whether a gesture or fingerprint lock is set and counts down an
 * idle period after which the gesture unlock screen should be shown again. Each user's maximum
 * idle time is stored as a JSON list of userCode/checkTime entries in SharedPreferences and cached
 * in userCheckLockBeanList. restartUnlockTimer resets the countdown and schedules a one-second
 * tick. Each tick lowers uncheckLockTempTime and, on reaching zero, sets isTimeToLock.
 * unLockSuccess clears that flag and stops the tick, and callers read the flag through
 * isTimeToLock before opening the unlock screen.
 */
package com.dorlaria.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.mine.GestureUnLockActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLockManager {

    /**
     * Preference key under which the JSON list of per-user check times is kept.
     */
    public static final String KEY_LCOK_CHECKTIME = "KEY_LCOK_CHECKLOCK";

    private boolean isGestureLock = false;//是否设置了手势密码
    private boolean isFingerprintLock = false;//是否设置了指纹密码

    /**
     * Counted in ticks of LockTimerTask, which runs once a second, so 60 * 30 = 1800 ticks.
     */
    private long uncheckLockMaxTime = 60l * 30;//默认最长未验证时间,30分钟
    /**
     * Seconds left in the current countdown; reset to uncheckLockMaxTime on each restart and when
     * the countdown expires.
     */
    private long uncheckLockTempTime = uncheckLockMaxTime;//临时存储未操作时间
    /**
     * Starts true so the first check after startup asks for unlock; only unLockSuccess sets it
     * false.
     */
    private boolean isTimeToLock = true;

    private Timer lockTimer;
    private TimerTask lockTimerTask;

    /**
     * Lazily parsed from preferences; once non-null it is not re-read by getCheckLockTime or
     * inituserCheckLockBeanList.
     */
    private List<UserCheckLockBean> userCheckLockBeanList;

    /**
     * Returns the instance held by BaseApp; constructing this class directly gives a separate
     * countdown and cache.
     */
    public static AppLockManager getInstance() {
        return BaseApp.getInstance().getAppLockManager();
    }

    /**
     * A stored time of 0, or no stored entry, falls back to 1800 without starting a countdown; any
     * other stored value starts one at once.
     */
    public AppLockManager() {
        if (BaseApp.getInstance().getCurrentUser() != null) {
            uncheckLockMaxTime = getCheckLockTime(BaseApp.getInstance().getCurrentUser().userCode);
            if(uncheckLockMaxTime == 0){
                uncheckLockMaxTime = 60l * 30;
            }else{
                uncheckLockTempTime = uncheckLockMaxTime;
                lockTimer = new Timer();
                lockTimerTask = new LockTimerTask();
                restartUnlockTimer();
            }
        }
    }

    /**
     * 判断是否应该加锁
     *
     * @param userCode
     * @return
     */
    public boolean isLocked(String userCode) {
        boolean isLocked = false;
        if (!StringUtils.isNullOrEmpty(userCode)) {
            // The results are also kept in fields that toLockedActivity reads, so isLocked has to
            // run before toLockedActivity.
            isGestureLock = GestureLockUtil.getInstance().isLocked(userCode);
            isFingerprintLock = FingerprintLockUtil.getInstance().isLocked(userCode);

            // A gesture lock decides alone; a fingerprint lock counts only when the device
            // supports fingerprints and they are turned on.
            if (isGestureLock) {
                isLocked = true;
            } else if (isFingerprintLock && FingerprintLockUtil.getInstance().isSupportFingerprint() && FingerprintLockUtil.getInstance().isOpenFingerprint()) {
                isLocked = true;
            }
        }
        return isLocked;
    }


    /**
     * 跳转到加锁界面
     *
     * @param context
     */
    public void toLockedActivity(Context context) {
        if (isGestureLock) {
            Intent intent = new Intent(context, GestureUnLockActivity.class);
            context.startActivity(intent);
        } else if (isFingerprintLock) {
            //TODO 跳转指纹加锁界面
        }
    }

    /**
     * 设置最长未验证手势时间
     *
     * @param uncheckLockTime
     */
    public void setMaxUncheckLockTime(int uncheckLockTime) {
        // The int is widened to long; it is neither saved nor applied to a running countdown, only
        // to the next restartUnlockTimer.
        this.uncheckLockMaxTime = uncheckLockTime;
    }

    /**
     * 设置未验证手势时间,并开始计时
     *
     * @param uncheckLockTime
     */
    public void openUncheckLockTimer(String userCode, long uncheckLockTime) {
        // The countdown restarts from the in-memory uncheckLockMaxTime; uncheckLockTime is only
        // written to storage for this user.
        restartUnlockTimer();
        updateUnLockTime(userCode, uncheckLockTime);
        Log.e("tag", "setCheckUnLockTime:" + uncheckLockTime);
    }

    /**
     * 关闭未验证计时,保存的验证时间置为0
     */
    public void closeUncheckLockTimer(String userCode) {
        // Storing 0 makes getCheckLockTime return 0 for this user, so a later constructor uses the
        // default and starts no countdown.
        this.isTimeToLock = true;
        updateUnLockTime(userCode, 0l);
    }


    /**
     * 重启计时器
     */
    public void restartUnlockTimer() {
        Log.e("tag", "restartUnlockTimer:" + uncheckLockMaxTime);
        if (BaseApp.getInstance().getCurrentUser() != null) {
            String userCode = BaseApp.getInstance().getCurrentUser().userCode;
            // With no lock set, the user's stored time is removed and no countdown starts.
            if (!isLocked(userCode)) {
                clearCheckLockTime(userCode);
            } else {
                // A maximum of zero or below starts nothing.
                if (uncheckLockMaxTime > 0) {
                    if (lockTimer == null) {
                        lockTimer = new Timer();
                    }
                    // Cancelling the old task keeps a single countdown ticking; a cancelled
                    // TimerTask cannot be scheduled again, so a new one is made.
                    if (lockTimerTask != null) {
                        lockTimerTask.cancel();
                    }
                    uncheckLockTempTime = uncheckLockMaxTime;
                    lockTimerTask = new LockTimerTask();
                    // The first tick runs at once, so with 1800 the count hits 0 on the tick about
                    // 1799 seconds after the restart.
                    lockTimer.schedule(lockTimerTask, 0, 1000);
                }
            }
        }
    }


    public boolean isTimeToLock() {
        Log.e("tag", "isTimeToLock:" + isTimeToLock);
        return isTimeToLock;
    }

    public void unLockSuccess() {
        // Stays false until the countdown next reaches zero.
        isTimeToLock = false;
        if (lockTimerTask != null)
            lockTimerTask.cancel();
    }

    /**
     * 获取最大验证时间
     */
    public long getCheckLockTime(String userCode) {
        // Returns 0 for an empty userCode, empty storage, an empty list or no matching entry;
        // otherwise the time of the first matching entry.
        if (TextUtils.isEmpty(userCode)) {
            return 0;
        } else {
            String userCheckLockTimes = SharedPreferencesUtils.getString(KEY_LCOK_CHECKTIME, "");
            if (!(userCheckLockTimes == null || userCheckLockTimes.equals(""))) {
                if (userCheckLockBeanList == null) {
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    userCheckLockBeanList = gson.fromJson(userCheckLockTimes, new TypeToken<List<UserCheckLockBean>>() {
                    }.getType());
                }

                if (userCheckLockBeanList == null || userCheckLockBeanList.size() == 0)
                    return 0;
                for (int i = 0; i < userCheckLockBeanList.size(); i++) {
                    String uCode = userCheckLockBeanList.get(i).getUserCode();
                    if (uCode != null && uCode.equals(userCode))
                        return userCheckLockBeanList.get(i).getCheckTime();
                }
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 清除验证时间
     */
    public void clearCheckLockTime(String userCode) {
        //检查是否已经存在了
        inituserCheckLockBeanList();
        // Nothing is stored, so there is nothing to remove.
        if (userCheckLockBeanList == null || userCheckLockBeanList.size() == 0)
            return;
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        for (int i = 0; i < userCheckLockBeanList.size(); i++) {
            String uCode = userCheckLockBeanList.get(i).getUserCode();
            if (uCode != null && uCode.equals(userCode)) {
                // Only the first match is removed and the list written back at once; returning
                // here stops the loop over the shifted list.
                userCheckLockBeanList.remove(i);
                SharedPreferencesUtils.setString(KEY_LCOK_CHECKTIME, gson.toJson(userCheckLockBeanList));
                return;
            }
        }
    }

    /**
     * 更新验证时间
     * 1.首先需要检查用户记录是否存在,如果存在更新,不存在添加一条新的数据
     *
     * @param userCode 用户userCode
     * @param time     验证时间
     */
    public void updateUnLockTime(String userCode, long time) {
        // An empty userCode is logged and storage is left unchanged.
        if(TextUtils.isEmpty(userCode)){
            LogUtils.e("updateUnLockTime param userCode or pwd is null");
            return;
        }
        //检查是否已经存在了
        inituserCheckLockBeanList();
        boolean isExist = false;
        if (userCheckLockBeanList != null && userCheckLockBeanList.size() != 0) {
            for (int i = 0; i < userCheckLockBeanList.size(); i++) {
                String uCode = userCheckLockBeanList.get(i).getUserCode();
                if (uCode != null && uCode.equals(userCode)) {
                    // The first matching entry is changed in place.
                    userCheckLockBeanList.get(i).setCheckTime(time);
                    isExist = true;
                    break;
                }
            }
        }

        if (!isExist) {
            // A null or empty list is replaced by a new one before the entry is added.
            if (userCheckLockBeanList == null || userCheckLockBeanList.size() == 0) {
                userCheckLockBeanList = new ArrayList<>();
            }
            UserCheckLockBean userCheckLockBean = new UserCheckLockBean();
            userCheckLockBean.setUserCode(userCode);
            userCheckLockBean.setCheckTime(time);
            userCheckLockBeanList.add(userCheckLockBean);
        }

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // The whole list is re-serialized and overwrites the stored value each call; e.g.
        // updateUnLockTime("u1", 600) on empty storage stores a list holding one entry for u1 with
        // time 600.
        SharedPreferencesUtils.setString(KEY_LCOK_CHECKTIME, gson.toJson(userCheckLockBeanList));

    }


    /**
     * Loads only when nothing is cached; an empty stored string drops the cache to null.
     */
    private void inituserCheckLockBeanList() {
        String userCheckLockTimes = SharedPreferencesUtils.getString(KEY_LCOK_CHECKTIME, "");
        if (userCheckLockTimes == null || userCheckLockTimes.equals("")) {
            userCheckLockBeanList = null;
        } else {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

            if (userCheckLockBeanList == null) {
                userCheckLockBeanList = gson.fromJson(userCheckLockTimes, new TypeToken<List<UserCheckLockBean>>() {
                }.getType());
            }

        }

    }

    /**
     * 屏幕亮起安全验证
     *
     * @param context
     */
    public void checkAppLockWhenScreenOn(Context context) {
        if (context != null) {
            final MpUsers user = BaseApp.getInstance().getCurrentUser();
            // Uses the foreground flag that AppLockUtils records when an activity stops.
            boolean isCurrentForegound = user != null && GestureLockUtil.getInstance().isLocked(user.userCode) && AppLockUtils.isCurrentRunningForeground;
            // Only a gesture lock is checked here; the unlock screen gets the extra
            // "isFinishActivity" set to true.
            if (user != null && GestureLockUtil.getInstance().isLocked(user.userCode) && isCurrentForegound && AppLockManager.getInstance().isTimeToLock()) {
                Intent intent = new Intent(context, GestureUnLockActivity.class);
                intent.putExtra("isFinishActivity", true);
                context.startActivity(intent);
            }
        }
    }


    /**
     * Runs on the Timer's background thread once a second.
     */
    class LockTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.e("tag", "LockTimerTask:" + uncheckLockTempTime);
            uncheckLockTempTime--;
            if (uncheckLockTempTime <= 0) {
                // Cancels the task the field currently holds, which is this one as long as
                // restartUnlockTimer has not replaced it since.
                if (lockTimerTask != null) {
                    lockTimerTask.cancel();
                }
                isTimeToLock = true;
                uncheckLockTempTime = uncheckLockMaxTime;
            }

        }
    }

    /**
     * Element type of the stored JSON list: one user code and its maximum idle time in seconds.
     */
    public class UserCheckLockBean {
        private String userCode;
        private long checkTime;

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public long getCheckTime() {
            return checkTime;
        }

        public void setCheckTime(long checkTime) {
            this.checkTime = checkTime;
        }
    }

}
