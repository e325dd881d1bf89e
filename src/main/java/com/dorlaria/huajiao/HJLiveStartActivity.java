/*
 * Starts a broadcast through the live SDK and keeps the server's room record (request 949) in step
 * with it. onCreate hides SDK extras and registers the live-message callback, then logs in or
 * reuses the stored hjId. With a non-empty id it pushes the current user's profile and starts the
 * live at the last known coordinates. When the SDK creates the channel, a room is built from the
 * feed info with status "1", saved and kept in `room`. When the channel is destroyed or the
 * activity restarts, that room is saved again with status "0" and the activity finishes.
 */
package com.dorlaria.huajiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.shell.HJSDK;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.huajiao.Util.HJManager;
import com.dorlaria.huajiao.Util.HJRequestUtil;
import com.dorlaria.huajiao.interfaces.LoginCallBack;
import com.dorlaria.plugin.beans.gen.MpLiveRoom;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;

public class HJLiveStartActivity extends BaseActivity {

    /**
     * Stays null until the feed lookup started by onCreateLiveChannel completes. onDestroyChannel
     * and onRestart skip the save while it is null.
     */
    protected MpLiveRoom room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dorlaria.R.layout.activity_live_start);
        initLiveRoomUI();
        initStartLiveListener();
        // checkLogin runs after the callback is registered, so the SDK already has the listener
        // when loginSuccess starts the live.
        checkLogin();
    }

    @Override
    protected void registerRequestHandler() {
        this.requestCompleteListener.put(949, "saveLiveRoomSuccess");
        this.requestErrorListener.put(949, "saveLiveRoomFail");
    }

    /**
     * The room is sent exactly as given, so the caller sets status before calling.
     */
    protected void saveLiveRoom(long userId, MpLiveRoom room){
        BaseApp.sendRequest(949, "userId", userId, "live", room);
    }

    /**
     * Looks up the feed for info.relatedId before saving. On success, title and image come from
     * the feed. On failure, the room is saved without name, image, roomUserId or lastUpdateDate,
     * and hjId comes from info.authorUID.
     */
    protected void saveLiveRoom(final long userId, final PartnerInitInfo info, final boolean isCreate){
        // relatedId is used both as roomId and, parsed by Long.valueOf, as liveId. For example,
        // "12345" gives liveId 12345, and a non-numeric id throws NumberFormatException inside the
        // callback.
        HJRequestUtil.getFeedInfo(info.relatedId,  new PartnerResultCallback<FocusInfo>() {
            @Override
            public void onSuccess(FocusInfo entiry) {
                room = new MpLiveRoom();
                room.createBy = userId;
                room.createDate = new Date();
                room.hjId = entiry.author.uid;
                // On success both dates are the same instant.
                room.lastUpdateDate = room.createDate;
                room.lastUpdateBy = userId;
                room.liveId = Long.valueOf(info.relatedId);
                room.roomId = info.relatedId;
                room.roomName = entiry.feed.title;
                // isCreate true gives "1" and false gives "0". The only caller passes true.
                room.status = isCreate ? "1" : "0";
                room.roomUserId = userId;
                room.roomImage = entiry.feed.image;
                BaseApp.sendRequest(949, "userId", userId, "live", room);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                room = new MpLiveRoom();
                room.createBy = userId;
                room.createDate = new Date();
                room.hjId = info.authorUID;
                room.lastUpdateBy = userId;
                room.liveId = Long.valueOf(info.relatedId);
                room.roomId = info.relatedId;
                room.status = isCreate ? "1" : "0";
                BaseApp.sendRequest(949, "userId", userId, "live", room);
            }
        });

    }

    public void saveLiveRoomSuccess(HashMap<String, Object> bundle){

    }

    public void saveLiveRoomFail(RequestErrorEvent error){

    }

    /** 初始化直播间相关UI */
    protected void initLiveRoomUI() {
        // 隐藏SDK的分享按钮
        HJSDK.UI.showShareButton(false);
        // 不显示口袋商铺View
        HJSDK.UI.showPocketView(false);
        // 不显示活动标签View
        HJSDK.UI.showActivityLabelView(false);
        // 不显红包及红包雨
        HJSDK.UI.showRedpackCommentInLiveplay(false);
    }

    private void loginSuccess(String hjId){
        // A null or empty id does nothing, so no profile update and no live start.
        if (!StringUtils.isNullOrEmpty(hjId)) {
            HJManager.getInstance().setHjId(hjId);
            HJLoginManager.updateUserInfo(
                    HJLiveStartActivity.this,
                    BaseApp.getInstance().getCurrentUser().avatar,
                    BaseApp.getInstance().getCurrentUser().userName,
                    BaseApp.getInstance().getCurrentUser().signature,
                    BaseApp.getInstance().getCurrentUser().gender);
            // The coordinates are whatever HJLocationManager last cached. Before any fix they are
            // 0.0, which is sent as "0.0".
            HJRequestUtil.startLive(this, String.valueOf(HJLocationManager.getInstance().getLatitude()), String.valueOf(HJLocationManager.getInstance().getLongitude()));
        }
    }

    protected void initStartLiveListener(){
        HJLiveSDK.setPartnerMessageCallback(new PartnerLiveMessageCallback() {
            @Override
            public void onGetSDKMessage(PartnerMessage partnerMessage) {
            }

            @Override
            public void onDestroyChannel() {
                // `room` is the object saved at channel creation. Flipping it to "0" and sending
                // it again records the end of the broadcast.
                if(room != null) {
                    room.status = "0";
                    saveLiveRoom(BaseApp.getUserId(), room);
                }
                finish();
            }

            @Override
            public void onCreateLiveChannel(PartnerInitInfo initInfo, PartnerMsgChannel partnerMsgChannel) {
                saveLiveRoom(BaseApp.getUserId(), initInfo, true);
            }

            @Override
            public View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup) {
                return null;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this stopped activity becomes visible again, for example after
        // leaving the SDK's live screen. It then records the room as ended and closes.
        if(room != null) {
            room.status = "0";
            saveLiveRoom(BaseApp.getUserId(), room);
        }
        finish();
    }

    protected void checkLogin(){
        if(!HJRequestUtil.isLogin()){
            HJRequestUtil.login(this, String.valueOf(BaseApp.getUserId()), "90", new LoginCallBack() {
                @Override
                public void onSuccess(String hjId) {
                    loginSuccess(hjId);
                }

                @Override
                public void onFailure(int errCode, String msg) {
                }
            });
        }else{
            // When already logged in, the cached hjId is reused. If none is cached, the live is
            // not started.
            String hjId = HJManager.getInstance().getHjId();
            if(!StringUtils.isNullOrEmpty(hjId)){
                loginSuccess(hjId);
            }
        }
    }
}
