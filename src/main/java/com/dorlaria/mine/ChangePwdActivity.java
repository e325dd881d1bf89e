/*
 * Lets the signed-in user set a new password, optionally after an SMS code check. A phone number
 * passed in the Intent as "phone" is shown locked. Send checks the number, starts a 120-second
 * cooldown and requests a code, and the value the server returns is kept in validateCode. Next
 * compares the typed code with that value on the device and swaps the code panel for the password
 * panel; the app config can skip the code step and show the password panel at once. Sure checks
 * the two password entries and sends them with the typed code, and a success reply logs the user
 * out and opens login.
 */
package com.dorlaria.mine;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.chat.manager.VPIMClient;
import com.dorlaria.contact.utils.ContactRequestUtil;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.CtxUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.VAppConfigManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
    protected EditText etPhone; // 用户手机号
    protected EditText etValidateCode; // 验证码
    protected EditText etNewPwd; // 新密码
    protected EditText etNewPwdAgain;     // 重复输入新密码
    protected TextView btnSend; // 发送验证码
    protected TextView btnNext;
    protected TextView btnSure;
    protected LinearLayout llValidateCode;
    protected LinearLayout llChangePwd;
    protected CountDownTimer timer;

    protected String phone;  // 通过 Intent 传入的手机号
    protected String validateCode; // 服务器传回的验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    /**
     * Each call restarts the same 120000 ms countdown, ticking every 1000 ms. onTick keeps Send
     * disabled and shows whole seconds left, so 119500 ms left shows 119, and onFinish enables
     * Send again.
     */
    protected void startTimer() {
        if (timer == null) {
            timer = new CountDownTimer(1000 * 120, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnSend.setEnabled(false);
                    btnSend.setClickable(false);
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
            timer.start();
        }
    }

    protected void initView() {
        llValidateCode = (LinearLayout) findViewById(R.id.ll_validate_code);
        llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etValidateCode = (EditText) findViewById(R.id.et_validate_code);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        btnSure = (TextView) findViewById(R.id.btn_sure);
        btnSure.setOnClickListener(this);


        // A phone number passed in the Intent is locked so the code goes to that number; without
        // one, the user types it.
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            etPhone.setEnabled(false);
            // 　设置 不可获取焦点
            etPhone.setFocusable(false);
        }
        // With messages disabled, the code step is hidden and the password panel is shown
        // directly; the Sure request then sends an empty validateCode field.
        if(!VAppConfigManager.getInstance().isSendMessageEnable()){
            llValidateCode.setVisibility(View.GONE);
            llChangePwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void createCenterTitle() {
        super.createCenterTitle(getString(R.string.change_pwd));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            final String phone = etPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                toast(getString(R.string.input_phone));
                return;
            }
            // Only an exact 11-character entry passes; a 10-digit number, for example, is rejected
            // before the timer starts.
            if (11 != phone.length()) {
                toast(getString(R.string.input_correct_phone));
                return;
            }
            // The cooldown starts before the request, so it runs even if sending fails.
            startTimer();
            ContactRequestUtil.getValidateCode(1, this, phone, new ContactRequestUtil.onValidateCodeListener() {
                @Override
                public void onSuccess(String validateCode) {
                    // Next compares against the code returned by the server; a failed send leaves
                    // any earlier value in place.
                    setValidateCode(validateCode);
                    toast(getString(R.string.get_validate_code_success));
                }

                @Override
                public void onFail(String errMsg) {
                    // 发送失败 toast提示
                    toast(getString(R.string.get_validate_code_fail));
                }
            });
        } else if (view.getId() == R.id.btn_next) {
            String validateCodeIn = etValidateCode.getText().toString().trim();
            // An empty validateCode means no code has arrived yet, so the user is asked to request
            // one first.
            if (TextUtils.isEmpty(validateCode)) {
                toast(getString(R.string.get_validate_code_tip));
                return;
            }
            if (TextUtils.isEmpty(validateCodeIn)) {
                toast(getString(R.string.input_validate_code));
                return;
            }
            // The match is exact and case-sensitive after trimming, and it is checked only on the
            // device.
            if (!validateCodeIn.equals(validateCode)) {
                toast(getString(R.string.input_validate_correct_code));
                return;
            } else {
                llValidateCode.setVisibility(View.GONE);
                llChangePwd.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.btn_sure) {
            // Passwords are trimmed before checking, so an all-space entry counts as empty and the
            // surrounding spaces are not sent.
            final String pwd = etNewPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                toast(getString(R.string.input_new_pwd));
                return;
            }
            String pwdAgain = etNewPwdAgain.getText().toString().trim();
            if (!pwd.equals(pwdAgain)) {
                toast(getString(R.string.two_input_pwd_no_same));
                return;
            }
            changePassword(pwd);
        }
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    /**
     * 修改密码
     */
    protected void changePassword(String newPwd) {
        // Sends the user id, the new password and the currently typed code under request id 161;
        // the reply reaches the handler registered for that id.
        showMask("", getString(R.string.change_pwd));
        BaseApp.sendRequest(161, "userId", BaseApp.getUserId(),
                "newPwd", newPwd, "validateCode", etValidateCode.getText().toString().trim());
    }

    public void changePasswordSuccess(HashMap<String, Object> response) {
        hideMask();
        // A null reply or one without errCode counts as failure. Otherwise only "S", in any case,
        // means success, and any other code shows the server's errMsg when there is one.
        if (response == null || !response.containsKey("errCode")) {
            toast(getString(R.string.change_pwd_fail));
            return;
        }
        boolean isSuccess = "S".equalsIgnoreCase(String.valueOf(response.get("errCode")));
        if (isSuccess) {
            toast(getString(R.string.change_pwd_success));
            // RESULT_OK tells the caller the password changed before logout may finish this
            // screen.
            setResult(RESULT_OK);
            logout();
        } else {
            toast(response.get("errMsg") == null ? getString(R.string.change_pwd_fail) : String.valueOf(response.get("errMsg")));
        }
    }

    public void changePasswordFail(RequestErrorEvent errorEvent) {
        hideMask();
        if(errorEvent!=null&&errorEvent.exception != null && errorEvent.exception instanceof NoConnectionError){
            errorEvent.errMsg = BaseApp.getInstance().getApplicationInstance().getString(R.string.request_nonetwork);
        }
        toast(getString(R.string.change_pwd_fail));
    }

    @Override
    protected void registerRequestHandler() {
        // Both entries use id 161, the same id changePassword sends, and each names one of the
        // public handlers below.
        requestCompleteListener.put(161, "changePasswordSuccess");
        requestErrorListener.put(161, "changePasswordFail");
    }

    /**
     * 退出登录
     */
    protected void logout() {
        // Other listeners hear of the logout through this event before the shared user, employee
        // list, database manager and IM client data are cleared.
        LogoutEvent logoutEvent = new LogoutEvent();
        EventBus.getDefault().post(logoutEvent);
        BaseApp.getInstance().setCurrentUser(null);
        BaseApp.getInstance().setCurrentEmployeeUserList(null);
        BaseApp.getInstance().setDaoManager(null); // 清空他的数据
        VPIMClient.getInstance().clear(); // 清理VPIMClient自己的数据
        FilePathConstants.initRootPath(BaseApp.getInstance().getApplicationInstance());
        NotificationManager notificationManager = (NotificationManager) BaseApp.getInstance().getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll(); // 清空通知栏
        // This method blanks only the stored password entry among saved preferences.
        SharedPreferencesUtils.setString("userPwd", "");
        // Login opens through the package-qualified action from ActionConstans, so initAction must
        // have run. If nothing handles that action, this screen stays open and a toast shows the
        // action name.
        if (CtxUtils.isIntentExisting(this, ActionConstans.ACTION_LOGIN)) {
            Intent intent = new Intent();
            intent.setAction(ActionConstans.ACTION_LOGIN);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, ActionConstans.ACTION_LOGIN + "is not exist", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     *  触摸键盘外部 隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check uses the field that had focus before dispatch, while the position is measured
        // against whatever holds focus after it.
        View v =getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are shifted into the field's parent coordinates. With the
            // field at screen x 100, left 20 and a touch at raw x 50, x is 50 + 20 - 100 = -30,
            // which is left of 20, so the touch counts as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The soft keyboard is hidden only when the finger lifts outside that field; the event
            // is still dispatched normally first.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
}
