/*
 * Checks the hot-patch flow that runs after sign-in. Each test seeds patch rows on the test server
 * or in the local database, sets up MainActivity so it queries and reports, and then polls with
 * waitUntil until the server tables or local stores show the outcome. The Tinker side is driven by
 * hand. newPatchHandedToTinker returns the intent that started TinkerPatchService, and the test
 * either runs that service or posts a PatchResult itself. runResultService then finds and runs the
 * intent that started VTinkerResultService. The patch field is shared with the @After hook, which
 * removes the patch so later tests never see it.
 */
package com.dorlaria.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.dorlaria.AppTest;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.plugin.beans.gen.MpPatchUserHis;
import com.dorlaria.plugin.beans.gen.MpPlatformPatchV;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.tinker.reporter.VTinkerPatchListener;
import com.dorlaria.tinker.service.VTinkerResultService;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.Tinker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Hot patch after sign-in: MainActivity asks for its version's patch (952) and reports installs (951). */
public class HotPatchTest extends AppTest {

    /** The patch a test put on the stand-in, taken off again after it. */
    private JsonObject patch;

    /**
     * Runs after every test. The null check covers the test that never puts a patch on the server.
     */
    @After
    public void takeThePatchOff() {
        if (patch != null) {
            server.table("patches").remove(patch);
        }
    }

    @Test
    public void noPatchOnTheServerCleansTheLocalPatchAndReportsTheInstalledOne() {
        // The returned userId is compared later with the userId on the install record the app
        // posts.
        MpUsers user = signIn("zhangsan", "123456");
        // a patch this version installed earlier, and the install record of an older one
        DAOUtils.saveEntity(new Gson().fromJson("{patchId:7,versionName:'1.0',status:'A'}", MpPlatformPatchV.class), 8);
        DAOUtils.saveEntity(new Gson().fromJson("{hisId:3,patchId:6,versionName:'1.0'}", MpPatchUserHis.class), 8);
        // Points LAST_PATCH_ID at the saved patch 7. The wait below expects the app to reset it to
        // 0 when the server offers no patch.
        SharedPreferencesUtils.setLong("LAST_PATCH_ID", 7);

        // setup() runs create, start and resume, and the activity sends its patch query during
        // these.
        Robolectric.buildActivity(MainActivity.class).setup();

        // All three must hold in the same poll: the preference is 0 (the -1 default tells a
        // missing key apart), no local patch row remains for 1.0, and an install record for patch
        // 7 exists locally.
        waitUntil(() -> SharedPreferencesUtils.getLong("LAST_PATCH_ID", -1) == 0
                && DbOperationUtils.getLastPatchVByVersionName("1.0") == null
                && DbOperationUtils.getLastMpPatchUserHisByPatchId(7) != null);
        JsonObject his = server.find("patchUserHis", "patchId", 7);
        assertEquals("COMPLETE", his.get("status").getAsString());
        assertEquals(user.userId, his.get("userId").getAsLong());
        // After the report, the older record for patch 6 can no longer be found locally.
        assertNull(DbOperationUtils.getLastMpPatchUserHisByPatchId(6));
    }

    @Test
    public void aPatchTinkerRejectsIsReportedAsFailed() throws Exception {
        // Ids 9101 and 9102 differ so that each test's patchUserHis record on the server is found
        // by its own id.
        Intent apply = newPatchHandedToTinker(9101);
        // create() only runs onCreate, so the service's work method is called directly through
        // runIntentService.
        runIntentService(Robolectric.buildService(TinkerPatchService.class, apply).create().get(), apply);
        // the unsigned patch fails there; the result goes to the app's result service
        runResultService();

        // The failure report reaches the server asynchronously, so the status is read only once
        // the record exists.
        waitUntil(() -> server.find("patchUserHis", "patchId", 9101) != null);
        assertEquals("ERROR", server.find("patchUserHis", "patchId", 9101).get("status").getAsString());
        // A rejected patch leaves no local patch row for version 1.0.
        assertNull(DbOperationUtils.getLastPatchVByVersionName("1.0"));
    }

    @Test
    public void aPatchTinkerAppliesIsKeptAndTheAppInTheBackgroundRestarts() throws Exception {
        Intent apply = newPatchHandedToTinker(9102);
        // what Tinker's patch service reports for a patch it applied (a signed patch can't be built here)
        PatchResult applied = new PatchResult();
        applied.isSuccess = true;
        // The path comes from the apply intent, so the result names the file the app downloaded
        // for 9102.
        applied.rawPatchFilePath = TinkerPatchService.getPatchPathExtra(apply);
        // Hands the result to VTinkerResultService by class name, which starts that service;
        // runResultService then picks up its intent and runs it.
        AbstractResultService.runResultService(RuntimeEnvironment.getApplication(), applied, VTinkerResultService.class.getName());
        runResultService();

        waitUntil(() -> SharedPreferencesUtils.getLong("LAST_PATCH_ID", -1) == 9102);
        assertEquals(9102, DbOperationUtils.getLastPatchVByVersionName("1.0").getPatchId());
        // The kill goes through Process and is recorded by Robolectric's ShadowProcess instead of
        // ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Puts a newer patch for this version on the stand-in; after sign-in the app downloads it and asks Tinker to apply it. */
    private Intent newPatchHandedToTinker(long patchId) throws Exception {
        // Kept in the field so that takeThePatchOff removes it even when an assertion fails.
        patch = new JsonObject();
        patch.addProperty("patchId", patchId);
        // The name follows patch_<version>_<id>, for example patch_1.0_9101.
        patch.addProperty("patchName", "patch_1.0_" + patchId);
        patch.addProperty("versionName", "1.0");
        patch.addProperty("versionType", "ANDROID");
        patch.addProperty("status", "A");
        server.table("patches").add(patch);
        signIn("zhangsan", "123456");
        // the test host reports a 16 MB heap, less than the listener wants; a phone reports more
        Field heap = VTinkerPatchListener.class.getDeclaredField("maxMemory");
        heap.setAccessible(true);
        // Overwrites maxMemory on the listener instance that Tinker holds. setInt requires the
        // field to be an int, and 256 clears the listener's check that the 16 MB test heap would
        // fail.
        heap.setInt(Tinker.with(RuntimeEnvironment.getApplication()).getPatchListener(), 256);

        // Setting up the activity triggers the patch query and the download that lead to the
        // TinkerPatchService start.
        Robolectric.buildActivity(MainActivity.class).setup();

        // downloaded and accepted by the listener: Tinker's patch service is asked to apply it
        return waitForService(TinkerPatchService.class);
    }

    private static void runResultService() throws Exception {
        Intent result = waitForService(VTinkerResultService.class);
        runIntentService(Robolectric.buildService(VTinkerResultService.class, result).create().get(), result);
    }

    /**
     * Each poll drains every started-service intent and keeps the last one for the wanted class.
     * Intents for other services are consumed and lost. The one-element array lets the lambda hand
     * its result out.
     */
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
        // The method is looked up on IntentService, where it is protected, so setAccessible is
        // needed. Exceptions it throws come back wrapped in InvocationTargetException.
        Method m = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }
}
