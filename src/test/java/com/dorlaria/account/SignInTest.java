/*
 * Covers the splash screen, the full login screen, the returning-user login and the main screen's
 * tabs and menu. The tests check visible results such as toasts and started intents. They also
 * check side effects: the LAST_USER_ID, LAST_USER_ACCOUNT and userPwd preferences and the local
 * database. Any server field a test changes is set back at its end.
 */
package com.dorlaria.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.AppTest;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.activity.GDMineInfoActivity;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.SIESettingActivity;
import com.dorlaria.sie.activity.WelcomeActivity;
import com.dorlaria.sie.fragment.GDAppsFragment;
import com.dorlaria.sie.fragment.GDContactFragment;
import com.dorlaria.mine.AboutActivity;
import com.dorlaria.mine.ChangePwdActivity;
import com.dorlaria.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Issue 2: splash, sign-in, returning-user sign-in and the main screen. */
public class SignInTest extends AppTest {

    @Test
    public void loginChecksFieldsAndRejectsAWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_login).performClick();
        // Empty fields are checked locally, account before password, so the latest toast can be
        // read right after the click without waiting.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangsan");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Cleared before the wrong-password attempt, because that toast only comes after the
        // server reply.
        ShadowToast.reset();

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("654321");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("账号或密码错误", waitForToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login starts nothing and leaves LAST_USER_ID at its default of 0.
        assertEquals(0L, SharedPreferencesUtils.getLong("LAST_USER_ID", 0L));
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() {
        MpUsers user = signIn("zhangsan", "123456");
        // zhangsan is user id 1, which is also the id stored under LAST_USER_ID.
        assertEquals(1L, user.userId);
        assertEquals("张三", user.userName);
        assertEquals(1L, SharedPreferencesUtils.getLong("LAST_USER_ID", 0L));
        assertEquals("zhangsan", SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", ""));
        // A successful login saves the password, which the splash screen later uses to sign in
        // again.
        assertEquals("123456", SharedPreferencesUtils.getString("userPwd", ""));
        // After user 1 signs in, the database name is vp_1.db, and the user row is then read back
        // from it.
        assertEquals("vp_1.db", DAOHelper.DATABASE_NAME);
        assertEquals("zhangsan", DAOUtils.getEntity(MpUsers.class, 1L).userCode);
    }

    @Test
    public void loginReplyThatCannotBeReadEndsInAFailure() {
        server.find("users", "userCode", "lisi").addProperty("orgId", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("lisi");
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("登录失败", waitForToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        server.find("users", "userCode", "lisi").addProperty("orgId", 21);
    }

    @Test
    public void splashSignsInAgainWithTheSavedPassword() {
        signIn("zhangsan", "123456");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets the splash screen's two-second delay pass so it can sign in with the saved
        // password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void splashLogsOutWhenTheSavedPasswordNoLongerWorks() {
        signIn("wangwu", "123456");
        server.find("users", "userCode", "wangwu").addProperty("password", "changed");
        ShadowToast.reset();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("账号或密码错误", waitForToast());
        assertEquals(LoginUserActivity.class.getName(), waitForStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The saved password is emptied, so the next start asks for it.
        assertEquals("", SharedPreferencesUtils.getString("userPwd", ""));
        server.find("users", "userCode", "wangwu").addProperty("password", "123456");
    }

    @Test
    public void returningUserSignsInWithTheSavedAccount() {
        // An account is saved without any password, so the splash goes to the returning-user
        // screen instead of signing in.
        SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", "lisi");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = waitForStarted(welcome);
        assertEquals(LoginUserActivity.class.getName(), next.getComponent().getClassName());

        LoginUserActivity login = Robolectric.buildActivity(LoginUserActivity.class, next).setup().get();
        assertEquals("lisi", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // lisi is user id 2, now saved as the last user.
        assertEquals(2L, SharedPreferencesUtils.getLong("LAST_USER_ID", 0L));
    }

    @Test
    public void mainScreenShowsTheTabsAndOpensTheAccountScreens() {
        signIn("zhangsan", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the fragment transaction commit before the fragment manager
        // is queried.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof GDAppsFragment);
        main.findViewById(R.id.tab_main_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content) instanceof GDContactFragment);

        // items and screens are parallel arrays: menu item i must start screens[i], and each
        // getNextStartedActivity call uses up one started intent.
        int[] items = {R.id.item_main_mine_info, R.id.item_main_setting, R.id.item_main_about, R.id.item_main_change_pwd};
        Class<?>[] screens = {GDMineInfoActivity.class, SIESettingActivity.class, AboutActivity.class, ChangePwdActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
