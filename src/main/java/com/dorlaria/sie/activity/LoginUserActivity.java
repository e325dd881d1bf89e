/*
 * Login screen for a returning user: prefills the last account and closes itself on logout so only
 * one login screen remains.
 */
package com.dorlaria.sie.activity;

import android.widget.EditText;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.utils.SharedPreferencesUtils;

/**
 * 已登录过的用户再次登录：账号填入上次登录的账号
 */
public class LoginUserActivity extends LoginActivity {

    @Override
    protected void initAccountInfo() {
        // Empty default means a first-time user sees an empty field; the cursor goes after the
        // text and focus moves to the password.
        String account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
        EditText etAccount = (EditText) findViewById(R.id.et_login_account);
        etAccount.setText(account);
        etAccount.setSelection(account.length());
        findViewById(R.id.et_login_pwd).requestFocus();
    }

    /** 重置密码后打开的是登录页（ACTION_LOGIN），本页关闭，只留一个登录页 */
    @Override
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }
}
