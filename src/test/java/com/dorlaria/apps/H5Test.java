/*
 * Tests the Cordova page host GDH5Activity. It covers installed pages loaded from local files with
 * a login cookie, the usercode parameter added for the report package, closing when no page
 * exists, and the three actions of UploadPlugin. host() builds the activity and completes the page
 * load by hand. appView() and webView() reach CordovaActivity's private web view through
 * reflection. recorder() gives the plugin a CallbackContext that stores each PluginResult in a
 * list, so the test can wait on callbacks that arrive later and inspect them in order.
 */
package com.dorlaria.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.filepicker.FilePickerActivity;
import com.dorlaria.sie.activity.GDH5Activity;
import com.dorlaria.sie.activity.MainActivity;
import com.google.gson.JsonObject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: the H5 page host (Cordova) and its upload plugin. */
public class H5Test extends AppsTestBase {

    @Test
    public void hostsInstalledHybridPageWithCookies() throws Exception {
        MainActivity home = home("zhangsan", NoticeTest.HOME_ROWS);
        tile(home, "费用报销").findViewById(R.id.img_app_icon).performClick();
        // The tile's launch intent is extended with isSetCookie before hosting, so the cookie
        // assertion below exercises that path.
        GDH5Activity page = host(started(home).putExtra("isSetCookie", true));
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/1102/index.html"));
        assertEquals("费用报销", page.getTitle().toString());
        // The cookie is read back for the exact URL the web view loaded, so it must have been set
        // for that page's origin.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("username=zhangsan"));
    }

    @Test
    public void reportAppPageGetsTheUserCode() {
        // This mutates the fake server's record for appId 12 so the portal tile carries the report
        // package name. It is put back once the page is built, before any assertion.
        JsonObject portal = server.find("apps", "appId", 12);
        portal.addProperty("packageName", "com.sie.gd.report");
        MainActivity home = home("zhangsan", NoticeTest.HOME_ROWS);
        tile(home, "企业门户").findViewById(R.id.img_app_icon).performClick();
        GDH5Activity page = host(started(home));
        portal.addProperty("packageName", "com.sie.gd.portal");
        Uri url = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("zhangsan", url.getQueryParameter("usercode"));
    }

