// Stand-in for the Huajiao live SDK (com.huajiao.sdk.liveplay.HJLivePlaySDK, not served by any registry): watching a live.
package com.huajiao.sdk.liveplay;

import android.app.Activity;
import android.content.Intent;

import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLivePlayMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.shell.SdkLiveActivity;

public class HJLivePlaySDK {

    private static PartnerLivePlayMessageCallback callback;

    public static void setPartnerMessageCallback(PartnerLivePlayMessageCallback cb) {
        callback = cb;
    }

    /** Opens the player of a live. */
    public static void watchLive(Activity activity, FocusInfo info) {
        activity.startActivity(new Intent(activity, SdkLiveActivity.class)
                .putExtra(SdkLiveActivity.EXTRA_RELATED_ID, info.feed.relateid));
        if (callback != null) {
            PartnerInitInfo initInfo = new PartnerInitInfo();
            initInfo.relatedId = info.feed.relateid;
            initInfo.authorUID = info.author.uid;
            callback.onCreateLivePlayChannel(initInfo, new PartnerMsgChannel());
        }
    }
}
