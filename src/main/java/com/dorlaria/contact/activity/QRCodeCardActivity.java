package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.manager.QrCodeManager;

/**
 * 名片二维码：extras isMine、targetUserId；内容为 X-ADDFRIEND:{"userId":id}，扫码后打开该用户详情
 */
public class QRCodeCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_card);
        long userId = getIntent().getLongExtra("targetUserId", 0L);
        if (getIntent().getBooleanExtra("isMine", false) && BaseApp.getInstance().getCurrentUser() != null) {
            ((TextView) findViewById(R.id.tv_qr_card_name)).setText(BaseApp.getInstance().getCurrentUser().userName);
        }
        ((ImageView) findViewById(R.id.img_qr_card)).setImageBitmap(
                new QrCodeManager().generateQRCode("X-ADDFRIEND:{\"userId\":" + userId + "}"));
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.qr_code_card));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
