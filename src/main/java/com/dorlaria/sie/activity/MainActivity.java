/*
 * Main screen with two tabs switched by hiding and showing fragments inside one container, plus an
 * options menu that launches other screens. onCreate shows the apps tab first and starts the
 * hot-patch check; clicks on either tab go through showTab, which keeps the current fragment in a
 * field. It also takes over the result of request 542, the auto-login started earlier, and logs
 * the user out when that login failed.
 */
package com.dorlaria.sie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.activity.ScanActivity;
import com.dorlaria.email.view.ui.MailChoiceActivity;
import com.dorlaria.huajiao.HJLiveListActivity;
import com.dorlaria.huajiao.HJLiveStartActivity;
import com.dorlaria.mine.AboutActivity;
import com.dorlaria.mine.ChangePwdActivity;
import com.dorlaria.sie.fragment.GDAppsFragment;
import com.dorlaria.sie.fragment.GDContactFragment;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.utils.DeviceUtils;

import java.util.HashMap;

/**
 * 主页面：应用、通讯录两个 tab；菜单进入我的信息、设置、关于、修改密码、邮件、扫一扫、直播
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tabApps;
    private TextView tabContact;
    private Fragment appsFragment;
    private Fragment contactFragment;
    private Fragment currentFragment;

    /**
     * The layout must be set before the tab views are looked up, and showTab needs both tab
     * fields, so this order matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        tabApps = (TextView) findViewById(R.id.tab_main_apps);
        tabContact = (TextView) findViewById(R.id.tab_main_contact);
        tabApps.setOnClickListener(this);
        tabContact.setOnClickListener(this);
        showTab(tabApps);
        checkPatch();
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.app_name));
    }

    /** 热补丁：查询当前版本的最新补丁，并补报已安装补丁的记录 */
    private void checkPatch() {
        // Without a logged-in user there is no userId to query with, so the patch check is skipped
        // entirely.
        MpUsers user = BaseApp.getInstance().getCurrentUser();
        if (user != null) {
            // Asks for the newest patch for this user and the running version name, which is an
            // empty string when the package cannot be found.
            BaseApp.getInstance().getVTinkerManager().getLastPatchByVersion(user.userId, DeviceUtils.getVersionName());
            BaseApp.getInstance().getVTinkerManager().checkInstallPatchForUserHis();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tab views use this listener; other views are ignored.
        if (v == tabApps || v == tabContact) {
            showTab((TextView) v);
        }
    }

    /**
     * Fragments are created on first use and then reused, so each tab keeps its state across
     * switches.
     */
    private void showTab(TextView tab) {
        Fragment target;
        if (tab == tabApps) {
            if (appsFragment == null) {
                appsFragment = new GDAppsFragment();
            }
            target = appsFragment;
        } else {
            if (contactFragment == null) {
                contactFragment = GDContactFragment.getInstance();
            }
            target = contactFragment;
        }
        // Selection state is updated even when the tab is unchanged, so the highlight always
        // matches the tab passed in.
        tabApps.setSelected(tab == tabApps);
        tabContact.setSelected(tab == tabContact);
        // Clicking the tab that is already showing would otherwise hide and show the same
        // fragment.
        if (target == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment is added only once and afterwards just shown, which avoids adding the same
        // fragment twice to the container.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.fl_main_content, target);
        }
        transaction.commit();
        // Updated only after commit is queued; the next switch hides this fragment.
        currentFragment = target;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each known item opens a screen and reports the event as handled; unknown ids go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.item_main_mine_info) {
            toActivity(GDMineInfoActivity.class, 0);
        } else if (id == R.id.item_main_setting) {
            toActivity(SIESettingActivity.class, 0);
        } else if (id == R.id.item_main_about) {
            toActivity(AboutActivity.class, 0);
        } else if (id == R.id.item_main_change_pwd) {
            MpUsers user = BaseApp.getInstance().getCurrentUser();
            // With no logged-in user an empty phone number is passed rather than null.
            toActivity(ChangePwdActivity.class, 0, "phone", user == null ? "" : user.telNo);
        } else if (id == R.id.item_main_mail) {
            // Started by action rather than by class, so any activity registered for that action
            // with the default category can answer.
            Intent intent = new Intent(MailChoiceActivity.MAIL_CHOICE_ACTION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        } else if (id == R.id.item_main_scan) {
            toActivity(ScanActivity.class, 0);
        } else if (id == R.id.item_main_live_list) {
            toActivity(HJLiveListActivity.class, 0);
        } else if (id == R.id.item_main_live_start) {
            toActivity(HJLiveStartActivity.class, 0);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 启动页的自动登录（542）在跳转之后才返回时，由主页面处理
     */
    @Override
    protected void registerRequestHandler() {
        // The method is named here as a string, so this text must stay equal to the loginSuccess
        // method name below.
        requestCompleteListener.put(542, "loginSuccess");
    }

    /**
     * On failure, shows errMsg from params when it is present and non-empty, otherwise the
     * auto-login failure text, then logs out; a null params map also falls back to the default
     * text.
     */
    public void loginSuccess(HashMap<String, Object> params) {
        if (!LoginUtil.loginSuccess(params)) {
            Object errMsg = params == null ? null : params.get("errMsg");
            Toast.makeText(this, errMsg != null && !TextUtils.isEmpty(errMsg.toString()) ? errMsg.toString() : getString(R.string.login_fail_auto), Toast.LENGTH_SHORT).show();
            LoginUtil.logout(this);
        }
    }
}
