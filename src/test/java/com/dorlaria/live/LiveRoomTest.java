/*
 * Drives the live-room screens against the liveRooms table on the test server. startLive goes
 * through the main menu to HJLiveStartActivity, keeps the intent it starts for SdkLiveActivity in
 * sdkScreen, and waits until that room's status is "1". The tests then read the room id back from
 * that intent. Status is compared as a string, "1" while live and "0" once ended. The list tests
 * lay out the RecyclerView by hand and find rows by room name, so their assertions do not depend
 * on row order.
 */
package com.dorlaria.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.huajiao.HJLiveListActivity;
import com.dorlaria.huajiao.HJLiveStartActivity;
import com.dorlaria.huajiao.Util.HJRequestUtil;
import com.dorlaria.sie.activity.MainActivity;
import com.google.gson.JsonObject;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.shell.SdkLiveActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.LiveServices;
import standin.StandInServer;

/** Live rooms: starting a live, the list of rooms now live, watching one, a room that has ended. */
public class LiveRoomTest extends AppTest {

    /**
     * Runs once before any activity starts locating. The getFeedInfo check later expects the
     * latitude "30.5" from this fix.
     */
    @BeforeClass
    public static void deviceLocation() {
        // the stand-in Baidu location reports this fix when the app starts locating
        System.setProperty("baidu.location", "30.5,114.3");
    }

    private static JsonObject room(String field, Object value) {
        // Returns null when no row matches, so callers inside waitUntil test for null before
        // reading a field.
        return server.find("liveRooms", field, value);
    }

    /** The SDK's screen that the last startLive opened. */
    private Intent sdkScreen;

    /** The screen behind a main-menu item. */
    private static Intent fromMainMenu(int item) {
        // Builds a fresh MainActivity on each call and returns the intent started by the clicked
        // item, so the caller can build the target screen from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        return waitForStarted(main);
    }

    /** Starts a live from the main menu as the signed-in user and waits until the stand-in has the room live. */
    private ActivityController<HJLiveStartActivity> startLive() {
        ActivityController<HJLiveStartActivity> start = Robolectric.buildActivity(HJLiveStartActivity.class,
                fromMainMenu(R.id.item_main_live_start)).setup();
        sdkScreen = waitForStarted(start.get());
        assertEquals(SdkLiveActivity.class.getName(), sdkScreen.getComponent().getClassName());
        // EXTRA_RELATED_ID carries the id of the room that the start screen created.
        String roomId = sdkScreen.getStringExtra(SdkLiveActivity.EXTRA_RELATED_ID);
        waitUntil(() -> room("roomId", roomId) != null && "1".equals(room("roomId", roomId).get("status").getAsString()));
        return start;
    }

