/*
 * Runs a two-step password reset. In step one the user types an account, and getUserByUserCode
 * looks up its bound phone; when the "autoAccount" extra is true the page starts at step two with
 * the last login account and the stored user's phone instead. Step two asks for a verification
 * code, which starts a two-minute countdown on the send button, and then takes the code and a new
 * password typed twice; after checks it calls resetPassword, and on success logout ends the
 * session and opens the login screen. The account, phone and validateCode fields are filled in
 * earlier steps and read by later ones. Without autoAccount, back or close in step two returns to
 * step one instead of closing the page.
 */
package com.dorlaria.sie.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.igexin.sdk.PushManager;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.mine.ActionConstans;
import com.dorlaria.sie.utils.CheckPwdUtil;
import com.dorlaria.sie.utils.GDRequestUtil;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 忘记密码页面
 * 1、autoAccount 为 true 时直接显示第二步（当前登录账号）
 * 2、否则先输入账号，查询到绑定的手机号后进入第二步
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in initIntent before any view is built. When true, step one is never
     * shown and needFinish always lets the page close.
     */
    protected boolean autoAccount;

    protected TextView btnNext;
    protected TextView btnSure;
    protected TextView btnSend;
    protected TextView btnPwdRule;
    protected TextView tvAccount;
    protected TextView tvPhone;

    protected LinearLayout llFirstStep;
    protected LinearLayout llSecondStep;

    protected EditText etAccount;
    protected EditText etValidateCode;
    protected EditText etNewPwd;
    protected EditText etNewPwdAgain;

    /**
     * Created lazily by startTimer and reused on later sends; onDestroy cancels it and sets it
     * back to null.
     */
    protected CountDownTimer timer;

    //账号
    protected String account;
    //手机号码
    protected String phone;
    //验证码
    protected String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initIntent sets autoAccount before initAccount reads it. initUI needs the
        // layout from setContentView and always shows step one, so initAccount must run last to
        // switch to step two when autoAccount is true.
        initIntent();
        setContentView(R.layout.activity_reset_pwd);
        initUI();
        initAccount();
    }

    /**
     * 使用上次登录的账号和当前用户的手机号码，直接显示第二步
     */
    private void initAccount() {
        if (autoAccount) {
            showFirstStepUI(false);
            // Defaults to an empty string when no account was saved, so the placeholder then shows
            // no account.
            account = SharedPreferencesUtils.getString("LAST_USER_ACCOUNT", "");
            tvAccount.setText(getString(R.string.account_place_holder, TextUtils.isEmpty(account) ? "" : account));
            // The phone comes from the local database row for the current user id; if there is no
            // row or no telNo, phone stays unset and later code or reset requests stop at the
            // phone_empty toast.
            MpUsers user = DAOUtils.getEntity(MpUsers.class, BaseApp.getUserId());
            if (user != null && !TextUtils.isEmpty(user.telNo)) {
                phone = user.telNo;
            }
            String asterisk_phone = phone;
            if (!TextUtils.isEmpty(asterisk_phone)) {
                // Keeps the first three characters and everything from index 7, with four
                // asterisks in between; for example "13812345678" becomes "138****5678".
                asterisk_phone = asterisk_phone.substring(0, 3) + "****" + asterisk_phone.substring(7, asterisk_phone.length());
            }
            tvPhone.setText(getString(R.string.phone_place_holder, TextUtils.isEmpty(asterisk_phone) ? "" : asterisk_phone));
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            autoAccount = intent.getBooleanExtra("autoAccount", false);
        }
    }

    protected void initUI() {
        createCenterTitle(getString(R.string.rest_pwd));
        llFirstStep = (LinearLayout) findViewById(R.id.ll_first_step);
        etAccount = (EditText) findViewById(R.id.et_account);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        llSecondStep = (LinearLayout) findViewById(R.id.ll_second_step);
        tvAccount = (TextView) findViewById(com.dorlaria.R.id.tv_account);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnSend = (TextView) findViewById(com.dorlaria.huajiao.R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnPwdRule = (TextView) findViewById(R.id.btn_pwd_rule);
        btnSure.setOnClickListener(this);
        btnPwdRule.setOnClickListener(this);

        showFirstStepUI(true);
    }

    @Override
    protected void closeCurrentPage() {
        // Toolbar close and hardware back both go through needFinish, so both return to step one
        // in the same way.
        if (needFinish()) {
            super.closeCurrentPage();
        }
    }

    @Override
    public void onBackPressed() {
        if (needFinish()) {
            super.onBackPressed();
        }
    }

    /**
     * 未自动带有账号信息，并且当前页面不是第一步的时候，返回第一步而不关闭页面
     */
    protected boolean needFinish() {
        boolean result = true;
        // A hidden step one means step two is showing. Switching back and returning false keeps
        // the activity open; account and phone keep their values until next() sets them again.
        if (!autoAccount && (llFirstStep.getVisibility() != View.VISIBLE)) {
            showFirstStepUI(true);
            result = false;
        }
        return result;
    }

    @Override
    protected void registerRequestHandler() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.dorlaria.huajiao.R.id.btn_send:
                getValidateCode();
                break;
            case R.id.btn_next:
                next();
                break;
            case R.id.btn_sure:
                resetPwd();
                break;
            case R.id.btn_pwd_rule:
                showPwdRuleDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    protected void resetPwd() {
        // Nothing else runs unless checkNetAndTip returns true.
        if (NetworkUtils.checkNetAndTip(this, "")) {
            // Checks run in a fixed order, each stopping at its own toast: phone present and
            // numeric, code present, new password present and accepted by CheckPwdUtil, then
            // confirmation present and equal.
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.phone_empty));
            } else if (!StringUtils.isNumeric(phone)) {
                toast(getString(R.string.phone_error));
            } else {
                //手机验证码
                validateCode = etValidateCode.getText().toString().trim();
                if (TextUtils.isEmpty(validateCode)) {
                    toast(getString(R.string.please_get_validate));
                } else {
                    // Unlike the code, the passwords are not trimmed, so leading or trailing
                    // spaces count toward both the rule check and the equality check.
                    String newPwd = etNewPwd.getText().toString();
                    String newPwdAgain = etNewPwdAgain.getText().toString();
                    if (TextUtils.isEmpty(newPwd)) {
                        toast(getString(R.string.input_new_pwd));
                    } else if (CheckPwdUtil.checkPwd(this, newPwd)) {
                        if (TextUtils.isEmpty(newPwdAgain)) {
                            toast(getString(com.dorlaria.R.string.input_new_pwd_again));
                        } else if (!newPwd.equals(newPwdAgain)) {
                            toast(getString(R.string.two_input_pwd_no_same));
                        } else {

                            showMask();
                            // The confirm button stays disabled while the request is in flight to
                            // block repeat submits; both callbacks enable it again and hide the
                            // mask.
                            CheckPwdUtil.setTextViewEnable(btnSure, false);
                            GDRequestUtil.resetPassword(account, phone, validateCode, newPwd, new GDRequestUtil.GDRequestListener() {
                                @Override
                                public void onSuccess(Map<String, Object> map) {
                                    CheckPwdUtil.setTextViewEnable(btnSure, true);
                                    hideMask();
                                    toast(getString(R.string.reset_pwd_success));
                                    // After a successful reset the current session is torn down,
                                    // so the user has to sign in again with the new password.
                                    logout();
                                }

                                @Override
                                public void onFail(String errorMsg) {
                                    CheckPwdUtil.setTextViewEnable(btnSure, true);
                                    hideMask();
                                    // Shows the server's message when one is given, and the
                                    // generic failure text otherwise.
                                    toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.reset_pwd_fail) : errorMsg);
                                }
                            });

                        }
                    } else {
                        // Reached when checkPwd rejects the password; the keyboard is hidden first
                        // so the rule dialog is fully visible.
                        CommUtil.hideSoftInputFromWindow(this);
                        CheckPwdUtil.showPwdRuleDialog(this);
                    }
                }
            }
        }

    }

    /**
     * 退出登录
     */
    protected void logout() {
        // Tears the session down in steps: post LogoutEvent to subscribers, clear the user,
        // employee list and DAO manager held by BaseApp, clear the IM client, turn off push, reset
        // file root paths, cancel all notifications and blank the saved "userPwd". Only then is
        // the login screen opened.
        LogoutEvent event = new LogoutEvent();
        EventBus.getDefault().post(event);
        BaseApp.getInstance().setCurrentUser(null);
        BaseApp.getInstance().setCurrentEmployeeUserList(null);
        BaseApp.getInstance().setDaoManager(null);
        VPIMClient.getInstance().clear();
        PushManager.getInstance().turnOffPush(BaseApp.getInstance().getApplicationInstance());
        FilePathConstants.initRootPath(BaseApp.getInstance().getApplicationInstance());

        NotificationManager notificationManager = (NotificationManager) BaseApp.getInstance().getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        SharedPreferencesUtils.setString("userPwd", "");
        // 显示登录页面
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            // The login screen is opened by its action string; if no activity resolves it, only a
            // toast is shown and this page stays open.
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取验证码
     */
    protected void getValidateCode() {
        if (NetworkUtils.checkNetAndTip(this, "")) {
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.phone_empty));
            } else if (!StringUtils.isNumeric(phone)) {
                toast(getString(R.string.phone_error));
            } else {
                // The countdown starts before the request is sent, so the button stays locked for
                // the full period even if the request fails.
                startTimer();
                showMask();
                // In auto mode, account is the last login account read from preferences and may be
                // empty.
                GDRequestUtil.getVerificationCode(account, phone, new GDRequestUtil.GDRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        hideMask();
                        toast(getString(R.string.get_validate_code_success));
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        hideMask();
                        toast(TextUtils.isEmpty(errorMsg) ? getString(R.string.get_validate_code_fail) : errorMsg);
                    }
                });
            }
        }


    }

    /**
     * 下一步
     */
    protected void next() {
        // Trimmed before the empty check, so input made only of spaces counts as no account.
        account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            toast(getString(com.dorlaria.R.string.input_account));
        } else {
            if (NetworkUtils.checkNetAndTip(this, "")) {
                showMask();
                GDRequestUtil.getUserByUserCode(account, new GDRequestUtil.GDRequestListener() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        hideMask();
                        // A success response without a "user" entry is treated as an unknown
                        // account.
                        if (map != null && map.containsKey("user")) {
                            //忘记密码的用户信息
                            MpUsers user = (MpUsers) map.get("user");
                            if (user != null) {
                                if (!TextUtils.isEmpty(user.telNo)) {
                                    // The page moves to step two only when the user found has a
                                    // phone; that phone is kept for the code request and the
                                    // reset.
                                    showFirstStepUI(false);
                                    phone = user.telNo;
                                    String asterisk_phone = phone;
                                    if (!TextUtils.isEmpty(asterisk_phone)) {
                                        asterisk_phone = asterisk_phone.substring(0, 3) + "****" + asterisk_phone.substring(7, asterisk_phone.length());
                                    }
                                    // Unlike initAccount, the texts are set from account and the
                                    // masked phone with no empty fallback, because both are known
                                    // to be non-empty here.
                                    tvAccount.setText(getString(R.string.account_place_holder, account));
                                    tvPhone.setText(getString(R.string.phone_place_holder, asterisk_phone));
                                } else {
                                    toast(getString(R.string.account_no_bind_phone));
                                }
                            }
                        } else {
                            toast(getString(R.string.please_input_correct_account));
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        hideMask();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            toast(errorMsg);
                        } else {
                            toast(getString(R.string.query_fail));
                        }
                    }
                });
            }
        }
    }

    /**
     * @param state 状态    true第一步  false第二步
     */
    protected void showFirstStepUI(boolean state) {
        // The two layouts always get opposite visibility, which lets needFinish tell the current
        // step from llFirstStep alone.
        llFirstStep.setVisibility(state ? View.VISIBLE : View.GONE);
        llSecondStep.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    protected void startTimer() {
        if (timer == null) {
            // Counts down 2 × 60 × 1000 = 120000 ms with a tick each 1000 ms. Each tick shows
            // whole seconds left, so 119500 ms shows 119.
            timer = new CountDownTimer(2 * 60 * 1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
                    // During the countdown the button is disabled and held in the pressed look;
                    // onFinish restores clicks and the normal label.
                    btnSend.setPressed(true);
                    btnSend.setText(getString(R.string.get_validate_code_again, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    btnSend.setEnabled(true);
                    btnSend.setClickable(true);
                    btnSend.setPressed(false);
                    btnSend.setText(getString(R.string.get_validate_code));
                }
            };
            timer.start();
        } else {
            // Later sends start the same timer instance again instead of creating a new one.
            timer.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from writing to the button of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    private void showPwdRuleDialog() {
        CheckPwdUtil.showPwdRuleDialog(this);
    }
}
