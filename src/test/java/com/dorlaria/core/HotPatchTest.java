package com.dorlaria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.tinker.reporter.VTinkerPatchListener;
import com.dorlaria.tinker.service.VTinkerResultService;
import com.dorlaria.tinker.util.VTinkerManager;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/** Hot patch after sign-in: MainActivity asks for its version's patch (952) and reports installs (951). */
public class HotPatchTest extends AppTest {

    @Test
    public void noPatchOnTheServerCleansTheLocalPatchAndReportsTheInstalledOne() throws Exception {
        MpUsers user = signIn("zhangsan", "123456");
        dropStaleTinkerManagers();
        // a patch this version installed earlier
        DAOUtils.saveEntity(new Gson().fromJson("{patchId:7,versionName:'1.0',status:'A'}", MpPlatformPatchV.class), 8);
        SharedPreferencesUtils.setLong("LAST_PATCH_ID", 7);

        Robolectric.buildActivity(MainActivity.class).setup();

        waitUntil(() -> SharedPreferencesUtils.getLong("LAST_PATCH_ID", -1) == 0
                && DbOperationUtils.getLastPatchVByVersionName("1.0") == null);
        JsonObject his = server.find("patchUserHis", "patchId", 7);
        assertEquals("COMPLETE", his.get("status").getAsString());
        assertEquals(user.userId, his.get("userId").getAsLong());
    }

    @Test
    public void aNewPatchIsDownloadedAndAPatchTinkerRejectsIsReportedAsFailed() throws Exception {
        JsonObject patch = new JsonObject();
        patch.addProperty("patchId", 9101);
        patch.addProperty("patchName", "patch_1.0_1");
        patch.addProperty("versionName", "1.0");
        patch.addProperty("versionType", "ANDROID");
        patch.addProperty("status", "A");
        server.table("patches").add(patch);
        try {
            applyNewPatch();
        } finally {
            server.table("patches").remove(patch);
        }
    }

    private void applyNewPatch() throws Exception {
        signIn("zhangsan", "123456");
        dropStaleTinkerManagers();
        // the test host reports a 16 MB heap, less than the listener wants; a phone reports more
        Field heap = VTinkerPatchListener.class.getDeclaredField("maxMemory");
        heap.setAccessible(true);
        heap.setInt(Tinker.with(RuntimeEnvironment.getApplication()).getPatchListener(), 256);

        Robolectric.buildActivity(MainActivity.class).setup();

        // downloaded and accepted by the listener: Tinker's patch service is asked to apply it
        Intent apply = waitForService(TinkerPatchService.class);
        runIntentService(Robolectric.buildService(TinkerPatchService.class, apply).create().get(), apply);
        // the unsigned patch fails there; the result goes to the app's result service
        Intent result = waitForService(VTinkerResultService.class);
        runIntentService(Robolectric.buildService(VTinkerResultService.class, result).create().get(), result);

        waitUntil(() -> server.find("patchUserHis", "patchId", 9101) != null);
        assertEquals("ERROR", server.find("patchUserHis", "patchId", 9101).get("status").getAsString());
        assertNull(DbOperationUtils.getLastPatchVByVersionName("1.0"));
    }

    /** Earlier tests' apps left their VTinkerManager on the process-wide EventBus; a phone runs one app. */
    @SuppressWarnings("unchecked")
    private static void dropStaleTinkerManagers() throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        VTinkerManager current = BaseApp.getInstance().getVTinkerManager();
        for (Object s : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (s instanceof VTinkerManager && s != current) {
                EventBus.getDefault().unregister(s);
            }
        }
    }

    private static Intent waitForService(Class<?> service) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void runIntentService(Object service, Intent intent) throws Exception {
        Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }
}
