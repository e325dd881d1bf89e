/*
 * Drives the password screens end to end under Robolectric: resetting a forgotten password by SMS
 * code from both login screens and from the profile menu, changing it with the old password, and
 * changing it by SMS code from the main menu. Each test clicks real views and reads the toast,
 * dialog or started intent that follows. It then checks the server's JSON tables to see whether
 * the stored password really changed. SMS codes are read straight from the server's
 * verificationCodes table. Some tests put back the password or field they changed on the server
 * before returning.
 */
package com.dorlaria.account;

import static com.dorlaria.account.AccountScreens.menuItem;
import static com.dorlaria.account.AccountScreens.openFromMainMenu;
import static com.dorlaria.account.AccountScreens.tapInLatestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.AppTest;
import com.dorlaria.mine.ChangePwdActivity;
import com.dorlaria.sie.activity.GDChangePwdActivity;
import com.dorlaria.sie.activity.GDMineInfoActivity;
import com.dorlaria.sie.activity.LoginActivity;
import com.dorlaria.sie.activity.LoginUserActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.ResetPwdActivity;
import com.dorlaria.utils.SharedPreferencesUtils;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: reset by SMS code, change with the old password, change by SMS code (request 161). */
public class PasswordTest extends AppTest {

    /**
     * Both the reset screen and the change screens send the user back to sign in with an intent
     * carrying this action, so tests compare getAction() instead of a component class.
     */
    private static final String LOGIN_ACTION = "com.chinasie.vchatplus.project012.action.LOGIN";

    /**
     * Sets the text directly rather than typing key by key; TextWatchers on the field still fire,
     * as with any setText call.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String tapForToast(android.app.Activity a, int id) {
        // Clearing the recorded toasts first means the text returned belongs to this click, not to
        // a toast left over from an earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return waitForToast();
    }

    /**
     * Returns the code the server stored for this mobile number, so a test can enter the real code
     * without intercepting any SMS; it only has a record after the send button was tapped for that
     * number.
     */
    private String lastCode(String mobile) {
        return server.find("verificationCodes", "mobile", mobile).get("code").getAsString();
    }

    /** Signing in with this password is refused with the server's message. */
    private static void assertRefused(String account, String password) {
        // A fresh login screen is built on each call, so the check does not depend on any screen
        // the test already has open.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_pwd, password);
        assertEquals("账号或密码错误", tapForToast(login, R.id.btn_login_login));
    }

