/*
 * Sets up and tears down the signed-in state held on BaseApp. initLoginData runs after a
 * successful sign-in: it stores the clientId prefix, opens the user's database, sets the current
 * user and employees, and saves them. initDefaultLoginData restores the same state at start-up
 * from that database. logout announces the sign-out over EventBus, then clears the user, the DAO
 * manager and the IM client, and removes notifications and the stored password.
 */
package com.dorlaria.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 登录数据：登录成功后保存当前用户、打开用户数据库；退出登录时清除
 */
public class VLoginUtil {

    /**
     * 登录成功：打开 vp_userId.db，保存当前用户、员工信息和 clientId 前缀
     */
    public static void initLoginData(MpUsers user, List<MpEmployeeUserV> employeeUserList, long clientIdPrefix) {
        BaseApp app = BaseApp.getInstance();
        // Stored in the app-level preferences, which logout leaves in place apart from userPwd.
        SharedPreferencesUtils.setLong("clientIdPrefix", clientIdPrefix);
        // Opens this user's database before anything is saved below, so the saveEntity calls that
        // follow come after it.
        app.initDAOManager(user.userId);
        app.setCurrentUser(user);
        app.setCurrentEmployeeUserList(employeeUserList);
        // The root path is recomputed after the current user is set; logout recomputes it again
        // once the user has been cleared.
        FilePathConstants.initRootPath(app.getApplicationInstance());
        DAOUtils.saveEntity(user, DAOUtils.MODE_CREATE_OR_UPDATE);
        // A null list keeps the stored employee rows, while a non-null list, even an empty one,
        // replaces the whole MpEmployeeUserV table.
        if (employeeUserList != null) {
            app.clearBizTable(MpEmployeeUserV.class);
            for (MpEmployeeUserV employeeUser : employeeUserList) {
                DAOUtils.saveEntity(employeeUser, DAOUtils.MODE_CREATE_OR_UPDATE);
            }
        }
    }

    /**
     * 启动时用本地保存的用户恢复登录状态
     */
    public static void initDefaultLoginData(MpUsers user) {
        BaseApp app = BaseApp.getInstance();
        app.initDAOManager(user.userId);
        app.setCurrentUser(user);
        try {
            // The employee rows come from this user's database. If the query fails, the exception
            // is only logged, and the previous employee list stays set.
            app.setCurrentEmployeeUserList(BaseApp.getDao(MpEmployeeUserV.class).queryForAll());
        } catch (Exception e) {
            LogUtils.e("VLoginUtil.initDefaultLoginData:" + e);
        }
    }

    /**
     * 退出登录：通知各页面，清除当前用户和保存的密码（下次启动不再自动登录）
     */
    public static void logout() {
        // The event is posted before the user is cleared, so subscribers delivered on the posting
        // thread still see the signed-in user.
        EventBus.getDefault().post(new LogoutEvent());
        BaseApp app = BaseApp.getInstance();
        app.setCurrentUser(null);
        app.setCurrentEmployeeUserList(null);
        // The DAO manager is dropped; the next initLoginData or initDefaultLoginData opens one
        // again through initDAOManager.
        app.setDaoManager(null);
        VPIMClient.getInstance().clear();
        FilePathConstants.initRootPath(app.getApplicationInstance());
        NotificationManager notificationManager = (NotificationManager) app.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        // Only the password key is overwritten; other keys, such as clientIdPrefix, are kept.
        SharedPreferencesUtils.setString("userPwd", "");
    }
}
