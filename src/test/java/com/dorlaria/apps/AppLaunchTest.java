/*
 * Drives the apps home grid through its tap cases. These are an app the user may not use, an app
 * needing an update, an H5 page, a hybrid package that is downloaded and unpacked, and another
 * installed app opened by URL scheme. It also covers adding and updating apps in the store,
 * uninstalling apps and public accounts by long press, and the offline tip. Grid, store and launch
 * helpers come from AppsTestBase. userApp reads the server's userApps table so tests can confirm
 * that a change reached the server.
 */
package com.dorlaria.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.ServiceNoListActivity;
import com.dorlaria.beans.gen.MpAppConfig;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.activity.GDH5Activity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.bean.MpAppHisVersion;
import com.dorlaria.sie.utils.HyBirdFilePathManager;
import com.dorlaria.widget.PublicDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Issue 5: launching apps from the apps home, the app store, uninstalling. */
public class AppLaunchTest extends AppsTestBase {

    @Test
    public void tipsForBlockedAndOutdatedAppsThenStoreUpdatesAndAdds() {
        // The expected grid item count is written as a sum, 1+3+1+3+1+2 = 11 for lisi; after the
        // store adds an app it becomes 12.
        MainActivity home = home("lisi", 1 + 3 + 1 + 3 + 1 + 2);
        tile(home, "企业门户").findViewById(R.id.img_app_icon).performClick();
        assertEquals("您没有“企业门户”的使用权限", waitForToast());
        View expense = tile(home, "费用报销");
        // A visible mask marks the tile as outdated, and tapping it shows the upgrade tip instead
        // of opening the app.
        assertEquals(View.VISIBLE, expense.findViewById(R.id.img_app_mask).getVisibility());
        expense.findViewById(R.id.img_app_icon).performClick();
        assertEquals(s(R.string.app_upgrade_tip, "费用报销"), ShadowToast.getTextOfLatestToast());

        tile(home, "更多").findViewById(R.id.img_app_icon).performClick();
        ServiceNoListActivity shop = open(ServiceNoListActivity.class, home, started(home));
        RecyclerView rv = shop.findViewById(R.id.recycler_view);
        // The store list loads after setup, so the test waits for its five rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("更新", text(row(shop, 0), R.id.btn_install));
        row(shop, 0).findViewById(R.id.btn_install).performClick();
        // Row 0 offered an update; its button reads added once the server accepts it.
        waitUntil(() -> "已添加".equals(text(row(shop, 0), R.id.btn_install)));
        assertEquals("添加", text(row(shop, 3), R.id.btn_install));
        row(shop, 3).findViewById(R.id.btn_install).performClick();
        waitUntil(() -> "已添加".equals(text(row(shop, 3), R.id.btn_install)));

        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // The home grid reloads to 12 items, the expense tile loses its mask, the new tile
        // appears, and the server gains the user 2 / app 14 row.
        waitUntil(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, tile(home, "费用报销").findViewById(R.id.img_app_mask).getVisibility());
        assertNotNull(tile(home, "考勤打卡"));
        assertNotNull(userApp(2, 14));
    }

