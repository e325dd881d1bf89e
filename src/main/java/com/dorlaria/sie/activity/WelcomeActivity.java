/*
 * Shows a splash screen, picks the next screen from saved login data and reacts to the result of
 * an auto-login request. onCreate sets clz to a default login screen, then starts auto-login and
 * the permission check. intoActivity reads the saved account, password and user id, looks the user
 * up in the local database, switches clz to MainActivity when found, and posts the runnable after
 * delayTime. The runnable opens clz and finishes unless loginSuccess has flagged an error, logged
 * out and finished already. Pending callbacks are removed in onStop and posted again in onRestart.
 */
package com.dorlaria.sie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.chinasie.vchatplus.project012.R;
import com.j256.ormlite.dao.Dao;
import com.tencent.bugly.crashreport.CrashReport;
import com.dorlaria.activity.AbstractWelcomeActivity;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.sie.app.VPApp;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.utils.LogUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.utils.VLoginUtil;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends AbstractWelcomeActivity {
    Class clz;
    Handler handler = new Handler();
    /**
     * Delay in milliseconds for postDelayed, so 1500 gives a 1.5 second splash.
     */
    long delayTime = 1500;
    ImageView imageView;
    Class defaultLoginClz;
    /**
     * Set only in loginSuccess when the login result is rejected, so the runnable will not open
     * clz afterwards.
     */
    protected boolean isLoginError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        imageView = findViewById(R.id.img_splash);
        initDefaultLoginClass();
        // Starts with the default screen so the runnable always has a target even before
        // intoActivity chooses one.
        clz = defaultLoginClz;
        LoginUtil.autoLogin();
        checkPermission();

    }


    private void initDefaultLoginClass() {
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        // For example, no saved account opens LoginActivity, while any saved account opens
        // LoginUserActivity.
        if (StringUtils.isNullOrEmpty(account)) {
            defaultLoginClz = LoginActivity.class;//登录app首次进入
        } else {
            defaultLoginClz = LoginUserActivity.class;//新登录界面
        }
    }

    @Override
    protected void onStop() {
        // Drops pending navigation while the activity is stopped; onRestart posts it again with no
        // delay.
        handler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        handler.post(runnable);
        super.onRestart();
    }

    // Enters the next screen once the splash delay has passed
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (!isIntoActivity) {
                intoActivity();
            } else {
                if (!isLoginError) {
                    toActivity(clz, 0);
                    finish();
                }

            }

        }
    };

    /**
     * 登录监听器
     */
    @Override
    protected void registerRequestHandler() {
        // Binds request code 542 to the handler names; the strings match the public methods
        // loginSuccess and loginFail below.
        requestCompleteListener.put(542, "loginSuccess");
        requestErrorListener.put(542, "loginFail");
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        return false;
    }

    @Override
    public void intoActivity() {

        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        String pwd = "";
        try {
            pwd = SharedPreferencesUtils.getString("userPwd", "");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Both a saved account and a saved password are needed; otherwise the default login screen
        // is used.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            Long userId = SharedPreferencesUtils.getLong("LAST_USER_ID", 0L);
            // The default of 0 means no user id was stored, so only positive ids are looked up.
            if (userId > 0) {
                try {
                    @SuppressWarnings("unchecked")
                    Dao<MpUsers, Long> dao = (Dao<MpUsers, Long>) VPApp.getInstance().getDaoManager().getDao(MpUsers.class);
                    // Takes the first MpUsers row whose USER_ID column equals the saved id.
                    MpUsers user = dao.queryBuilder().where().eq("USER_ID", userId).queryForFirst();
                    if (user != null) {
                        if (VPApp.isOpenBugly) {
                            CrashReport.setUserId(user.userId + "(" + user.userName + ")"); // 设置用户标识
                        }
                        VLoginUtil.initDefaultLoginData(user);
                        clz = MainActivity.class;
                    } else {
                        clz = defaultLoginClz;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Posted whether or not the query threw, so on SQLException clz keeps its earlier
                // value and navigation still happens.
                handler.postDelayed(runnable, delayTime);
            } else {
                clz = defaultLoginClz;
                handler.postDelayed(runnable, delayTime);
            }


        } else {
            clz = defaultLoginClz;
            handler.postDelayed(runnable, delayTime);
        }
    }


    /**
     * 登录成功
     */
    public void loginSuccess(HashMap<String, Object> params) {
        // A true result needs no action here, as the runnable then goes on to clz.
        if (!LoginUtil.loginSuccess(params)) {
            if (params != null && params.size() > 0) {
                Object errMsgValue = params.get("errMsg");
                // A null errMsg becomes an empty string, which selects the generic auto-login
                // failure text.
                String errMsg = errMsgValue == null ? "" : String.valueOf(errMsgValue);
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(WelcomeActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(WelcomeActivity.this, getString(R.string.login_fail_auto), Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(WelcomeActivity.this, getString(R.string.login_fail_auto), Toast.LENGTH_SHORT).show();
            }
            // Set before finish so any runnable still queued will skip opening clz.
            isLoginError = true;
            LoginUtil.logout(WelcomeActivity.this);
            finish();

        }

    }


    /**
     * 登录失败
     */
    public void loginFail(RequestErrorEvent eventObj) {
        // No-network errors get the no-network text and are not logged; other errors get the
        // generic text when null or blank, then are logged.
        if (eventObj != null && (eventObj.exception instanceof NoConnectionError)) {//no network
            eventObj.errMsg = getString(R.string.request_nonetwork);
        } else {//login failure
            if (eventObj == null) {
                eventObj = new RequestErrorEvent();
                eventObj.errMsg = getString(R.string.login_fail);
            }
            if (eventObj.errMsg == null || eventObj.errMsg.trim().length() == 0) {
                eventObj.errMsg = getString(R.string.login_fail);
            }
            LogUtils.e("login:" + eventObj.errMsg);
        }
    }

}
