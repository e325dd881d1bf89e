/*
 * Adds a cornet row to the inherited user detail screen. Tapping it on someone else's profile
 * opens an action sheet to copy or dial the number, and on Android 6.0 and later dialing first
 * goes through a CALL_PHONE runtime permission check. The cornet text comes from the first
 * employee record's attribute4, and each entry of the employee map becomes its own
 * GDEmployeeCompanyFragment.
 */
package com.dorlaria.sie.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.contact.activity.UserDetailActivity;
import com.dorlaria.contact.utils.CommUtil;
import com.dorlaria.sie.fragment.GDEmployeeCompanyFragment;
import com.dorlaria.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GDUserDetailActivity extends UserDetailActivity {

    /**
     * Tag that lets onOtherButtonClick tell this sheet apart from sheets opened by the parent
     * class.
     */
    public final String ACTION_SHEET_TAG_CORNET = "cornet";
    /**
     * Request code matched again in onRequestPermissionsResult.
     */
    public final int REQUEST_PERMISSION_CALL_CORNET = 0x128;
    protected TextView tvCornet;
    /**
     * Captured when the row is tapped; the copy, dial and after-permission paths all read this
     * field.
     */
    protected String cornet;

    @Override
    protected void initUI() {
        super.initUI();
        tvCornet = (TextView) findViewById(R.id.tv_cornet);
        findViewById(R.id.ll_cornet).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_cornet) {
            // On the user's own profile the tap does nothing.
            if (!isMyself()) {
                // Read from the view, so it holds whatever initEmployeeData put there, trimmed.
                cornet = tvCornet.getText().toString().trim();
                if (TextUtils.isEmpty(cornet)) {
                    Toast.makeText(this, R.string.no_find_cornet, Toast.LENGTH_SHORT).show();
                } else {
                    showCornetActionSheet();
                }
            }
        }
    }


    private void showCornetActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancle))
                .setOtherButtonTitles(getString(R.string.copy), getString(R.string.dial_cornet))
                .setTag(ACTION_SHEET_TAG_CORNET)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }


    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The parent handles its own sheets first; the index checks below run only when the tag
        // matches.
        super.onOtherButtonClick(actionSheet, index);
        if (actionSheet != null && ACTION_SHEET_TAG_CORNET.equalsIgnoreCase(actionSheet.getTag())) {
            // Indexes follow the order given to setOtherButtonTitles: 0 is copy, 1 is dial.
            if (index == 0) {
                CommUtil.copy(this, cornet);
                Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
            } else if (index == 1) {
                checkCallCornetPermission();
            }
        }
    }

    @SuppressLint("NewApi")
    private void checkCallCornetPermission() {
        // Below API 23 permissions are granted at install time, so dialing goes straight ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int callPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
            final List<String> permissions = new ArrayList<>();
            if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }
            // An explanation dialog comes before the system prompt; it cannot be cancelled, and
            // its button is what triggers requestPermissions.
            if (!permissions.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.dialog_permission_title));
                builder.setMessage(R.string.permission_call_phone);
                builder.setCancelable(false);
                builder.setPositiveButton(BaseApp.getInstance().getApplicationInstance().getString(com.android.third_xiaoyusdk.R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PERMISSION_CALL_CORNET);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                CommUtil.dialPhone(this, cornet);
            }
        } else {
            CommUtil.dialPhone(this, cornet);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CALL_CORNET:
                // Dials only when every result is granted; an empty result array dials nothing.
                if (grantResults != null && (grantResults.length > 0)) {
                    boolean hasGrant = true;
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_DENIED) {
                            hasGrant = false;
                            break;
                        }
                    }
                    if (hasGrant) {
                        CommUtil.dialPhone(this, cornet);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEmployeeData(List<MpEmployeePositionV> employeeList) {
        super.initEmployeeData(employeeList);
        if (employeeList != null && employeeList.size() > 0) {
            MpEmployeePositionV employee = employeeList.get(0);
            // Only the first record's attribute4 is used, and an empty value leaves the earlier
            // text in place.
            if (employee != null && !TextUtils.isEmpty(employee.attribute4)) {
                tvCornet.setText(employee.attribute4);
            }
        }
    }

    @Override
    protected List<Fragment> getFragments(Map<Object, List<MpEmployeePositionV>> maps) {
        // Returns null, not an empty list, when the map is null or empty; otherwise one fragment
        // per entry in the map's iteration order.
        List<Fragment> list = null;
        if (maps != null && maps.size() > 0) {
            list = new ArrayList<>();
            Set<Map.Entry<Object, List<MpEmployeePositionV>>> entries = maps.entrySet();
            for (Map.Entry<Object, List<MpEmployeePositionV>> entry : entries) {
                list.add(GDEmployeeCompanyFragment.getInstance(entry.getValue()));
            }
        }
        return list;
    }
}
