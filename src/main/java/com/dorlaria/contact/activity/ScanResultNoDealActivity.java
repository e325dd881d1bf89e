/*
 * Displays the raw text of a scan passed in the "result" extra under a fixed title. It sends no
 * requests and registers no handlers, so it only shows what the caller hands it.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;

/**
 * 扫描结果无法处理时显示其原文
 */
public class ScanResultNoDealActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        ((TextView) findViewById(R.id.tv_scan_result)).setText(getIntent().getStringExtra("result"));
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.scan_result));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
