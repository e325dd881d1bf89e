/*
 * Shows a pull-to-refresh, top-to-bottom list of live rooms loaded by request 948 and opens a
 * tapped room through the live-play SDK. onCreate runs in a fixed order: SDK login, hiding SDK
 * extras, view binding, building the adapter over the shared `list`, registering the SDK message
 * callback, and finally the query. BaseActivity routes each request id's outcome to the handler
 * named in registerRequestHandler. queryLiveRoomSuccess refills `list` in place and notifies the
 * adapter. If a tapped room's feed cannot be fetched, the room is saved through request 949 with
 * status "0" and its row is removed.
 */
package com.dorlaria.huajiao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLivePlayMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.liveplay.HJLivePlaySDK;
import com.huajiao.sdk.shell.HJSDK;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.huajiao.Util.HJRequestUtil;
import com.dorlaria.huajiao.interfaces.LoginCallBack;
import com.dorlaria.plugin.beans.gen.MpLiveRoom;
import com.dorlaria.plugin.beans.gen.MpLiveRoomV;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HJLiveListActivity extends BaseActivity {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected HJLiveListAdapter recycleAdapter;
    /**
     * The adapter is built over this exact list object, so queryLiveRoomSuccess clears and refills
     * it in place and does not replace it, which keeps the adapter and this field pointing at the
     * same data.
     */
    protected List<MpLiveRoomV> list=new ArrayList<>();
    /**
     * Milliseconds. After a pull, refreshRunnable forces the spinner off 5000 ms (5 s) later, even
     * if request 948 has not answered yet.
     */
    protected long autoRefreshFinish = 5000;
    protected Handler refreshHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindView, because findViewById returns null until
        // then.
        setContentView(com.dorlaria.R.layout.activity_hjlive_list);
        createCenterTitle(getString(com.dorlaria.R.string.hj_live_list_title));
        // The login callbacks do nothing and the query below does not wait for them, so the list
        // loads whatever the login outcome is.
        checkLogin();
        initLiveRoomUI();
        bindView();
        initRecycleView();
        initLiveRoomListener();
        // The query is sent last so that the adapter already exists when queryLiveRoomSuccess
        // calls notifyDataSetChanged on it.
        queryLiveRoom();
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

    protected void bindView(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(com.dorlaria.R.id.swiperefresh_hjlive_live);
        recyclerView = (RecyclerView) findViewById(com.dorlaria.R.id.recycle_hjlive_list);
        // A pull sends the query and also schedules the timeout. The spinner stops on whichever
        // comes first: the success or failure handler, or refreshRunnable.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                queryLiveRoom();
                if(refreshHandler == null){
                    refreshHandler = new Handler();
                }
                refreshHandler.postDelayed(refreshRunnable, autoRefreshFinish);
            }
        });
        // Handler() binds to the looper of the calling thread. Here that is the UI thread in
        // onCreate, so refreshRunnable touches the view on that thread.
        refreshHandler = new Handler();
    }

    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // It only acts if the spinner is still showing, because a reply may already have
            // stopped it.
            if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    protected void initRecycleView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Vertical and not reversed, so the first element of `list` is drawn at the top.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter receives `listener`, so a tap on a row reaches gotoLiveRoom with the row
        // position and its MpLiveRoomV.
        recycleAdapter = new HJLiveListAdapter(this, list, listener);

        recyclerView.setAdapter(recycleAdapter);
    }

    /**
     * pos is the row index at the moment of the tap. The feed is fetched by roomId. On success the
     * FocusInfo goes to watchLive. On failure the room is saved as ended, a toast is shown and the
     * row is removed.
     */
    protected void gotoLiveRoom(final int pos , final MpLiveRoomV liveRoomV){
        if(liveRoomV != null){
            HJRequestUtil.getFeedInfo(liveRoomV.roomId,  new PartnerResultCallback<FocusInfo>() {
                @Override
                public void onSuccess(FocusInfo info) {
                    HJRequestUtil.watchLive(HJLiveListActivity.this, info);
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    saveLiveRoom(BaseApp.getUserId(), liveRoomV);
                    Toast.makeText(HJLiveListActivity.this, getString(R.string.hj_getfeedinfo_fail), Toast.LENGTH_SHORT).show();
                    // The size check matters because a refresh may have shrunk the list while the
                    // lookup was running. For example, a tap at pos 2 followed by a refresh down
                    // to 2 rooms skips the removal instead of throwing IndexOutOfBoundsException.
                    if(list != null && list.size() > pos && recycleAdapter != null) {
                        list.remove(pos);
                        recycleAdapter.notifyItemRemoved(pos);
                    }
                }
            });

        }
    }

    @Override
    protected void registerRequestHandler() {
        // Request 948 is the list query and 949 is the room save. Each string names the public
        // handler below that receives the outcome, so renaming a handler means changing the string
        // too.
        this.requestCompleteListener.put(948, "queryLiveRoomSuccess");
        this.requestErrorListener.put(948, "queryLiveRoomFail");
        this.requestCompleteListener.put(949, "saveLiveRoomSuccess");
        this.requestErrorListener.put(949, "saveLiveRoomFail");
    }

    protected void queryLiveRoom(){
        BaseApp.sendRequest(948);
    }

    /**
     * Copies the view bean into an MpLiveRoom and stamps lastUpdateDate with now and lastUpdateBy
     * with userId. Status is forced to "0" whatever the room had. The room is sent with 949 under
     * the keys "userId" and "live".
     */
    protected void saveLiveRoom(long userId, MpLiveRoomV live){
        MpLiveRoom room = new MpLiveRoom();
        room.createBy = live.createBy;
        room.createDate = live.createDate;
        room.hjId = live.hjId;
        room.lastUpdateDate = new Date();
        room.lastUpdateBy = userId;
        room.liveId = live.liveId;
        room.roomName = live.roomName;
        room.status = "0";
        room.roomUserId = live.roomUserId;
        room.roomImage = live.roomImage;
        room.roomId = live.roomId;
        BaseApp.sendRequest(949, "userId", userId, "live", room);
    }

    public void queryLiveRoomSuccess(HashMap<String, Object> bundle){
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null or empty bundle leaves the current rows untouched and only shows a toast. A
        // non-empty bundle without "lives" empties the list and still notifies the adapter.
        if(bundle != null && bundle.size()>0){
            if(list == null){
                list = new ArrayList<>();
            }else{
                list.clear();
            }
            // This is an unchecked cast, so the request layer must put a List of MpLiveRoomV under
            // "lives".
            List<MpLiveRoomV> lives = (List<MpLiveRoomV>) bundle.get("lives");
            if(lives != null){
                list.addAll(lives);
            }
            if(recycleAdapter != null){
                recycleAdapter.notifyDataSetChanged();
            }
        }else{
            Toast.makeText(this, getString(com.dorlaria.R.string.hj_live_list_get_list_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void queryLiveRoomFail(RequestErrorEvent error){
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The message is chosen in this order: a NoConnectionError gets the no-network text, a
        // null event gets a new event with the generic error text, and any event still left with a
        // blank message gets the list-error text. For example, an event whose errMsg is "  " and
        // whose cause is something else ends up showing the list-error text.
        if(error != null && error.exception instanceof NoConnectionError){
            error.errMsg = getString(com.dorlaria.R.string.request_nonetwork);
        }
        if(error == null){
            error = new RequestErrorEvent();
            error.errMsg = getString(com.dorlaria.R.string.request_error);
        }
        if(error.errMsg == null || error.errMsg.trim().length() == 0){
            error.errMsg = getString(com.dorlaria.R.string.hj_live_list_get_list_error);
        }
        Toast.makeText(this, error.errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The result of the save request 949 is not acted on here.
     */
    public void saveLiveRoomSuccess(HashMap<String, Object> bundle){

    }

    public void saveLiveRoomFail(RequestErrorEvent error){

    }

    /**
     * A long press is ignored. A click casts obj to MpLiveRoomV, so the adapter must pass that
     * type as the item object.
     */
    IRecycleItemClickListener listener = new IRecycleItemClickListener(){

        @Override
        public void onItemLongClick(View view, int position, Object obj) {

        }

        @Override
        public void onItemClick(View view, int position, Object obj) {
            gotoLiveRoom(position, (MpLiveRoomV) obj);
        }
    };

    protected void initLiveRoomListener(){
        // Every callback method is empty. onGetPartnerCustomizedView returns null, so no custom
        // view is supplied to the live-play screen.
        HJLivePlaySDK.setPartnerMessageCallback(new PartnerLivePlayMessageCallback() {

            @Override
            public void onGetSDKMessage(PartnerMessage partnerMessage) {

            }

            @Override
            public void onDestroyChannel() {

            }

            @Override
            public void onCreateLivePlayChannel(PartnerInitInfo info, PartnerMsgChannel partnerMsgChannel) {

            }

            @Override
            public void onCreateReplayChannel(PartnerInitInfo info, PartnerMsgChannel partnerMsgChannel) {

            }

            @Override
            public View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup) {
                return null;
            }

        });
    }

    protected void checkLogin(){
        // Login is attempted only when the SDK reports no session, using the app user id as a
        // string and the fixed value "90".
        if(!HJRequestUtil.isLogin()){
            HJRequestUtil.login(this, String.valueOf(BaseApp.getUserId()), "90", new LoginCallBack() {
                @Override
                public void onSuccess(String hjId) {
                }

                @Override
                public void onFailure(int errCode, String msg) {
                }
            });
        }
    }

}
