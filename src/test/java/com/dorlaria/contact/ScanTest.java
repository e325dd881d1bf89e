/*
 * Feeds pictures to the scan screen's CameraPreview and checks what each decoded text leads to. A
 * user card opens the user, a group code joins or asks to join, an org code applies once, a URL
 * opens the web view, and other text is shown as is. scan turns text into a QR bitmap with
 * QrCodeManager, or makes a blank bitmap for null. show opens the scan screen once through
 * MainActivity's scan menu, clears old toasts and hands the bitmap to the preview. Later results
 * are read from that same activity.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.camera.CameraPreview;
import com.dorlaria.chat.activity.JoinGroupConfirmActivity;
import com.dorlaria.chat.manager.QrCodeManager;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.contact.activity.ScanActivity;
import com.dorlaria.contact.activity.ScanResultNoDealActivity;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.sie.activity.GDGroupChatActivity;
import com.dorlaria.sie.activity.GDH5Activity;
import com.dorlaria.sie.activity.GDUserDetailActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The scan screen: the camera stand-in shows a QR code, which is decoded and handled by its kind. */
public class ScanTest extends ContactTestBase {

    /**
     * Null until the first show or openScan in a test; every later picture in that test goes to
     * this same screen.
     */
    private ScanActivity scan;

    private void scan(String text) {
        // A blank 50x50 bitmap holds no code, which drives the no-result path.
        show(text == null ? Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888) : new QrCodeManager().generateQRCode(text));
    }

    /** The camera stand-in sees the picture. */
    private void show(Bitmap picture) {
        if (scan == null) {
            openScan();
        }
        // Cleared before each picture, so the assertion that follows sees only the toast this
        // picture caused.
        ShadowToast.reset();
        ((CameraPreview) scan.findViewById(R.id.camera_preview)).show(picture);
    }

    private void openScan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_main_scan);
        scan = next(main, ScanActivity.class);
    }

    /**
     * Native graphics gives bitmaps real pixels, which writing the code to PNG and decoding it
     * back both need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageFileOfTheCameraSettingIsDecodedAndOtherTextIsShown() throws Exception {
        signIn("zhangsan", "123456");
        File frame = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            new QrCodeManager().generateQRCode("随便一段文字").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The frame is read while the scan screen opens, so openScan sits inside the try. The
        // property is cleared in finally, so later tests never see it, even if opening throws.
        System.setProperty("camera.frame", frame.getPath());
        try {
            openScan();
        } finally {
            System.clearProperty("camera.frame");
        }
        // Text that matches no known prefix goes to the no-deal screen, which shows it unchanged.
        ScanResultNoDealActivity other = next(scan, ScanResultNoDealActivity.class);
        assertEquals("随便一段文字", ((TextView) other.findViewById(R.id.tv_scan_result)).getText().toString());
    }

    @Test
    public void cardCodeOpensTheUserAndNoCodeIsToldSo() {
        signIn("zhangsan", "123456");
        Intent colleague = new Intent(BaseApp.getInstance().getApplicationInstance(), GDUserDetailActivity.class).putExtra("targetUserId", 3L);
        GDUserDetailActivity detailScreen = Robolectric.buildActivity(GDUserDetailActivity.class, colleague).setup().get();
        waitUntil(() -> "王五".equals(((TextView) detailScreen.findViewById(R.id.tv_user_name)).getText().toString()));
        detailScreen.findViewById(R.id.rl_qr_code).performClick();
        QRCodeCardActivity cardScreen = next(detailScreen, QRCodeCardActivity.class);
        assertEquals("王五", ((TextView) cardScreen.findViewById(R.id.tv_qr_card_name)).getText().toString());
        // The code drawn on the card is fed back to the scanner, so the card's own encoding is
        // what gets decoded.
        show(((BitmapDrawable) ((ImageView) cardScreen.findViewById(R.id.img_qr_card)).getDrawable()).getBitmap());
        Intent detail = appStarted();
        assertEquals(GDUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3L, detail.getLongExtra("targetUserId", 0));
        // The detail screen opened this way is flagged as reached by a scan.
        assertTrue(detail.getBooleanExtra("isFromScan", false));

        scan(null);
        // A picture without a code raises the no-result toast straight away, so the latest toast
        // is read without waiting.
        assertEquals(scan.getString(R.string.scan_no_result), ShadowToast.getTextOfLatestToast());

        // a brace before the card's marker is not the card's end
        scan("NOTE:{colleague}\nX-ADDFRIEND:{\"userId\":3}");
        // The card is found by its X-ADDFRIEND marker, so userId 3 is read even with the earlier
        // braces.
        assertEquals(3L, appStarted().getLongExtra("targetUserId", 0));
    }

    @Test
    public void groupCodeJoinsOrAsksTheMaster() {
        signIn("wangwu", "123456");
        // needConfirm "N" with allowJoin "Y" joins directly, and the group chat is opened with
        // groupId 502 as "id".
        scan("X-ADDTOGROUP:{\"groupId\":502,\"needConfirm\":\"N\",\"allowJoin\":\"Y\",\"invitationFrom\":2,\"masterId\":2}");
        Intent[] chat = new Intent[1];
        // The chat starts only after the join request returns, so the test polls for the started
        // intent. The one-slot array is there because a lambda can assign only through an
        // effectively final reference.
        waitUntil(() -> (chat[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(GDGroupChatActivity.class.getName(), chat[0].getComponent().getClassName());
        assertEquals(502L, chat[0].getLongExtra("id", 0));
        // After joining, group 502 is also stored locally for wangwu.
        waitUntil(() -> DAOUtils.getEntity(MpGroups.class, 502) != null);

        JsonObject group = server.find("groups", "groupId", 501);
        // The server's group 501 is switched to need confirmation as well, matching the code's
        // needConfirm "Y", so the scan leads to the confirm screen instead of a join.
        group.addProperty("needConfirm", "Y");
        scan("X-ADDTOGROUP:{\"groupId\":501,\"needConfirm\":\"Y\",\"allowJoin\":\"Y\",\"invitationFrom\":2,\"masterId\":1}");
        JoinGroupConfirmActivity confirm = next(scan, JoinGroupConfirmActivity.class);
        ((EditText) confirm.findViewById(R.id.et_join_group_desc)).setText("我是王五");
        confirm.findViewById(R.id.btn_join_group_apply).performClick();
        assertEquals(confirm.getString(R.string.apply_join_group_success_confirm), waitForToast());
        // The typed reason reaches the server as the desc of the group application.
        assertEquals("我是王五", server.find("groupApplies", "groupId", 501).get("desc").getAsString());

        ShadowToast.reset();
        scan("X-ADDTOGROUP:{\"groupId\":999,\"needConfirm\":\"N\",\"allowJoin\":\"Y\",\"invitationFrom\":2,\"masterId\":2}");
        // Group 999 does not exist, and the server's message is shown as is.
        assertEquals("群组不存在", waitForToast());

        shadowOf((ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        scan("X-ADDTOGROUP:{\"groupId\":502,\"needConfirm\":\"N\",\"allowJoin\":\"Y\",\"invitationFrom\":2,\"masterId\":2}");
        // With no network the request fails at once, so the toast is read without waiting.
        assertEquals(scan.getString(R.string.request_nonetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orgCodeAppliesOnceToJoin() {
        signIn("zhangsan", "123456");
        scan("X-APPLYJOINORG:{\"orgId\":22,\"fromId\":2}");
        assertEquals(scan.getString(R.string.apply_join_org_success), waitForToast());
        // zhangsan is user 1, and the application row records org 22.
        assertEquals(22, server.find("orgApplies", "userId", 1).get("orgId").getAsLong());
        scan("X-APPLYJOINORG:{\"orgId\":22,\"fromId\":2}");
        // A second scan of the same code gets the server's already-applied message, not a second
        // application.
        assertEquals("已申请，请等待审核", waitForToast());
    }

    @Test
    public void urlOpensTheWebViewWithCookieOnlyWhenWhiteListed() {
        signIn("zhangsan", "123456");
        // A URL on the white-listed host opens the web view action with isSetCookie true.
        scan("https://www.dorlaria.example/news");
        Intent[] web = new Intent[1];
        waitUntil(() -> (web[0] = shadowOf(scan).getNextStartedActivity()) != null);
        assertEquals(ActionConstans.ACTION_WEBVIEW, web[0].getAction());
        // The action is resolved through the package manager, which must map it to GDH5Activity.
        assertEquals(GDH5Activity.class.getName(), scan.getPackageManager().resolveActivity(web[0], 0).activityInfo.name);
        assertEquals("https://www.dorlaria.example/news", web[0].getStringExtra("url"));
        assertTrue(web[0].getBooleanExtra("isSetCookie", false));

        scan("http://elsewhere.example/x");
        waitUntil(() -> (web[0] = shadowOf(scan).getNextStartedActivity()) != null);
        // For another host the cookie flag is false. The default of true means a missing extra
        // would fail this check.
        assertEquals(false, web[0].getBooleanExtra("isSetCookie", true));
    }
}
