/*
 * Adds the tvCornet field and edit-menu actions to the personal info screen. initUI binds
 * tvCornet, which initEmployeeData then fills from the first employee record, so initUI must run
 * first. The edit menu item acts by its title: "edit" opens an action sheet whose choices enter
 * edit mode or open the change or reset password screens, and "save" validates and saves. Clicks
 * on the QR code and avatar act only outside edit mode.
 */
package com.dorlaria.sie.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.contact.activity.QRCodeCardActivity;
import com.dorlaria.mine.MineInfoActivity;
import com.dorlaria.sie.fragment.GdMineInfoFragment;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GDMineInfoActivity extends MineInfoActivity {
    protected TextView tvCornet;
    @Override
    protected void initUI() {
        super.initUI();
        tvCornet = findViewById(R.id.tv_cornet);
    }

    @Override
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        super.initEmployeeData(employeeList);
        if (employeeList != null && employeeList.size() > 0) {
            MpEmployeePositionV emp = employeeList.get(0);
            // Only the first record's attribute4 is shown; an empty value leaves the text
            // unchanged.
            if (emp != null && !TextUtils.isEmpty(emp.attribute4)) {
                tvCornet.setText(emp.attribute4);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_edit) {
            // The current title picks the action, compared case-insensitively with the edit and
            // save strings; a title matching neither does nothing.
            if (getString(R.string.edit).equalsIgnoreCase(item.getTitle().toString())){
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(getString(R.string.cancle))
                        .setOtherButtonTitles(getString(R.string.edit_personal_info), getString(R.string.change_pwd), getString(R.string.rest_pwd))
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
            }else if(getString(R.string.save).equalsIgnoreCase(item.getTitle().toString())){
                if(checkEditData()){
                    updateUserInfo();
                }
            }
        }
        // Returns true for every item, so none are passed to the superclass.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while editing; a tap on rl_avatar does nothing in either mode.
        if (!editEnabled) {
            if (v.getId() == R.id.rl_qr_code) {
                toActivity(QRCodeCardActivity.class, 0,
                        "isMine", true, "targetUserId", BaseApp.getUserId());
            } else if (v.getId() == R.id.rl_avatar) {

            } else if (v.getId() == R.id.img_avatar) {
                if (user != null) {
                    toShowImageActivity(user.avatar);
                }
            }
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if (index == 0) {
            editEnabled = true;
            // Rebuilds the options menu so it can reflect the new editEnabled state.
            invalidateOptionsMenu();
            changeEtEnable(true);
        } else if (index == 1) {
            // The phone stays empty when user is not loaded.
            String phone = "";
            if (user != null) {
                phone = user.telNo;
            }
            toActivity(GDChangePwdActivity.class, 0,
                    "phone", phone);
        } else {
            // Any index other than 0 and 1 opens the reset screen.
            toActivity(ResetPwdActivity.class, 0,
                    "autoAccount",true);
        }
    }

    @Override
    protected List<Fragment> getFragments(Map<Object, List<MpEmployeePositionV>> maps) {
        List<Fragment> list = null;
        // A null or empty map yields null rather than an empty list; otherwise there is one
        // GdMineInfoFragment per entry, in the map's iteration order.
        if(maps!=null && maps.size()>0){
            list =new ArrayList<>();
            Set<Map.Entry<Object,List<MpEmployeePositionV>>> entries=maps.entrySet();
            for(Map.Entry<Object,List<MpEmployeePositionV>>entry:entries){
                list.add(GdMineInfoFragment.getInstance(entry.getValue()));
            }
        }
        return list;
    }
}
