/*
 * Fills an employee detail page with one coloured row per position record. After these comes one
 * extra row built from the first record, showing position name, employee number and attribute14.
 * getInstance places the list in the fragment arguments, and initUI reads the inherited
 * employeePositions field. With a null or empty list only the work-number view is bound.
 */
package com.dorlaria.sie.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.contact.fragment.EmployeeCompanyFragment;

import java.io.Serializable;
import java.util.List;

public class GDEmployeeCompanyFragment extends EmployeeCompanyFragment {

    public static EmployeeCompanyFragment getInstance(List<MpEmployeePositionV>
            employeePositions) {
        GDEmployeeCompanyFragment fragment = new GDEmployeeCompanyFragment();
        Bundle bundle = new Bundle();
        // The cast requires a Serializable list such as ArrayList; any other List type throws
        // ClassCastException here.
        bundle.putSerializable("employeePositions", (Serializable) employeePositions);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initUI(View view) {
        // tvWorkNum is always bound; the rest, extra row included, runs only for a non-empty list.
        tvWorkNum = (TextView) view.findViewById(R.id.tv_work_num);
        if (employeePositions != null && employeePositions.size() > 0) {
            LinearLayout llDepartments = (LinearLayout) view.findViewById(R.id.ll_departments);
            for (int i = 0; i < employeePositions.size(); i++) {
                View depView = View.inflate(getActivity(), R.layout.item_employee_company_department, null);
                TextView tvBegin = (TextView) depView.findViewById(R.id.tv_begin);
                RelativeLayout rlContent = (RelativeLayout) depView.findViewById(R.id.rl_content);
                TextView tvDepName = (TextView) depView.findViewById(R.id.tv_dep_name);
                TextView tvDepNum = (TextView) depView.findViewById(R.id.tv_dep_num);
                TextView tvPosName = (TextView) depView.findViewById(R.id.tv_pos_name);
                TextView tvPosNum = (TextView) depView.findViewById(R.id.tv_pos_num);
                // Colours and backgrounds cycle by row index; with 3 colours, row i=3 uses colour
                // 0 again.
                tvBegin.setBackgroundColor(getResources().getColor(depColors[i % depColors.length]));
                rlContent.setBackgroundDrawable(getResources().getDrawable(depBg[i % depBg.length]));
                MpEmployeePositionV empv = employeePositions.get(i);
                if (empv != null) {
                    if (!TextUtils.isEmpty(empv.employeeNo)) {
                        // Each record with a non-empty employeeNo overwrites the work number, so
                        // the last such record decides what is shown.
                        tvWorkNum.setText(empv.employeeNo);
                    }
                    // attribute15 fills the department-name view and deptName the position-name
                    // view; empty values become "".
                    tvDepName.setText(TextUtils.isEmpty(empv.attribute15) ? "" : empv.attribute15 + "");
                    tvPosName.setText(TextUtils.isEmpty(empv.deptName) ? "" : empv.deptName + "");
                    // Both branches set the same department label; only the first row passes an
                    // empty string as the argument to dep_num.
                    if (i == 0) {
                        tvDepNum.setText(getString(R.string.gd_detail_fb));
                        tvPosNum.setText(getString(R.string.dep_num, ""));
                    } else {
                        tvDepNum.setText(getString(R.string.gd_detail_fb));
                        tvPosNum.setText(getString(R.string.dep_num));
                    }
                }
                llDepartments.addView(depView);

            }

            // The extra row always describes the first record.
            addNewInfos(llDepartments, employeePositions.get(0));

        }
    }

    @Override
    protected void addNewInfos(LinearLayout llDepartments, MpEmployeePositionV employeePositionV) {
        //返回数据中多加一条
        View depView = View.inflate(getActivity(), R.layout.item_employee_company_department_new, null);
        TextView tvBegin = (TextView) depView.findViewById(R.id.tv_begin);
        RelativeLayout rlContent = (RelativeLayout) depView.findViewById(R.id.rl_content);
        TextView tvDepName = (TextView) depView.findViewById(R.id.tv_dep_name);
        TextView tvPositionLabel = (TextView) depView.findViewById(com.dorlaria.R.id.tv01);
        TextView tvDepNum = (TextView) depView.findViewById(R.id.tv_dep_num);
        TextView tvPosName = (TextView) depView.findViewById(R.id.tv_pos_name);
        TextView tvPosNum = (TextView) depView.findViewById(R.id.tv_pos_num);

        // The tv_pos_no view holds attribute14, labelled by the neighbouring tv02 with
        // gd_detail_sj.
        TextView tvHireDate = (TextView) depView.findViewById(R.id.tv_pos_no);
        TextView tvHireDateLabel = (TextView) depView.findViewById(com.dorlaria.R.id.tv02);

        tvBegin.setBackgroundColor(getResources().getColor(depColors[1 % depColors.length]));
        rlContent.setBackgroundDrawable(getResources().getDrawable(depBg[1 % depBg.length]));
        tvDepName.setText(employeePositionV.positionName);
        tvPositionLabel.setText(R.string.gd_detail_zw);

        //工作编号
        tvPosName.setText(employeePositionV.employeeNo);
        tvPosNum.setText(R.string.gd_detail_no);

        tvHireDate.setText(employeePositionV.attribute14);
        tvHireDateLabel.setText(R.string.gd_detail_sj);
        llDepartments.addView(depView);

    }

}
