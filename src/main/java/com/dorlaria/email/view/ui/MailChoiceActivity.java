/*
 * Shows a two-row chooser and opens either the inbox list or the phone outbox list by starting an
 * implicit intent whose action depends on the tapped row.
 */
package com.dorlaria.email.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;

/**
 * 邮箱选择: 收件箱 / 手机发件箱
 */
public class MailChoiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Built from the package name when the class is first loaded, so the application instance must
     * already exist by then.
     */
    public static String MAIL_CHOICE_ACTION = BaseApp.getInstance().getApplicationInstance().getPackageName() + ".action.mailChoice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_choice_layout);
        createCenterTitle(getString(R.string.email_title_name_txt));
        findViewById(R.id.mail_choice_inbox_tv).setOnClickListener(this);
        findViewById(R.id.mail_choice_send_tv).setOnClickListener(this);
    }

    /**
     * This screen sends no requests, so no handlers are registered.
     */
    @Override
    protected void registerRequestHandler() {
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.mail_choice_inbox_tv) {
            intent.setAction(MailListActivity.MAIL_ACTION);
        } else {
            intent.setAction(IphoneMaiListActivity.ACTION_IPHONE_LIST);
        }
        // The intent names no class, so it reaches whichever activity declares this action with
        // the default category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }
}
