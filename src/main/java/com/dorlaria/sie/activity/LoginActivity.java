/*
 * Collects account and password, calls LoginUtil.login, and reacts to the outcome, which arrives
 * through the base activity's request-event dispatch: request code 2 maps by method name to
 * loginSuccess or loginFail. On success the password is saved to shared preferences and the main
 * screen opens, told whether the login came from the gesture screen. Intent extras decide whether
 * a cancel button is shown, and touches outside the focused text field hide the soft keyboard.
 */
package com.dorlaria.sie.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.beans.gen.MpMsgHis;
import com.dorlaria.chat.bean.LogoutEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.sie.utils.LoginUtil;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPwd;
    private TextView tvLogin;
    private TextView tvCancel;
    private TextView tvQuestion;
    private String account;
    private String pwd;

    /**
     * Read from the "isHasCancel" extra before initUI, which uses it to show or hide the cancel
     * link.
     */
    protected boolean isHasCancel = false;  //是否有取消按钮，点取消按钮finish当前Activity
    //是否是手势页面跳转过来的，true：直接finish Login界面，false：跳转到主界面
    protected boolean isUnlockGesture = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initIntent must run before initUI, because the cancel button's visibility depends on the
        // flag it sets.
        initIntent();
        initUI();
        initAccountInfo();
    }

    private void initIntent() {
        isHasCancel = getIntent().getBooleanExtra("isHasCancel", false);
        isUnlockGesture = getIntent().getBooleanExtra("isUnlockGesture", false);
    }

    private void initUI() {
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        tvLogin = (TextView) findViewById(R.id.btn_login_login);
        tvCancel = (TextView) findViewById(R.id.text_login_cancel);
        tvQuestion = (TextView) findViewById(R.id.text_login_question);
        tvLogin.setOnClickListener(this);
        tvQuestion.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        if (isHasCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvLogin.getId()) {
            // The mask is shown only after validation passes, and is hidden in loginSuccess,
            // loginFail or onDestroy.
            if (checkData()) {
                showMask(null, getString(R.string.dialog_logining));
                LoginUtil.login(account, pwd);
            }
        } else if (v.getId() == tvCancel.getId()) {
            finish();
        } else if (v.getId() == tvQuestion.getId()) {
            // Opens password reset with "autoAccount" set to false.
            toActivity(ResetPwdActivity.class, 0, "autoAccount", false);
        }
    }

    /**
     * Copies both fields into account and pwd as typed, without trimming, so a value of only
     * spaces passes. Returns false at the first empty field after a toast; a null view skips its
     * check and keeps the old value.
     */
    private boolean checkData() {
        if (etAccount != null) {
            account = etAccount.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, getString(com.dorlaria.R.string.input_account), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (etPwd != null) {
            pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Reached by name through the code 2 mapping; LoginUtil.loginSuccess decides whether the reply
     * counts as a success.
     */
    public void loginSuccess(HashMap<String, Object> params) {
        hideMask();
        if (LoginUtil.loginSuccess(params)) {
            try {
                // Saves the password taken by the last checkData call; a failure to save is only
                // logged and does not stop the login.
                SharedPreferencesUtils.setString("userPwd", pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(Activity.RESULT_OK);
            toMainActivity();
        } else {
            if (params != null && params.size() > 0) {
                // The reply's errMsg is shown when present; a missing or empty one falls back to
                // the generic failure text.
                String errMsg = params.get("errMsg") == null ? null : String.valueOf(params.get("errMsg"));
                if (!TextUtils.isEmpty(errMsg)) {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void loginFail(RequestErrorEvent errorEvent) {
        hideMask();
        // Order matters: the no-network text replaces any other message, and the blank check below
        // only fills in when nothing is set.
        if (errorEvent != null && errorEvent.exception != null && (errorEvent.exception instanceof NoConnectionError)) {
            errorEvent.errMsg = getString(R.string.request_nonetwork);
        }
        if (errorEvent == null) {
            errorEvent = new RequestErrorEvent();
            errorEvent.errMsg = getString(R.string.login_fail);
        }
        if (errorEvent.errMsg == null || errorEvent.errMsg.trim().equals("")) {
            errorEvent.errMsg = getString(R.string.login_fail);
        }
        Toast.makeText(this, errorEvent.errMsg, Toast.LENGTH_SHORT).show();
    }

    private void toMainActivity() {
        toActivity(MainActivity.class, 0, "isLoginEnter", true, "isUnlockGesture", isUnlockGesture);
        // Login leaves the back stack, so Back from the main screen does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Hides the mask before the window goes away so the dialog is not left attached to a
        // destroyed activity.
        hideMask();
        super.onDestroy();
    }

    @Override
    protected void registerRequestHandler() {
        // Handlers are named by string, so these two methods must keep exactly these names.
        requestCompleteListener.put(2, "loginSuccess");
        requestErrorListener.put(2, "loginFail");
    }

    @Override
    public boolean handlePushMsg(List<MpMsgHis> msg) {
        // Returns false for every push message.
        return false;
    }

    /**
     * Left empty, so a logout event does nothing on this screen.
     */
    @Override
    public void onLogoutEvent(LogoutEvent event) {

    }

    /**
     * Empty hook called last in onCreate, after the views exist, so a subclass can prefill the
     * account.
     */
    protected void initAccountInfo() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // Normal dispatch runs first; the keyboard check below applies only if an EditText held
        // focus before the touch.
        boolean ret = super.dispatchTouchEvent(event);
        if (v != null && v instanceof EditText) {
            // Focus is read again after dispatch because the touch may have moved it.
            View currentFocus = getCurrentFocus();
            int scrcoords[] = new int[2];
            currentFocus.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into the same space as getLeft/getRight/getTop/getBottom.
            // Example: a view at left 40 whose screen x is 100, touched at raw x 90, gives 90 + 40
            // - 100 = 30, which is below 40, so on ACTION_UP the keyboard is hidden.
            float x = event.getRawX() + currentFocus.getLeft() - scrcoords[0];
            float y = event.getRawY() + currentFocus.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < currentFocus.getLeft() || x >= currentFocus.getRight() || y < currentFocus.getTop() || y > currentFocus.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

}
