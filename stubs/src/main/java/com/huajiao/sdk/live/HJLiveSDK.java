// Stand-in for the Huajiao live SDK (com.huajiao.sdk.live.HJLiveSDK, not served by any registry): broadcasting.
// The channels now live are kept in this process's memory, so that a started live can be looked up and watched.
package com.huajiao.sdk.live;

import android.app.Activity;
import android.content.Intent;

import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.shell.HJSDK;
import com.huajiao.sdk.shell.SdkLiveActivity;

import java.util.HashMap;
import java.util.Map;

public class HJLiveSDK {

    private static PartnerLiveMessageCallback callback;
    /** relatedId → feed of each channel now live */
    private static final Map<String, FocusInfo> lives = new HashMap<>();
    private static long nextRelatedId = 1000;

    public static void setPartnerMessageCallback(PartnerLiveMessageCallback cb) {
        callback = cb;
    }

    /** Opens the broadcast screen and creates the channel of the signed-in user. */
    public static void startLive(Activity activity, String latitude, String longitude) {
        FocusInfo.Author author = HJSDK.getUserInfo();
        if (author == null) {
            return;
        }
        FocusInfo info = new FocusInfo();
        info.author = author;
        info.feed.relateid = String.valueOf(++nextRelatedId);
        info.feed.title = (author.nickname == null ? author.uid : author.nickname) + "的直播";
        info.feed.image = author.avatar;
        info.feed.latitude = latitude;
        info.feed.longitude = longitude;
        lives.put(info.feed.relateid, info);
        activity.startActivity(new Intent(activity, SdkLiveActivity.class)
                .putExtra(SdkLiveActivity.EXTRA_RELATED_ID, info.feed.relateid)
                .putExtra(SdkLiveActivity.EXTRA_BROADCAST, true));
        if (callback != null) {
            PartnerInitInfo initInfo = new PartnerInitInfo();
            initInfo.relatedId = info.feed.relateid;
            initInfo.authorUID = author.uid;
            callback.onCreateLiveChannel(initInfo, new PartnerMsgChannel());
        }
    }

    /** Ends a channel: it can no longer be found or watched. */
    public static void endLive(String relatedId) {
        if (lives.remove(relatedId) != null && callback != null) {
            callback.onDestroyChannel();
        }
    }

    public static void getFeedInfo(String relatedId, PartnerResultCallback<FocusInfo> cb) {
        FocusInfo info = lives.get(relatedId);
        if (info == null) {
            cb.onFailure(404, "live not found");
        } else {
            cb.onSuccess(info);
        }
    }
}
