/*
 * Exercises the settings and about screens after signing in. It covers clearing the image cache
 * and the chat downloads through a confirm dialog, and the version check, whose update reply comes
 * from a system property. It also covers logout followed by a splash start, exit, the about
 * screen's version label and QR code, and the error shown when the server lists no release. Global
 * state the tests change, such as the system property and the appReleases table, is restored in
 * finally blocks.
 */
package com.dorlaria.account;

import static com.dorlaria.account.AccountScreens.openFromMainMenu;
import static com.dorlaria.account.AccountScreens.tapInLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.AboutActivity;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.sie.activity.WelcomeActivity;
import com.dorlaria.utils.SharedPreferencesUtils;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Issue 3: settings (clear cache, clear downloads, new version, logout, exit) and about. */
public class SettingsAboutTest extends AppTest {

    private SIESettingActivity openSettings() {
        signIn("zhangsan", "123456");
        // Every settings test starts here, so each one runs with zhangsan signed in and reaches
        // settings through the main menu.
        return openFromMainMenu(R.id.item_main_setting, SIESettingActivity.class);
    }

    @Test
    public void clearsTheCacheAndTheDownloadsAfterConfirming() throws Exception {
        SIESettingActivity settings = openSettings();
        File cached = new File(FilePathConstants.APP_IMAGE_CACHE_PATH, "a.png");
        // Asserting that createNewFile returned true proves the file exists before clearing, so
        // the later exists() check cannot pass without a real deletion.
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.rl_setting_clear_cache).performClick();
        // Nothing is cleared until the dialog's confirm button is tapped.
        tapInLatestDialog("确定");
        assertEquals("缓存已清除", waitForToast());
        assertFalse(cached.exists());

        File download = new File(FilePathConstants.APP_FILE_CHAT_PATH, "b.txt");
        assertTrue(download.createNewFile());
        // Reset so the second waitForToast cannot return the cache-cleared toast again.
        ShadowToast.reset();
        settings.findViewById(R.id.reallayout_setting_clear_app_file).performClick();
        tapInLatestDialog("确定");
        assertEquals("下载文件已清除", waitForToast());
        assertFalse(download.exists());
    }

    @Test
    public void checksForANewVersion() {
        SIESettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_setting_check_version).performClick();
        // With no update property set, the up-to-date toast is already there after the click, so
        // the latest toast is read without waiting.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        // With this property set, the next check reports version 2.0 and its download URL;
        // confirming opens a VIEW intent for that URL.
        System.setProperty("pgyer.update", "{\"versionName\":\"2.0\",\"downloadURL\":\"http://127.0.0.1/app-2.0.apk\"}");
        try {
            settings.findViewById(R.id.rl_setting_check_version).performClick();
            tapInLatestDialog("确定");
            Intent download = shadowOf(settings).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("http://127.0.0.1/app-2.0.apk", download.getDataString());
        } finally {
            // Cleared even on failure, so other tests never see a pending update.
            System.clearProperty("pgyer.update");
        }
    }

    @Test
    public void logoutForgetsThePasswordSoTheNextStartAsksForIt() {
        SIESettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_setting_logout).performClick();
        assertEquals(LoginUserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Logout drops the current user as well as finishing the settings screen.
        assertNull(BaseApp.getInstance().getCurrentUser());
        assertEquals("", SharedPreferencesUtils.getString("userPwd", ""));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper two seconds so the splash screen's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With the saved password gone, the splash goes to the returning-user screen instead of
        // the main screen.
        assertEquals(LoginUserActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void exitClosesTheScreens() {
        SIESettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_setting_exit).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheDownloadQrCode() {
        signIn("zhangsan", "123456");
        AboutActivity about = openFromMainMenu(R.id.item_main_about, AboutActivity.class);
        assertEquals("移动门户 1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        assertEquals("关于移动门户", about.getTitle().toString());
        ImageView qr = about.findViewById(R.id.img_about_qrcode);
        // The QR image is set later, not during setup, so the test polls for a drawable.
        waitUntil(() -> qr.getDrawable() != null);
        assertNotNull(qr.getDrawable());
    }

    @Test
    public void aboutShowsTheServerErrorWhenNoVersionIsPublished() {
        signIn("zhangsan", "123456");
        // The first appReleases row is removed so the about screen's lookup fails. It is added
        // back in finally, but at the end of the table.
        JsonElement release = server.table("appReleases").remove(0);
        try {
            ShadowToast.reset();
            openFromMainMenu(R.id.item_main_about, AboutActivity.class);
            assertEquals("未找到该应用的版本", waitForToast());
        } finally {
            server.table("appReleases").add(release);
        }
    }
}
