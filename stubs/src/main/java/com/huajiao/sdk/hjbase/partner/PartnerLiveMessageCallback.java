// Stand-in for the Huajiao live SDK (com.huajiao.sdk, not served by any registry): events of the broadcaster's channel.
package com.huajiao.sdk.hjbase.partner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface PartnerLiveMessageCallback {

    void onGetSDKMessage(PartnerMessage message);

    void onDestroyChannel();

    void onCreateLiveChannel(PartnerInitInfo info, PartnerMsgChannel channel);

    View onGetPartnerCustomizedView(Activity activity, ViewGroup parent);
}
