/*
 * Lets the user set two yes/no mail filters, read and attachments, with switches, and hands them
 * back as "Y" or "N" strings. onCreate copies the caller's extras into the fields before initView,
 * so the switches open in the caller's state. Each switch change rewrites its field, and any
 * options item returns both fields with RESULT_OK and closes the screen.
 */
package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;

/**
 * Iphone邮件筛选
 */
public class IphoneMailFilterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    protected Switch switchRead;
    protected Switch switchAttachments;
    protected String isRead="N",isAttachments = "N";
    public static String ACTION_IPHONE_FILTER = BaseApp.getInstance().getApplicationInstance().getPackageName() + ".action.iphoneMailFilter";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_mail_filter_choice_layout);
        // A missing extra leaves the field null. The switch then starts off, and null is returned
        // unless the user toggles that switch.
        isRead = getIntent().getStringExtra("isRead");
        isAttachments = getIntent().getStringExtra("isAttachments");
        initView();
    }

    protected void initView() {
        switchRead = (Switch) findViewById(R.id.switch_chat_info_group_top);
        switchAttachments = (Switch) findViewById(R.id.switch_chat_info_group_receive);
        // Listeners are attached before setChecked, so restoring "Y" turns an unchecked switch on
        // and fires onCheckedChanged, which writes "Y" again. A switch that stays off fires
        // nothing.
        switchAttachments.setOnCheckedChangeListener(this);
        switchRead.setOnCheckedChangeListener(this);
        switchRead.setChecked("Y".equalsIgnoreCase(isRead));
        switchAttachments.setChecked("Y".equalsIgnoreCase(isAttachments));
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch_chat_info_group_top) {
            if (isChecked) {
                isRead = "Y";
            } else {
                isRead = "N";
            }
        } else if (buttonView.getId() == R.id.switch_chat_info_group_receive) {
            if (isChecked) {
                isAttachments = "Y";
            } else {
                isAttachments = "N";
            }
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_sure, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not only a confirm entry, returns the current values and closes.
        super.onOptionsItemSelected(item);
        Intent in = new Intent();
        in.putExtra("isRead", isRead);
        in.putExtra("isAttachments", isAttachments);
        setResult(RESULT_OK, in);
        finish();
        return true;
    }

}
