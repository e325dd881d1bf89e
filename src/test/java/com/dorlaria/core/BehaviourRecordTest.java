/*
 * Checks how saveUserBehavior batches records for zhangsan. Online, four records stay on the
 * device and the fifth sends all five to the server's userBehaviors table, each stamped with the
 * device model and Android release. Offline, each record is stored in the local database with
 * BEHAVIOR_ID -1 and none reach the server. Counts are taken relative to the table size after
 * sign-in, so rows already present do not matter.
 */
package com.dorlaria.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.db.DAOUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Behaviour records: sent in batches of five when online (450), kept in the database when offline. */
public class BehaviourRecordTest extends AppTest {

    @Test
    public void theFifthRecordSendsTheBatchStampedWithTheDevice() {
        signIn("zhangsan", "123456");
        int before = server.table("userBehaviors").size();
        for (int i = 0; i < 4; i++) {
            BaseApp.getInstance().getBehaviorMgr().saveUserBehavior(new MpUserBehavior());
        }
        // After four saves nothing has been sent, so the table still has its starting size.
        assertEquals(before, server.table("userBehaviors").size());

        BaseApp.getInstance().getBehaviorMgr().saveUserBehavior(new MpUserBehavior());

        // The batch is sent in the background, so the test polls until all five rows have arrived.
        waitUntil(() -> server.table("userBehaviors").size() == before + 5);
        for (JsonElement e : server.table("userBehaviors")) {
            assertEquals(Build.MODEL, e.getAsJsonObject().get("phoneModel").getAsString());
            // osVersion is "Android" followed directly by the release with no space; a release of
            // "9" gives "Android9".
            assertEquals("Android" + Build.VERSION.RELEASE, e.getAsJsonObject().get("osVersion").getAsString());
        }
    }

    @Test
    public void offlineEachRecordIsSavedWithIdMinusOne() {
        signIn("zhangsan", "123456");
        int before = server.table("userBehaviors").size();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        BaseApp.getInstance().getBehaviorMgr().saveUserBehavior(new MpUserBehavior());
        BaseApp.getInstance().getBehaviorMgr().saveUserBehavior(new MpUserBehavior());

        waitUntil(() -> {
            // Offline rows are marked by BEHAVIOR_ID -1, and each save is stored on its own, so
            // two saves give exactly two rows.
            List<MpUserBehavior> saved = DAOUtils.queryDataSimple(MpUserBehavior.class, "BEHAVIOR_ID", -1L);
            return saved != null && saved.size() == 2;
        });
        assertEquals(before, server.table("userBehaviors").size());
    }
}
