/*
 * Base screen for one user's details. It first shows the name and avatar passed in extras, then
 * request 165 fetches the full record and positions, which overwrite those fields and fill the
 * company pager. Subclasses supply the pager pages through getFragments, working from positions
 * grouped by company. Any override of initUI must still assign every view field before onCreate
 * sets text on them. Tapping the QR row opens the card for the same user with the name currently
 * on screen.
 */
package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.contact.fragment.EmployeeCompanyFragment;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.ActionSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同事详情：extras targetUserId、name、avatar；详情和任职信息从服务器取（165）
 */
public abstract class UserDetailActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    protected long targetUserId;
    protected ImageView imgAvatar;
    protected TextView tvName;
    protected TextView tvMobile;
    protected TextView tvEmail;
    protected TextView tvSignature;
    protected ViewPager vpCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        // A missing extra gives 0; isMyself compares this value with the logged-in user's id.
        targetUserId = getIntent().getLongExtra("targetUserId", 0L);
        // initUI must run before the setText calls below, because the view fields are null until
        // it assigns them.
        initUI();
        tvName.setText(getIntent().getStringExtra("name"));
        ImageLoaderUtils.loadAvatar(this, imgAvatar, getIntent().getStringExtra("avatar"));
        showMask();
        // The mask stays up until one of the two handlers for request 165 hides it.
        BaseApp.sendRequest(165, "userId", targetUserId);
    }

    @Override
    protected void createCenterTitle() {
        createCenterTitle(getString(R.string.user_detail));
    }

    protected void initUI() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_user_name);
        tvMobile = (TextView) findViewById(R.id.tv_user_mobile);
        tvEmail = (TextView) findViewById(R.id.tv_user_email);
        tvSignature = (TextView) findViewById(R.id.tv_user_signature);
        vpCompany = (ViewPager) findViewById(R.id.vp_company);
        findViewById(R.id.rl_qr_code).setOnClickListener(this);
    }

    protected boolean isMyself() {
        return targetUserId == BaseApp.getUserId();
    }

    /** 名片二维码 */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_qr_code) {
            // The name is read from the screen, so after a successful load it is the server's
            // userName, not the one from the extra.
            toActivity(QRCodeCardActivity.class, 0, "targetUserId", targetUserId, "name", tvName.getText().toString());
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /** 任职信息：按单位分页 */
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        // Positions are grouped by company, turned into pages by the subclass, and then shown on
        // vpCompany.
        EmployeeCompanyFragment.showPages(vpCompany, getSupportFragmentManager(), getFragments(EmployeeCompanyFragment.groupByCompany(employeeList)));
    }

    protected abstract List<Fragment> getFragments(Map<Object, List<MpEmployeePositionV>> maps);

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(165, "getUserDetailSuccess");
        requestErrorListener.put(165, "getUserDetailFail");
    }

    public void getUserDetailSuccess(HashMap<String, Object> params) {
        hideMask();
        MpUsers user = (MpUsers) params.get("user");
        // Success needs both errCode "S" and a non-null user. Otherwise errMsg is shown, or a
        // fixed query-failed message when it is absent.
        if ("S".equals(params.get("errCode")) && user != null) {
            tvName.setText(user.userName);
            tvMobile.setText(user.telNo);
            tvEmail.setText(user.email);
            tvSignature.setText(user.signature);
            ImageLoaderUtils.loadAvatar(this, imgAvatar, user.avatar);
            // The "positions" entry is passed on as it arrives, including when it is null.
            initEmployeeData((List<MpEmployeePositionV>) params.get("positions"));
        } else {
            Object errMsg = params.get("errMsg");
            toast(errMsg == null ? getString(R.string.query_fail) : errMsg.toString());
        }
    }

    public void getUserDetailFail(RequestErrorEvent errorEvent) {
        hideMask();
        // A NoConnectionError gets the no-network message; every other failure gets the
        // query-failed message.
        toast(getString(errorEvent.exception instanceof NoConnectionError ? R.string.request_nonetwork : R.string.query_fail));
    }
}
