/*
 * Base for a page showing one employee's positions within a single company, plus static helpers
 * that split a position list by company and show one page per company in a ViewPager. onCreateView
 * reads the serialized positions from the arguments before calling the subclass's initUI.
 * Subclasses add a department row for each position through addNewInfos.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpEmployeePositionV;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
            // employeePositions stays null when no arguments were given, so initUI must allow for
            // that.
            employeePositions = (List<MpEmployeePositionV>) getArguments().getSerializable("employeePositions");
        }
        View view = inflater.inflate(R.layout.fragment_employee_company, container, false);
        initUI(view);
        return view;
    }

    protected abstract void initUI(View view);

    protected abstract void addNewInfos(LinearLayout llDepartments, MpEmployeePositionV employeePositionV);

    /** 任职信息按单位（attribute15）分组，同事详情和我的信息按组分页 */
    public static Map<Object, List<MpEmployeePositionV>> groupByCompany(List<MpEmployeePositionV> employeeList) {
        // LinkedHashMap keeps companies in the order they first appear, so the pages follow the
        // input order. Example: positions with attribute15 A, B, A give {A: [p1, p3], B: [p2]}. A
        // null list gives an empty map, and a null attribute15 forms its own group.
        Map<Object, List<MpEmployeePositionV>> maps = new LinkedHashMap<Object, List<MpEmployeePositionV>>();
        for (int i = 0; employeeList != null && i < employeeList.size(); i++) {
            MpEmployeePositionV position = employeeList.get(i);
            if (!maps.containsKey(position.attribute15)) {
                maps.put(position.attribute15, new ArrayList<MpEmployeePositionV>());
            }
            maps.get(position.attribute15).add(position);
        }
        return maps;
    }

    /** 每个单位一页 */
    public static void showPages(ViewPager pager, FragmentManager fm, final List<Fragment> fragments) {
        // getItem indexes the given list directly, and a null list gives zero pages.
        pager.setAdapter(new FragmentStatePagerAdapter(fm) {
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
}
