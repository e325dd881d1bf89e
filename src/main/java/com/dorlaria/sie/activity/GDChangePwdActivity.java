/*
 * Password-change screen. The account comes from the last saved login account, or else from the
 * local user record. changePwd checks the three fields in a fixed order, stopping at the first
 * failure, then sends the change through GDRequestUtil.updatePassword. During the call the mask is
 * shown and the confirm button is disabled, and both callbacks undo this. A successful change
 * always ends in logout(), which tears down the session state and opens the login screen.
 */
package com.dorlaria.sie.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.igexin.sdk.PushManager;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.sie.utils.CheckPwdUtil;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码
 */
public class GDChangePwdActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etOldPwd;
    protected EditText etNewPwd;
    protected EditText etNewPwdAgain;
    protected TextView btnSure;
    protected TextView btnPwdRule;

    protected String account;// 用户账号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gd_change_pwd);

        initUI();

        initAccount();
    }

    /**
     * init account
     */
    private void initAccount() {
        // The saved LAST_USER_ACCOUNT is preferred. Only when it is empty does the code fall back
        // to the userCode of the MpUsers row for the current user id.
        account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        if (TextUtils.isEmpty(account)) {
            MpUsers loginUserInfo = DAOUtils.getEntity(MpUsers.class, BaseApp.getUserId());
            if (loginUserInfo != null && !TextUtils.isEmpty(loginUserInfo.userCode)) {
                account = loginUserInfo.userCode;
            }
        }
    }

    private void initUI() {
        createCenterTitle(getString(R.string.change_pwd));

        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnPwdRule = (TextView) findViewById(R.id.btn_pwd_rule);

        btnSure.setOnClickListener(this);
        btnPwdRule.setOnClickListener(this);
    }

    /**
     * Left empty: the password call reports back through GDRequestListener callbacks rather than
     * request events.
     */
    @Override
    protected void registerRequestHandler() {

    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                changePwd();
                break;
            case R.id.btn_pwd_rule:
                showPwdRuleDialog();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        // Checks run in order: old empty, new empty, new equal to old, rule check, confirmation
        // empty, confirmation mismatch, then missing account.
        String oldPwdText = etOldPwd.getText().toString();
        String newPwdText = etNewPwd.getText().toString();
        String newPwdTextAgain = etNewPwdAgain.getText().toString();

        if (TextUtils.isEmpty(oldPwdText)) {
            toast(getString(R.string.input_old_pwd));
            return;
        }
        if (TextUtils.isEmpty(newPwdText)) {
            toast(getString(R.string.input_new_pwd));
            return;
        }
        // Reusing the old password is reported with the rule-error tip rather than a message of
        // its own.
        if (oldPwdText.equals(newPwdText)) {
            toast(getString(R.string.pwd_rule_tip_err));
            return;
        }

        if (!CheckPwdUtil.checkPwd(this, newPwdText)) {
            // 隐藏软键盘
            CommUtil.hideSoftInputFromWindow(this);
            // 密码与规则不符
            CheckPwdUtil.showPwdRuleDialog(this);
            return;
        }

        if (TextUtils.isEmpty(newPwdTextAgain)) {
            toast(getString(com.dorlaria.R.string.input_new_pwd_again));
            return;
        }

        if (!newPwdText.equals(newPwdTextAgain)) {
            toast(getString(R.string.two_input_pwd_no_same));
            return;
        }

        // Without an account there is nothing to send, so the method returns quietly with no
        // message.
        if (TextUtils.isEmpty(account)) {
            return;
        }

        // The mask and the disabled button keep a second submit from starting while the request is
        // in flight.
        showMask();
        CheckPwdUtil.setTextViewEnable(btnSure, false);

        GDRequestUtil.updatePassword(account, newPwdText, oldPwdText, new GDRequestUtil.GDRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> bodyMap) {
                CheckPwdUtil.setTextViewEnable(btnSure, true);
                hideMask();

                toast(getString(R.string.change_pwd_success));
                // 注销
                logout();
            }

            @Override
            public void onFail(String errorMsg) {
                CheckPwdUtil.setTextViewEnable(btnSure, true);
                hideMask();
                // A server message is shown when there is one; an empty message falls back to the
                // generic failure text.
                toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.change_pwd_fail) : errorMsg);
            }
        });
    }

    /**
     * 注销
     */
    protected void logout() {
        // Teardown order: announce logout, clear the cached user, employee list and DAO manager,
        // clear the IM client, stop push, reset the file root path, then cancel all notifications.
        LogoutEvent evt = new LogoutEvent();
        EventBus.getDefault().post(evt);
        BaseApp.getInstance().setCurrentUser(null);
        BaseApp.getInstance().setCurrentEmployeeUserList(null);
        BaseApp.getInstance().setDaoManager(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(BaseApp.getInstance().getApplicationInstance());

        FilePathConstants.initRootPath(BaseApp.getInstance().getApplicationInstance());

        NotificationManager notificationManager = (NotificationManager) BaseApp.getInstance().getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Only the saved password is cleared. LAST_USER_ACCOUNT stays, so initAccount still finds
        // the account afterwards.
        SharedPreferencesUtils.setString("userPwd", "");

        // The login screen is opened by action, and only when an activity resolves it. Otherwise
        // this screen stays open and shows a toast.
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示密码规则弹窗
     */
    private void showPwdRuleDialog() {
        CheckPwdUtil.showPwdRuleDialog(this);
    }
}
