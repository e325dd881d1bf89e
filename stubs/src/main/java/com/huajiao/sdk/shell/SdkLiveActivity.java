// Stand-in for the Huajiao live SDK (not served by any registry): the SDK's own live screen, for the broadcaster
// (closing it ends the live) and for a viewer. Built in code, as the SDK brings its own screens.
package com.huajiao.sdk.shell;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.live.HJLiveSDK;

public class SdkLiveActivity extends Activity {

    public static final String EXTRA_RELATED_ID = "relatedId";
    public static final String EXTRA_BROADCAST = "broadcast";

    private String relatedId;
    private boolean broadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        relatedId = getIntent().getStringExtra(EXTRA_RELATED_ID);
        broadcast = getIntent().getBooleanExtra(EXTRA_BROADCAST, false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(this);
        title.setText("直播已结束");
        HJLiveSDK.getFeedInfo(relatedId, new PartnerResultCallback<FocusInfo>() {
            @Override
            public void onSuccess(FocusInfo info) {
                title.setText(info.feed.title);
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
        Button close = new Button(this);
        close.setText(broadcast ? "结束直播" : "退出");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(title);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcast && isFinishing()) {
            HJLiveSDK.endLive(relatedId);
        }
    }
}
