package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpEmployeePositionV;

import java.util.List;

/**
 * 同事详情：某个公司中的任职信息（工号、部门、职位）
 */
public abstract class EmployeeCompanyFragment extends Fragment {

    protected List<MpEmployeePositionV> employeePositions;
    protected TextView tvWorkNum;
    /** 各部门行左侧色条的颜色、背景，按行循环使用 */
    protected int[] depColors = {R.color.dep_color_1, R.color.dep_color_2, R.color.dep_color_3};
    protected int[] depBg = {R.drawable.dep_bg_1, R.drawable.dep_bg_2, R.drawable.dep_bg_3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            employeePositions = (List<MpEmployeePositionV>) getArguments().getSerializable("employeePositions");
        }
        View view = inflater.inflate(R.layout.fragment_employee_company, container, false);
        initUI(view);
        return view;
    }

    protected abstract void initUI(View view);

    protected abstract void addNewInfos(LinearLayout llDepartments, MpEmployeePositionV employeePositionV);
}
