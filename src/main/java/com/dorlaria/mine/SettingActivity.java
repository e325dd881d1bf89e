/*
 * An abstract settings screen that wires five rows and buttons to one click handler. Only the
 * gesture row is handled here: it opens GestureUnLockActivity in setup mode. Clearing the cache,
 * checking the version, logging out and exiting are left to subclasses.
 */
package com.dorlaria.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 设置页面：清除缓存、手势密码、检查新版本、退出登录、退出应用（具体做法由子类实现）
 */
public abstract class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.setting));
    }

    protected void initView() {
        findViewById(R.id.rl_setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.rl_setting_check_version).setOnClickListener(this);
        findViewById(R.id.rl_setting_gesture).setOnClickListener(this);
        findViewById(R.id.btn_setting_logout).setOnClickListener(this);
        findViewById(R.id.btn_setting_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the view id; a click from any view not wired in initView does nothing.
        if (id == R.id.rl_setting_clear_cache) {
            showClearCacheDialog();
        } else if (id == R.id.rl_setting_check_version) {
            onCheckNewVersionClick();
        } else if (id == R.id.rl_setting_gesture) {
            // With EXTRA_SET_GESTURE set to true, GestureUnLockActivity records a new gesture
            // instead of asking for an unlock.
            startActivity(new Intent(this, GestureUnLockActivity.class).putExtra(GestureUnLockActivity.EXTRA_SET_GESTURE, true));
        } else if (id == R.id.btn_setting_logout) {
            logout();
        } else if (id == R.id.btn_setting_exit) {
            exit();
        }
    }

    @Override
    protected void registerRequestHandler() {
    }

    protected abstract void showClearCacheDialog();

    protected abstract void clearCache();

    protected abstract void logout();

    protected abstract void exit();

    protected abstract void onCheckNewVersionClick();
}
