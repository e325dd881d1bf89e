/*
 * Gates a splash screen on the external-storage write permission and then calls the subclass's
 * intoActivity exactly once. checkPermission either enters at once or asks the system for the
 * permission. onRequestPermissionsResult enters whatever the user chose. Both paths go through
 * enter, which uses isIntoActivity as a one-shot latch.
 */
package com.dorlaria.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页基类：先申请运行时权限，之后只进入一次 intoActivity()
 */
public abstract class AbstractWelcomeActivity extends BaseActivity {

    private static final int REQUEST_CODE_PERMISSION = 0x100;
    /** 文件目录在外部存储上；Android 10 起应用不再需要（也拿不到）这个权限 */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 是否已进入 intoActivity（之后启动页的 runnable 直接跳转） */
    protected boolean isIntoActivity = false;

    /** 检查权限，全部已授予则进入；否则申请，结果返回后进入（拒绝也进入） */
    protected void checkPermission() {
        List<String> needs = new ArrayList<String>();
        // Outside API 23 to 28, needs stays empty, so enter runs immediately without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needs.add(permission);
                }
            }
        }
        if (needs.isEmpty()) {
            enter();
        } else {
            requestPermissions(needs.toArray(new String[needs.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied result also enters. The request code only filters out other permission requests
        // made by the subclass.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            enter();
        }
    }

    private void enter() {
        // Because of this latch, a second checkPermission call or a repeated result never calls
        // intoActivity again.
        if (!isIntoActivity) {
            isIntoActivity = true;
            intoActivity();
        }
    }

    /** 决定下一个页面并延时跳转 */
    public abstract void intoActivity();
}
