/*
 * Account tests against StandInServer's data; each test first signs in as the user with id 1. The
 * my-info test edits and saves the signature, then checks the value in both the server's users
 * record and the local MpUsers row. The QR test follows the card link. The colleague tests open
 * GDUserDetailActivity through BaseApp.toUserDetailActivity and cover the cornet row's copy, dial
 * and no-cornet paths.
 */
package com.dorlaria.account;

import static com.dorlaria.account.AccountScreens.menuItem;
import static com.dorlaria.account.AccountScreens.openFromMainMenu;
import static com.dorlaria.account.AccountScreens.tapInLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.activity.GDMineInfoActivity;
import com.dorlaria.sie.activity.GDUserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: my info (details, company pages, edit and save, QR card) and a colleague's detail with the cornet. */
public class MyInfoColleagueTest extends AppTest {

    @Test
    public void myInfoShowsTheUserAndSavesTheSignature() {
        signIn("zhangsan", "123456");
        GDMineInfoActivity info = openFromMainMenu(R.id.item_main_mine_info, GDMineInfoActivity.class);
        TextView cornet = info.findViewById(R.id.tv_cornet);
        // The cornet is filled in after the screen opens, so the test waits for it before reading
        // the other fields.
        waitUntil(() -> "6001".equals(cornet.getText().toString()));
        // The signed-in user has one company page; the colleague with id 2 below has two.
        assertEquals(1, ((ViewPager) info.findViewById(R.id.vp_company)).getAdapter().getCount());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.tv_user_mobile)).getText().toString());
        // The title is read as currently prepared: "编辑" before editing and "保存" once editing is
        // on.
        MenuItem edit = menuItem(info, R.id.item_edit);
        assertEquals("编辑", edit.getTitle().toString());
        info.onOptionsItemSelected(edit);
        // Selecting the item opens a sheet, and its "编辑个人信息" entry switches the form into edit
        // mode.
        tapInLatestDialog("编辑个人信息");
        EditText signature = info.findViewById(R.id.et_user_signature);
        // Only the signature becomes editable; the name and email fields stay disabled.
        assertTrue(signature.isEnabled());
        assertFalse(info.findViewById(R.id.et_user_name).isEnabled());
        assertFalse(info.findViewById(R.id.et_user_email).isEnabled());
        signature.setText("今天也要加油");
        MenuItem save = menuItem(info, R.id.item_edit);
        assertEquals("保存", save.getTitle().toString());
        // Clears earlier toasts so that waitForToast returns the save's own message.
        ShadowToast.reset();
        info.onOptionsItemSelected(save);
        assertEquals("个人信息已保存", waitForToast());
        assertFalse(signature.isEnabled());
        // The save must reach both the server's users record for userId 1 and the user's row in
        // the local database.
        assertEquals("今天也要加油", server.find("users", "userId", 1).get("signature").getAsString());
        assertEquals("今天也要加油", DAOUtils.getEntity(MpUsers.class, 1L).signature);
    }

    @Test
    public void myQrCardShowsTheUsersCode() {
        signIn("zhangsan", "123456");
        GDMineInfoActivity info = openFromMainMenu(R.id.item_main_mine_info, GDMineInfoActivity.class);
        info.findViewById(R.id.rl_qr_code).performClick();
        Intent intent = shadowOf(info).getNextStartedActivity();
        // The card is opened for the signed-in user's id, 1; the 0L default would show if the
        // extra were missing.
        assertEquals(1L, intent.getLongExtra("targetUserId", 0L));
        QRCodeCardActivity card = Robolectric.buildActivity(QRCodeCardActivity.class, intent).setup().get();
        // A drawable on the card image shows that a code was rendered.
        assertNotNull(((ImageView) card.findViewById(R.id.img_qr_card)).getDrawable());
        assertEquals("张三", ((TextView) card.findViewById(R.id.tv_qr_card_name)).getText().toString());
    }

    private GDUserDetailActivity openColleague(long userId, String name) {
        // Starts the detail screen from the application context; the helper then takes the intent
        // from the application's started activities and builds the screen from it.
        BaseApp.getInstance().toUserDetailActivity(RuntimeEnvironment.getApplication(), "targetUserId", userId, "name", name, "avatar", "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GDUserDetailActivity detail = Robolectric.buildActivity(GDUserDetailActivity.class, intent).setup().get();
        // Returns only once the company pager has an adapter, which means the detail data has been
        // applied.
        waitUntil(() -> ((ViewPager) detail.findViewById(R.id.vp_company)).getAdapter() != null);
        return detail;
    }

    @Test
    public void colleagueCornetIsCopiedOrDialled() {
        signIn("zhangsan", "123456");
        GDUserDetailActivity detail = openColleague(2L, "李四");
        assertEquals("详细资料", detail.getTitle().toString());
        assertEquals("13800000002", ((TextView) detail.findViewById(R.id.tv_user_mobile)).getText().toString());
        assertEquals("6002", ((TextView) detail.findViewById(R.id.tv_cornet)).getText().toString());
        // This colleague has two company pages, against one for the signed-in user.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_company)).getAdapter().getCount());

        // Tapping the cornet row opens a choice sheet; "复制" copies the cornet, and a toast
        // confirms it.
        detail.findViewById(R.id.ll_cornet).performClick();
        tapInLatestDialog("复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the cornet alone, not the mobile number.
        assertEquals("6002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.ll_cornet).performClick();
        // Dialling takes two steps: the "拨打短号" option, then a "确定" confirmation, after which the
        // screen requests CALL_PHONE.
        tapInLatestDialog("拨打短号");
        tapInLatestDialog("确定");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not deliver a permission result by itself, so the test grants the
        // permission on the shadow application and calls the result callback by hand with the
        // screen's request code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(0x128, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent dials the cornet itself.
        assertEquals("tel:6002", call.getDataString());
    }

    @Test
    public void colleagueWithoutCornetSaysSo() {
        signIn("zhangsan", "123456");
        GDUserDetailActivity detail = openColleague(3L, "王五");
        assertEquals("王五", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
        // Clears recorded dialogs so that none from earlier steps is taken for one opened by this
        // tap.
        ShadowDialog.reset();
        detail.findViewById(R.id.ll_cornet).performClick();
        // With no cornet, the tap shows a toast instead of the choice sheet.
        assertEquals("该同事没有短号", ShadowToast.getTextOfLatestToast());
    }
}
