package com.dorlaria.contact.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.utils.ImageLoaderUtils;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
        targetUserId = getIntent().getLongExtra("targetUserId", 0L);
        initUI();
        tvName.setText(getIntent().getStringExtra("name"));
        ImageLoaderUtils.loadAvatar(this, imgAvatar, getIntent().getStringExtra("avatar"));
        showMask();
        BaseApp.sendRequest(165, "userId", targetUserId);
    }

    protected void initUI() {
        imgAvatar = (ImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_user_name);
        tvMobile = (TextView) findViewById(R.id.tv_user_mobile);
        tvEmail = (TextView) findViewById(R.id.tv_user_email);
        tvSignature = (TextView) findViewById(R.id.tv_user_signature);
        vpCompany = (ViewPager) findViewById(R.id.vp_company);
    }

    protected boolean isMyself() {
        return targetUserId == BaseApp.getUserId();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /** 任职信息：按单位分页 */
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        Map<Object, List<MpEmployeePositionV>> maps = new LinkedHashMap<Object, List<MpEmployeePositionV>>();
        if (employeeList != null) {
            for (MpEmployeePositionV position : employeeList) {
                List<MpEmployeePositionV> list = maps.get(position.attribute15);
                if (list == null) {
                    list = new ArrayList<MpEmployeePositionV>();
                    maps.put(position.attribute15, list);
                }
                list.add(position);
            }
        }
        final List<Fragment> fragments = getFragments(maps);
        vpCompany.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments == null ? 0 : fragments.size();
            }
        });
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
        if ("S".equals(params.get("errCode")) && user != null) {
            tvName.setText(user.userName);
            tvMobile.setText(user.telNo);
            tvEmail.setText(user.email);
            tvSignature.setText(user.signature);
            ImageLoaderUtils.loadAvatar(this, imgAvatar, user.avatar);
            initEmployeeData((List<MpEmployeePositionV>) params.get("positions"));
        } else {
            Object errMsg = params.get("errMsg");
            toast(errMsg == null ? getString(R.string.query_fail) : errMsg.toString());
        }
    }

    public void getUserDetailFail(RequestErrorEvent errorEvent) {
        hideMask();
        toast(getString(errorEvent.exception instanceof NoConnectionError ? R.string.request_nonetwork : R.string.query_fail));
    }
}
