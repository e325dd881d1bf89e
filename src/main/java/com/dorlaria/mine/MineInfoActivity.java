/*
 * A base screen showing the logged-in user's profile and their positions grouped by company, with
 * editing limited to the fields UpdateUserInfoManager allows. Subclasses supply the company page
 * fragments and the click handling. onCreate shows the cached user, then request 165 fetches the
 * positions. Edits go out as request 166. On success, the returned user replaces the current user
 * in the database and in BaseApp, and the form is redrawn read-only. Replies arrive through the
 * handler names registered in registerRequestHandler.
 */
package com.dorlaria.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.fragment.EmployeeCompanyFragment;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.ActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的信息：个人资料、任职单位，可编辑 UpdateUserInfoManager 允许的字段
 */
public abstract class MineInfoActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    /**
     * The current user from BaseApp. When it is null the form stays empty and no detail request is
     * sent.
     */
    protected MpUsers user;
    /**
     * onPrepareOptionsMenu shows save when this is true and edit when false; it is reset to false
     * after a successful save.
     */
    protected boolean editEnabled = false;
    protected ImageView imgAvatar;
    protected TextView tvUserCode;
    protected TextView tvMobile;
    protected EditText etUserName;
    protected EditText etGender;
    protected EditText etEmail;
    protected EditText etSignature;
    protected ViewPager vpCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info);
        user = BaseApp.getInstance().getCurrentUser();
        initUI();
        showUser();
        if (user != null) {
            // Asks for the user's detail; the reply comes back through getUserDetailSuccess.
            BaseApp.sendRequest(165, "userId", user.userId);
        }
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.mine_info));
    }

    protected void initUI() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvUserCode = (TextView) findViewById(R.id.tv_user_code);
        tvMobile = (TextView) findViewById(R.id.tv_user_mobile);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etGender = (EditText) findViewById(R.id.et_user_gender);
        etEmail = (EditText) findViewById(R.id.et_user_email);
        etSignature = (EditText) findViewById(R.id.et_user_signature);
        vpCompany = (ViewPager) findViewById(R.id.vp_company);
        // The avatar, its row and the QR row all go to onClick, which subclasses implement.
        imgAvatar.setOnClickListener(this);
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_qr_code).setOnClickListener(this);
        // The form starts read-only.
        changeEtEnable(false);
    }

    protected void showUser() {
        if (user != null) {
            ImageLoaderUtils.loadAvatar(this, imgAvatar, user.avatar);
            tvUserCode.setText(user.userCode);
            tvMobile.setText(user.telNo);
            etUserName.setText(user.userName);
            etGender.setText(user.gender);
            etEmail.setText(user.email);
            etSignature.setText(user.signature);
        }
    }

    /** 任职信息：按单位分页 */
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        // Groups the positions by company, has the subclass build one fragment per group, and
        // pages those fragments in vpCompany.
        EmployeeCompanyFragment.showPages(vpCompany, getSupportFragmentManager(), getFragments(EmployeeCompanyFragment.groupByCompany(employeeList)));
    }

    protected abstract List<Fragment> getFragments(Map<Object, List<MpEmployeePositionV>> maps);

    /** 编辑状态：只有允许修改的字段可编辑 */
    protected void changeEtEnable(boolean enable) {
        UpdateUserInfoManager manager = BaseApp.getInstance().getUpdateUserInfoManager();
        // A field is editable only when edit mode is on and the manager allows it, so disallowed
        // fields stay locked even in edit mode.
        etUserName.setEnabled(enable && manager.isUpdateUserName());
        etGender.setEnabled(enable && manager.isUpdateGender());
        etEmail.setEnabled(enable && manager.isUpdateEmail());
        etSignature.setEnabled(enable && manager.isUpdateSignture());
    }

    protected boolean checkEditData() {
        // Only an enabled name field is checked; a blank or whitespace-only name blocks the save.
        if (etUserName.isEnabled() && TextUtils.isEmpty(etUserName.getText().toString().trim())) {
            toast(getString(R.string.input_user_name));
            return false;
        }
        return true;
    }

    /** 保存修改到服务器（166），成功后更新本地 */
    protected void updateUserInfo() {
        UpdateUserInfoManager manager = BaseApp.getInstance().getUpdateUserInfoManager();
        // Carries userId plus only the allowed fields, trimmed; all other fields keep the values a
        // new MpUsers has.
        MpUsers changes = new MpUsers();
        changes.userId = user.userId;
        if (manager.isUpdateUserName()) {
            changes.userName = etUserName.getText().toString().trim();
        }
        if (manager.isUpdateGender()) {
            changes.gender = etGender.getText().toString().trim();
        }
        if (manager.isUpdateEmail()) {
            changes.email = etEmail.getText().toString().trim();
        }
        if (manager.isUpdateSignture()) {
            changes.signature = etSignature.getText().toString().trim();
        }
        // The mask stays up until updateUserInfoSuccess or updateUserInfoFail hides it.
        showMask();
        BaseApp.sendRequest(166, "user", changes);
    }

    /** 查看头像大图 */
    protected void toShowImageActivity(String url) {
        // A full-screen black dialog; tapping the image closes it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtils.loadAvatar(this, imageView, url);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mine_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu, so the menu title always follows editEnabled.
        menu.findItem(R.id.item_edit).setTitle(editEnabled ? R.string.save : R.string.edit);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    @Override
    protected void registerRequestHandler() {
        // The handler names must match the public methods below.
        requestCompleteListener.put(165, "getUserDetailSuccess");
        requestCompleteListener.put(166, "updateUserInfoSuccess");
        requestErrorListener.put(166, "updateUserInfoFail");
    }

    public void getUserDetailSuccess(HashMap<String, Object> params) {
        // errCode "S" means success; any other reply leaves the company pages empty.
        if ("S".equals(params.get("errCode"))) {
            initEmployeeData((List<MpEmployeePositionV>) params.get("positions"));
        }
    }

    public void updateUserInfoSuccess(HashMap<String, Object> params) {
        hideMask();
        // Success needs both errCode "S" and a returned user; otherwise the toast shows errMsg, or
        // a generic failure message if there is none.
        if ("S".equals(params.get("errCode")) && params.get("user") != null) {
            user = (MpUsers) params.get("user");
            // The user is saved locally and set as current so other screens see the new profile;
            // then edit mode ends and the menu and fields refresh.
            DAOUtils.saveEntity(user, DAOUtils.MODE_CREATE_OR_UPDATE);
            BaseApp.getInstance().setCurrentUser(user);
            editEnabled = false;
            invalidateOptionsMenu();
            changeEtEnable(false);
            showUser();
            toast(getString(R.string.save_user_info_success));
        } else {
            Object errMsg = params.get("errMsg");
            toast(errMsg == null ? getString(R.string.save_user_info_fail) : errMsg.toString());
        }
    }

    public void updateUserInfoFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A missing connection gets its own message; every other error shows the generic failure.
        toast(getString(errorEvent.exception instanceof NoConnectionError ? R.string.request_nonetwork : R.string.save_user_info_fail));
    }
}