    @Test
    public void opensH5InstallsHybridAndCallsOtherApp() throws Exception {
        MainActivity home = home("zhangsan", NoticeTest.HOME_ROWS);
        tile(home, "企业门户").findViewById(R.id.img_app_icon).performClick();
        Intent h5 = started(home);
        // resolveActivity returns the named component or resolves the intent through the package
        // manager, so this passes either way.
        assertEquals(GDH5Activity.class.getName(), h5.resolveActivity(home.getPackageManager()).getClassName());
        // The H5 URL is the server's mp host followed by the app's page path.
        assertEquals(server.mpHost() + "appshop/h5/portal.html", h5.getStringExtra("url"));

        View expense = tile(home, "费用报销");
        expense.findViewById(R.id.img_app_icon).performClick();
        expense.findViewById(R.id.img_app_icon).performClick();
        // The tile is tapped twice; the latest toast is the not-ready tip, and a launch intent for
        // version 1102 is still started afterwards.
        assertEquals(s(R.string.app_not_ready_tip), ShadowToast.getTextOfLatestToast());
        Intent hybrid = started(home);
        assertEquals(1102, hybrid.getLongExtra("appHisId", 0));
        // The package is unpacked under the hybrid root for 1102, and its version row is stored
        // locally.
        assertTrue(new File(HyBirdFilePathManager.getInstance().getHybridrootpath(1102) + "1102/index.html").exists());
        assertNotNull(DAOUtils.getEntity(MpAppHisVersion.class, 1102));

        tile(home, "视频会议").findViewById(R.id.img_app_icon).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicDialog);
        // The other app is not installed on the device, so the tap offers to download it.
        assertEquals("未安装“视频会议”，是否下载？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_public_dialog_content));
        JsonArray params = server.find("apps", "appId", 13).getAsJsonObject("config").getAsJsonArray("params");
        // Removes the fourth config parameter, then refreshes and waits until the locally stored
        // config no longer has appUrl_android.
        JsonElement download = params.remove(3);
        pullToRefresh(home);
        waitUntil(() -> !DAOUtils.queryDataSimple4First(MpAppConfig.class, "APP_ID", 13L).getAppConfig().contains("appUrl_android"));
        ShadowToast.reset();
        tile(home, "视频会议").findViewById(R.id.img_app_icon).performClick();
        assertEquals(s(R.string.otherapp_openapp_error, "视频会议"), waitForToast());
        // The removed element goes back at the end of the params array, not at index 3.
        params.add(download);

        ComponentName meeting = new ComponentName("com.sie.gd.meeting", "com.sie.gd.meeting.Main");
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        pm.addActivityIfNotPresent(meeting);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("gdmeeting");
        pm.addIntentFilterForActivity(meeting, filter);
        tile(home, "视频会议").findViewById(R.id.img_app_icon).performClick();
        Intent view = started(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data string is passed as the assertion message, so a mismatch shows the actual URI.
        assertTrue(view.getDataString(), view.getDataString().matches("gdmeeting://\\?from=portal&username=zhangsan&device_id=.+&ticket=ST-.+"));

        tile(home, "费用报销").findViewById(R.id.img_app_icon).performLongClick();
        // A long press puts the grid into edit mode, where the tip badge on each tile becomes the
        // remove control.
        waitUntil(() -> tile(home, "费用报销").findViewById(R.id.img_tip).getVisibility() == View.VISIBLE);
        tile(home, "费用报销").findViewById(R.id.img_tip).performClick();
        waitUntil(() -> userApp(1, 11) == null);
        // Uninstalling removes both the unpacked 1102 folder and the local version row, as well as
        // the server's userApps row.
        assertFalse(new File(HyBirdFilePathManager.getInstance().getHybridrootpath(1102) + "1102").exists());
        assertNull(DAOUtils.getEntity(MpAppHisVersion.class, 1102));
    }

    @Test
    public void uninstallsAppAndPublicAccountThenOfflineTip() {
        // 1+4+1+3+1+2 = 12 grid items expected for wangwu.
        int rows = 1 + 4 + 1 + 3 + 1 + 2;
        MainActivity home = home("wangwu", rows);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        waitUntil(() -> "1".equals(text(tile(home, "行政服务号"), R.id.img_tip_redPoint)));
        userApp(3, 15).addProperty("todoNum", 4);
        homeController.pause().resume();
        waitUntil(() -> "4".equals(text(tile(home, "行政服务号"), R.id.img_tip_redPoint)));

        tile(home, "企业门户").findViewById(R.id.img_app_icon).performLongClick();
        waitUntil(() -> tile(home, "企业门户").findViewById(R.id.img_tip).getVisibility() == View.VISIBLE);
        tile(home, "企业门户").findViewById(R.id.img_tip).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == rows - 1);
        waitUntil(() -> userApp(3, 12) == null);
        // The grid is still in edit mode, so the service account's tip can be tapped without
        // another long press.
        tile(home, "行政服务号").findViewById(R.id.img_tip).performClick();
        waitUntil(() -> userApp(3, 15) == null);
        assertEquals(rows - 2, grid.getAdapter().getItemCount());

        tile(home, "视频会议").findViewById(R.id.img_app_icon).performClick();
        // Online and not installed, the tap starts nothing, because the download dialog shows
        // instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        offline();
        ShadowToast.reset();
        tile(home, "视频会议").findViewById(R.id.img_app_icon).performClick();
        // Once offline, the same tap gives the no-network tip.
        assertEquals(s(R.string.no_network_tip), waitForToast());
    }

    static JsonObject userApp(long userId, long appId) {
        // Linear scan over the server's userApps table, matching both ids compared as longs; it
        // returns null when no row matches, which tests use to confirm a removal.
        for (JsonElement e : server.table("userApps")) {
            JsonObject ua = e.getAsJsonObject();
            if (ua.get("userId").getAsLong() == userId && ua.get("appId").getAsLong() == appId) {
                return ua;
            }
        }
        return null;
    }
}