    @Test
    public void missingPageClosesTheHost() {
        signIn("zhangsan", "123456");
        // An appHisId with no installed page makes the host show the no-main-page toast and finish
        // during setup.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GDH5Activity.class).putExtra("appHisId", 999L);
        GDH5Activity page = Robolectric.buildActivity(GDH5Activity.class, it).setup().get();
        assertEquals(s(R.string.h5_config_error_no_main_page), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void uploadPluginUploadsPicksAndReports() throws Exception {
        signIn("zhangsan", "123456");
        // A url extra is loaded as given, with no local lookup.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), GDH5Activity.class).putExtra("url", server.mpHost() + "appshop/h5/portal.html");
        GDH5Activity page = host(it);
        assertEquals(server.mpHost() + "appshop/h5/portal.html", shadowOf(webView(page)).getLastLoadedUrl());
        CordovaWebView appView = appView(page);
        CordovaPlugin upload = appView.getPluginManager().getPlugin("UploadPlugin");

        // The file name contains a space and non-ASCII characters, and the upload must still find
        // and send it.
        File report = new File(page.getFilesDir(), "月度报表 终稿.txt");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("月度报表".getBytes(StandardCharsets.UTF_8));
        }
        List<PluginResult> results = new ArrayList<>();
        // The action takes a single object: filePaths is an array of local paths, and callProgress
        // is the name passed for progress reporting.
        upload.execute("uploadFile", new JSONArray().put(new JSONObject().put("filePaths", new JSONArray().put(report.getPath())).put("callProgress", "onProgress")), recorder(appView, results));
        // Progress results keep the callback open. The first result with keepCallback false is the
        // final one, so waiting for it waits for the whole upload.
        waitUntil(() -> !results.isEmpty() && !results.get(results.size() - 1).getKeepCallback());
        assertTrue(results.get(0).getKeepCallback());
        PluginResult done = results.get(results.size() - 1);
        assertEquals(PluginResult.Status.OK.ordinal(), done.getStatus());
        // The final message is a JSON array with one entry per file. Fetching that entry's fileUrl
        // and comparing bytes proves the content arrived intact on the server.
        String fileUrl = new JSONArray(done.getMessage()).getJSONObject(0).getString("fileUrl");
        try (InputStream in = new URL(fileUrl).openStream()) {
            assertEquals("月度报表", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        results.clear();
        upload.execute("uploadFile", new JSONArray().put(new JSONObject().put("filePaths", new JSONArray().put("/no/such.txt")).put("callProgress", "p")), recorder(appView, results));
        // No wait is used here, so the plugin must report a missing path before execute returns,
        // with the message "<path> is not exists!".
        assertEquals("/no/such.txt is not exists!", results.get(0).getStrMessage());

        // The file is placed in the external storage root so the picker can list it by name.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("选中的文件".getBytes(StandardCharsets.UTF_8));
        }
        results.clear();
        upload.execute("selectFileAndUpload", new JSONArray(), recorder(appView, results));
        // Robolectric only records the activity started for a result, so the test builds the
        // picker itself from that intent.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = open(FilePickerActivity.class, page, pick);
        ListView files = picker.findViewById(R.id.list_files);
        int at = 0;
        // The adapter's items are file names. The loop has no bound, so a missing file ends in the
        // adapter's exception rather than an assertion.
        while (!"picked.txt".equals(files.getAdapter().getItem(at))) {
            at++;
        }
        files.performItemClick(null, at, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is fed back to the page by hand, completing the round trip a real
        // activity result would make.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitUntil(() -> !results.isEmpty());
        assertEquals(s(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        assertEquals("picked.txt", new JSONObject(results.get(0).getMessage()).getString("fileName"));

        // results is not cleared here. This round is checked only through the toast for a selected
        // file that does not exist.
        upload.execute("selectFileAndUpload", new JSONArray(), recorder(appView, results));
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filePath", "/no/such.txt"));
        assertEquals(s(R.string.itb_file_select_error), ShadowToast.getTextOfLatestToast());

        results.clear();
        // selectFile returns the chosen path as the result without uploading it, and the host
        // stays open.
        upload.execute("selectFile", new JSONArray(), recorder(appView, results));
        pick = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("filePath", picked.getPath()));
        assertEquals(picked.getPath(), results.get(0).getStrMessage());
        assertFalse(page.isFinishing());
    }

    /** Builds the page host and ends Cordova's page-load wait, which Robolectric's web view never ends itself. */
    static GDH5Activity host(Intent intent) {
        GDH5Activity page = Robolectric.buildActivity(GDH5Activity.class, intent).setup().visible().get();
        WebView wv = webView(page);
        String url = shadowOf(wv).getLastLoadedUrl();
        // The started event is sent before the finished one, for the URL the activity last loaded,
        // as a real page load would order them.
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        return page;
    }

    static CordovaWebView appView(CordovaActivity page) throws Exception {
        // The field is declared on CordovaActivity itself, so it must be looked up on that class
        // and not on GDH5Activity.
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(page);
    }

    static WebView webView(CordovaActivity page) {
        try {
            return (WebView) appView(page).getView();
        } catch (Exception e) {
            // Reflection's checked exceptions become an AssertionError, so webView() can be called
            // inside lambdas and assertions.
            throw new AssertionError(e);
        }
    }

    static CallbackContext recorder(CordovaWebView appView, List<PluginResult> results) {
        // Overriding sendPluginResult captures every result, including the keep-callback progress
        // ones. The id is only a label derived from the list's current hash.
        return new CallbackContext("cb" + results.hashCode(), appView) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                // Adding under the list's lock keeps additions from a plugin thread from
                // overlapping with each other.
                synchronized (results) {
                    results.add(pluginResult);
                }
            }
        };
    }
}
