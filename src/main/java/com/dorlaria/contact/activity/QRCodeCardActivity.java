/*
 * Shows a QR code card for one user. The name comes from the "name" extra, or from the logged-in
 * user when "isMine" is set. The code always encodes the "targetUserId" extra in an X-ADDFRIEND
 * payload. Nothing is requested from the server, so no handlers are registered.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.manager.QrCodeManager;

/**
 * 名片二维码（我的信息、同事详情）：extras isMine、targetUserId、name；内容为 X-ADDFRIEND:{"userId":id}，扫码后打开该用户详情
 */
public class QRCodeCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_card);
        long userId = getIntent().getLongExtra("targetUserId", 0L);
        String name = getIntent().getStringExtra("name");
        // "isMine" replaces only the displayed name, and only while a current user exists. The
        // encoded id still comes from the extra.
        if (getIntent().getBooleanExtra("isMine", false) && BaseApp.getInstance().getCurrentUser() != null) {
            name = BaseApp.getInstance().getCurrentUser().userName;
        }
        ((TextView) findViewById(R.id.tv_qr_card_name)).setText(name);
        ((ImageView) findViewById(R.id.img_qr_card)).setImageBitmap(
                new QrCodeManager().generateQRCode("X-ADDFRIEND:{\"userId\":" + userId + "}"));
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.user_qr_code_card));
    }

    @Override
    protected void registerRequestHandler() {
    }
}