    @Test
    public void resetPasswordBySmsCodeFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_login_question).performClick();
        // The intent the login screen started is fed into the reset screen, so the reset screen
        // receives exactly the extras the app passes.
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        type(reset, R.id.et_account, "nobody");
        assertEquals("请输入正确的账号", tapForToast(reset, R.id.btn_next));
        // The telNo element is removed to reach the no-phone branch, and the same element is added
        // back two steps later so the record is whole again.
        JsonElement tel = server.find("users", "userCode", "wangwu").remove("telNo");
        type(reset, R.id.et_account, "wangwu");
        assertEquals("该账号未绑定手机号", tapForToast(reset, R.id.btn_next));
        server.find("users", "userCode", "wangwu").add("telNo", tel);
        type(reset, R.id.et_account, "lisi");
        reset.findViewById(R.id.btn_next).performClick();
        // The second step appears only after the account lookup finishes, so the test polls its
        // visibility instead of asserting at once.
        waitUntil(() -> reset.findViewById(R.id.ll_second_step).getVisibility() == View.VISIBLE);
        assertEquals("账号：lisi", ((TextView) reset.findViewById(R.id.tv_account)).getText().toString());
        // The number 13800000002 is shown with its middle four digits masked, giving 138****0002.
        assertEquals("手机号：138****0002", ((TextView) reset.findViewById(R.id.tv_phone)).getText().toString());

        // Confirming before any code was requested is refused with a toast of its own.
        assertEquals("请先获取验证码", tapForToast(reset, R.id.btn_sure));
        assertEquals("验证码已发送", tapForToast(reset, R.id.btn_send));
        type(reset, R.id.et_validate_code, lastCode("13800000002"));
        type(reset, R.id.et_new_pwd, "abc");
        reset.findViewById(R.id.btn_sure).performClick();
        // The password "abc" is refused through an AlertDialog rather than a toast, so only the
        // latest dialog's type is checked here.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        type(reset, R.id.et_new_pwd, "Lisi#2026");
        type(reset, R.id.et_new_pwd_again, "Lisi#2027");
        // The two new-password fields differ only in their last digit, which is enough to be
        // refused.
        assertEquals("两次输入的密码不一致", tapForToast(reset, R.id.btn_sure));
        type(reset, R.id.et_new_pwd_again, "Lisi#2026");
        assertEquals("密码重置成功，请重新登录", tapForToast(reset, R.id.btn_sure));
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LOGIN_ACTION, back.getAction());
        // the login screen underneath comes back: one screen, and one sign-in opens one main screen
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, reset.getPackageManager().resolveActivity(back, 0).activityInfo.launchMode);
        // The test keeps typing into the original login instance instead of building a new one
        // from the back intent, matching the single-task reuse checked just above.
        type(login, R.id.et_login_account, "lisi");
        type(login, R.id.et_login_pwd, "123456");
        // The old password 123456 now fails, which proves the server record really changed.
        assertEquals("账号或密码错误", tapForToast(login, R.id.btn_login_login));
        type(login, R.id.et_login_pwd, "Lisi#2026");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void resetFromTheReturningUserLoginScreenLeavesOneLoginScreen() {
        // Saving LAST_USER_ACCOUNT is what makes the returning-user screen open with wangwu
        // already filled in.
        SharedPreferencesUtils.setString("LAST_USER_ACCOUNT", "wangwu");
        // The controller is kept so the test can destroy this screen after the reset finishes.
        ActivityController<LoginUserActivity> returning = Robolectric.buildActivity(LoginUserActivity.class).setup();
        LoginUserActivity userLogin = returning.get();
        assertEquals("wangwu", ((EditText) userLogin.findViewById(R.id.et_login_account)).getText().toString());
        userLogin.findViewById(R.id.text_login_question).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(userLogin).getNextStartedActivity()).setup().get();
        type(reset, R.id.et_account, "wangwu");
        reset.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> reset.findViewById(R.id.ll_second_step).getVisibility() == View.VISIBLE);
        assertEquals("验证码已发送", tapForToast(reset, R.id.btn_send));
        type(reset, R.id.et_validate_code, lastCode("13800000003"));
        type(reset, R.id.et_new_pwd, "Wang#2026");
        type(reset, R.id.et_new_pwd_again, "Wang#2026");
        assertEquals("密码重置成功，请重新登录", tapForToast(reset, R.id.btn_sure));

        // the returning-user screen closes, so the login screen the reset opens is the only one
        assertTrue(userLogin.isFinishing());
        // Once this screen is destroyed, the login screen built from the reset's started intent is
        // the only login screen left.
        returning.destroy();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(reset).getNextStartedActivity()).setup().get();
        type(login, R.id.et_login_account, "wangwu");
        type(login, R.id.et_login_pwd, "Wang#2026");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        // Nothing else is started after the main screen, so one sign-in opens exactly one main
        // screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // Puts wangwu's original password back on the server after the reset changed it.
        server.find("users", "userCode", "wangwu").addProperty("password", "123456");
    }

    @Test
    public void resetPasswordRefusesAWrongCode() {
        signIn("zhangsan", "123456");
        GDMineInfoActivity info = openFromMainMenu(R.id.item_main_mine_info, GDMineInfoActivity.class);
        info.onOptionsItemSelected(menuItem(info, R.id.item_edit));
        // The edit menu opens a dialog, and its forget-password entry starts the reset screen for
        // the signed-in user.
        tapInLatestDialog("忘记密码");
        Intent intent = shadowOf(info).getNextStartedActivity();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        // Coming from the profile, the phone line is filled at once, without typing an account or
        // tapping next.
        assertEquals("手机号：138****0001", ((TextView) reset.findViewById(R.id.tv_phone)).getText().toString());

        assertEquals("验证码已发送", tapForToast(reset, R.id.btn_send));
        // Picks a code that surely differs from the stored one: 111111 if the stored code is
        // 000000, otherwise 000000. For example, a stored 482913 gives 000000.
        String wrong = lastCode("13800000001").equals("000000") ? "111111" : "000000";
        type(reset, R.id.et_validate_code, wrong);
        type(reset, R.id.et_new_pwd, "Zhang#2026");
        type(reset, R.id.et_new_pwd_again, "Zhang#2026");
        assertEquals("验证码不正确", tapForToast(reset, R.id.btn_sure));
        // The refused reset leaves zhangsan's stored password at 123456.
        assertEquals("123456", server.find("users", "userCode", "zhangsan").get("password").getAsString());
    }

    @Test
    public void changePasswordWithTheOldOneFromMyInfo() {
        signIn("wangwu", "123456");
        GDMineInfoActivity info = openFromMainMenu(R.id.item_main_mine_info, GDMineInfoActivity.class);
        info.onOptionsItemSelected(menuItem(info, R.id.item_edit));
        tapInLatestDialog("修改密码");
        GDChangePwdActivity change = Robolectric.buildActivity(GDChangePwdActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();

        // An empty old-password field is refused first.
        assertEquals("请输入原密码", tapForToast(change, R.id.btn_sure));
        type(change, R.id.et_old_pwd, "123456");
        type(change, R.id.et_new_pwd, "123456");
        // A new password equal to the old one is refused even though the confirmation field is
        // still empty.
        assertEquals("新密码不能与原密码相同", tapForToast(change, R.id.btn_sure));
        type(change, R.id.et_old_pwd, "654321");
        type(change, R.id.et_new_pwd, "Wang#2026");
        type(change, R.id.et_new_pwd_again, "Wang#2026");
        // With the fields otherwise valid, the wrong old password 654321 gives its own toast.
        assertEquals("原密码不正确", tapForToast(change, R.id.btn_sure));
        type(change, R.id.et_old_pwd, "123456");
        assertEquals("密码修改成功，请重新登录", tapForToast(change, R.id.btn_sure));
        assertEquals(LOGIN_ACTION, shadowOf(change).getNextStartedActivity().getAction());
        // After a successful change, the saved userPwd preference is left empty.
        assertEquals("", SharedPreferencesUtils.getString("userPwd", ""));

        assertRefused("wangwu", "123456");
        // The new password signs in, while the old one was refused on the line above.
        signIn("wangwu", "Wang#2026");
    }

    @Test
    public void changePasswordBySmsCodeFromTheMainMenu() {
        signIn("zhangsan", "123456");
        ChangePwdActivity change = openFromMainMenu(R.id.item_main_change_pwd, ChangePwdActivity.class);
        EditText phone = change.findViewById(R.id.et_phone);
        // The phone field is filled from the signed-in zhangsan account and is disabled, so it
        // cannot be edited.
        assertEquals("13800000001", phone.getText().toString());
        assertFalse(phone.isEnabled());

        // Tapping next before any code was sent is refused locally.
        assertEquals("请先获取验证码", tapForToast(change, R.id.btn_next));
        assertEquals("验证码已发送", tapForToast(change, R.id.btn_send));
        String code = lastCode("13800000001");
        type(change, R.id.et_validate_code, code.equals("000000") ? "111111" : "000000");
        // On this screen a wrong code is already refused at the next step, not only at the final
        // submit.
        assertEquals("验证码不正确", tapForToast(change, R.id.btn_next));
        type(change, R.id.et_validate_code, code);
        change.findViewById(R.id.btn_next).performClick();
        // The password section becomes visible right after the click, so no waiting is needed
        // here.
        assertEquals(View.VISIBLE, change.findViewById(R.id.ll_change_pwd).getVisibility());

        type(change, R.id.et_new_pwd, "Zhang#2026");
        type(change, R.id.et_new_pwd_again, "Zhang#2025");
        assertEquals("两次输入的密码不一致", tapForToast(change, R.id.btn_sure));
        type(change, R.id.et_new_pwd_again, "Zhang#2026");
        assertEquals("密码修改成功，请重新登录", tapForToast(change, R.id.btn_sure));
        assertEquals(LOGIN_ACTION, shadowOf(change).getNextStartedActivity().getAction());
        // The server now stores the new password; the next line writes 123456 back.
        assertEquals("Zhang#2026", server.find("users", "userCode", "zhangsan").get("password").getAsString());
        server.find("users", "userCode", "zhangsan").addProperty("password", "123456");
    }

    @Test
    public void changePasswordBySmsCodeIsCheckedByTheServer() {
        signIn("lisi", "123456");
        ChangePwdActivity change = openFromMainMenu(R.id.item_main_change_pwd, ChangePwdActivity.class);
        assertEquals("验证码已发送", tapForToast(change, R.id.btn_send));
        type(change, R.id.et_validate_code, lastCode("13800000002"));
        // The first step passes with the real code before the server's code is changed.
        change.findViewById(R.id.btn_next).performClick();
        // a newer code sent to the phone replaces the one the screen holds
        String newer = lastCode("13800000002").equals("000000") ? "111111" : "000000";
        // The server's stored code is replaced with a different value, so the code the screen
        // still holds no longer matches.
        server.find("verificationCodes", "mobile", "13800000002").addProperty("code", newer);
        type(change, R.id.et_new_pwd, "Lisi#2026");
        type(change, R.id.et_new_pwd_again, "Lisi#2026");
        // The final submit is refused, which shows that the code is checked again when the new
        // password is sent.
        assertEquals("验证码不正确", tapForToast(change, R.id.btn_sure));
        // lisi's stored password stays unchanged after the refused submit.
        assertEquals("123456", server.find("users", "userCode", "lisi").get("password").getAsString());
    }
}