    private static RecyclerView rows(HJLiveListActivity list) {
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.recycle_hjlive_list);
        // Without a measure and layout pass the RecyclerView has no children, so
        // findViewHolderForAdapterPosition would return null. The 480×1600 area must be tall
        // enough to bind every row being searched.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    /**
     * Scans the adapter positions comparing the name text and returns -1 when nothing matches. It
     * assumes every position has a bound holder, which the fixed layout height gives for short
     * lists.
     */
    private static int rowOf(HJLiveListActivity list, String roomName) {
        RecyclerView rv = rows(list);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_hjlive_room_name);
            if (roomName.equals(name.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void startedLiveIsSavedWithTheUsersProfileAndLocationThenEndsWhenClosed() {
        long me = signIn("zhangsan", "123456").userId;
        ActivityController<HJLiveStartActivity> start = startLive();
        String roomId = sdkScreen.getStringExtra(SdkLiveActivity.EXTRA_RELATED_ID);
        JsonObject saved = room("roomId", roomId);
        // The room name is built from the signed-in user's profile name, giving 张三的直播 for
        // zhangsan.
        assertEquals("张三的直播", saved.get("roomName").getAsString());
        assertEquals(me, saved.get("roomUserId").getAsLong());

        // the SDK's broadcast screen is open, placed where the device is
        FocusInfo[] feed = new FocusInfo[1];
        // feed[0] is read right after this call without waiting, so the test relies on the
        // callback running before getFeedInfo returns. onFailure leaves feed[0] null.
        HJRequestUtil.getFeedInfo(roomId, new PartnerResultCallback<FocusInfo>() {
            @Override
            public void onSuccess(FocusInfo info) {
                feed[0] = info;
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }
        });
        assertEquals("30.5", feed[0].feed.latitude);

        // the broadcaster closes the SDK's screen: the channel ends, the room is saved ended, the start screen closes
        ActivityController<SdkLiveActivity> screen = Robolectric.buildActivity(SdkLiveActivity.class, sdkScreen).setup();
        screen.get().finish();
        screen.pause().stop().destroy();
        waitUntil(() -> "0".equals(room("roomId", roomId).get("status").getAsString()));
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void comingBackFromTheLiveSavesItEnded() {
        signIn("wangwu", "123456");
        ActivityController<HJLiveStartActivity> start = startLive();
        String roomId = sdkScreen.getStringExtra(SdkLiveActivity.EXTRA_RELATED_ID);
        // restart() brings the start screen back to the front, as when returning from the SDK
        // screen. That return alone must end the live and finish the screen.
        start.pause().stop().restart();
        waitUntil(() -> "0".equals(room("roomId", roomId).get("status").getAsString()));
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void listShowsRoomsNowLiveRefreshesAndWatchesOne() {
        signIn("lisi", "123456");
        HJLiveListActivity list = Robolectric.buildActivity(HJLiveListActivity.class, fromMainMenu(R.id.item_main_live_list)).setup().get();
        // The list fills asynchronously with rooms from the server data. A room whose status is
        // "0" must not be listed.
        waitUntil(() -> rowOf(list, "李四的直播") >= 0);
        assertEquals(-1, rowOf(list, "王五的直播"));   // ended
        assertTrue(HJRequestUtil.isLogin());          // signed in to the live service as lisi

        // someone starts a live; a pull to refresh shows it
        signIn("zhangsan", "123456");
        startLive();
        // Takes the refresh listener from SwipeRefreshLayout's private mListener field and calls
        // it directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(
                list.findViewById(R.id.swiperefresh_hjlive_live), "mListener").onRefresh();
        waitUntil(() -> rowOf(list, "张三的直播") >= 0);

        // The row is looked up again after the refresh, because rows may have moved.
        rows(list).findViewHolderForAdapterPosition(rowOf(list, "张三的直播")).itemView.performClick();
        Intent player = waitForStarted(list);
        assertEquals(SdkLiveActivity.class.getName(), player.getComponent().getClassName());
        // The player must open the room id that the broadcaster's start screen created.
        assertEquals(sdkScreen.getStringExtra(SdkLiveActivity.EXTRA_RELATED_ID),
                player.getStringExtra(SdkLiveActivity.EXTRA_RELATED_ID));
    }

    @Test
    public void roomThatHasEndedIsSavedEndedAndRemoved() {
        // a room still marked live whose broadcast the live service no longer has (the broadcaster's app died)
        JsonObject stale = room("roomId", "900001").deepCopy();
        stale.addProperty("roomId", "900009");
        stale.addProperty("roomName", "断开的直播");
        synchronized (server) {
            server.table("liveRooms").add(stale);
        }
        long me = signIn("wangwu", "123456").userId;
        HJLiveListActivity list = Robolectric.buildActivity(HJLiveListActivity.class).setup().get();
        waitUntil(() -> rowOf(list, "断开的直播") >= 0);
        rows(list).findViewHolderForAdapterPosition(rowOf(list, "断开的直播")).itemView.performClick();
        // Clicking a room the live service cannot find shows hj_getfeedinfo_fail and removes that
        // row from the list.
        assertEquals(list.getString(com.dorlaria.huajiao.R.string.hj_getfeedinfo_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, rowOf(list, "断开的直播"));
        // The ended status is saved with lastUpdateBy set to the viewer's userId, not the
        // broadcaster's.
        waitUntil(() -> "0".equals(room("roomId", "900009").get("status").getAsString()));
        assertEquals(me, room("roomId", "900009").get("lastUpdateBy").getAsLong());
    }

    @Test
    public void listErrorsShowTheirMessage() {
        signIn("lisi", "123456");
        // a failed reply carries no rooms
        server.service("com.dorlaria.plugin.huajiao.live.queryLiveRooms.biz.ext", body -> StandInServer.fail("busy"));
        try {
            HJLiveListActivity list = Robolectric.buildActivity(HJLiveListActivity.class).setup().get();
            assertEquals(list.getString(R.string.hj_live_list_get_list_error), waitForToast());
        } finally {
            new LiveServices().register(server);
        }
        // offline
        ShadowToast.reset();
        ConnectivityManager cm = (ConnectivityManager) BaseApp.getInstance().getApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the list reports no network instead of sending its request.
        shadowOf(cm).setActiveNetworkInfo(null);
        HJLiveListActivity list = Robolectric.buildActivity(HJLiveListActivity.class).setup().get();
        assertEquals(list.getString(R.string.request_nonetwork), waitForToast());
    }
}
