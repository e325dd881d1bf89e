/*
 * Picker page listing the user's contacts straight from the local database, loaded once when the
 * view is created.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 选人页签：我的联系人
 */
public class TagContactFragment extends TagAbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A flat list has no levels and no server refresh, so the breadcrumb is hidden and
        // pull-down is turned off.
        scanTreeView.hidePanel();
        scanTreeView.getRefreshLayout().setEnabled(false);
        data.addAll(ContactFragment.queryMyContacts());
        adapter.refreshData(data);
        return view;
    }
}
