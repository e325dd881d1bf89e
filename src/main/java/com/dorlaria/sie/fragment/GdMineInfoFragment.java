/*
 * Shows the user's own positions using the same cards as a colleague's details, reusing
 * GDEmployeeCompanyFragment.
 */
package com.dorlaria.sie.fragment;

import android.os.Bundle;

import com.dorlaria.beans.gen.MpEmployeePositionV;
import com.dorlaria.contact.fragment.EmployeeCompanyFragment;

import java.io.Serializable;
import java.util.List;

/**
 * 我的信息：某个单位中的任职信息，卡片同同事详情
 */
public class GdMineInfoFragment extends GDEmployeeCompanyFragment {

    /**
     * Passes the list through arguments so it survives fragment recreation; a list type that is
     * not Serializable makes the cast throw ClassCastException.
     */
    public static EmployeeCompanyFragment getInstance(List<MpEmployeePositionV> employeePositions) {
        GdMineInfoFragment fragment = new GdMineInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("employeePositions", (Serializable) employeePositions);
        fragment.setArguments(bundle);
        return fragment;
    }
}
