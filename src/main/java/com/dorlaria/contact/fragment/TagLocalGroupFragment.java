/*
 * Picker page with two levels: the user's local groups, then the contacts in the chosen group.
 * tabs holds the root label and, once a group is tapped, that group's item. showLevel refills data
 * according to the depth of tabs and redraws the breadcrumb.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.beans.MyContactTagItem;

/**
 * 选人页签：本地分组，点分组进入其成员
 */
public class TagLocalGroupFragment extends TagAbstractFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The data comes from the local database, so pull-down refresh is disabled.
        scanTreeView.getRefreshLayout().setEnabled(false);
        scanTreeView.setOnItemClickListener(this);
        tabs.add(getString(R.string.local_group));
        showLevel();
        return view;
    }

    private void showLevel() {
        data.clear();
        // Depth 1 lists the groups. Otherwise only tabs[1] is read; that works because only group
        // rows are pushed onto tabs, and level two shows contacts.
        if (tabs.size() == 1) {
            data.addAll(LocalGroupActivity.queryLocalTags());
        } else {
            String tagName = ((MyContactTagItem) tabs.get(1)).tagName;
            for (MpContactsV contact : ContactFragment.queryMyContacts()) {
                // Exact, case-sensitive match on the stored group name; contacts with no group
                // never match.
                if (tagName.equals(contact.tagsName)) {
                    data.add(contact);
                }
            }
        }
        adapter.refreshData(data);
        refreshColumns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MyContactTagItem) {
            tabs.add(item);
            showLevel();
        }
    }

    @Override
    public String getColumnName(int position) {
        Object column = tabs.get(position);
        return column instanceof MyContactTagItem ? ((MyContactTagItem) column).tagName : String.valueOf(column);
    }

    @Override
    public void onColumnClick(int position, Object data) {
        // Keeps entries up to and including the clicked one. Example: with [label, group],
        // clicking 0 leaves [label] and lists the groups again.
        while (tabs.size() > position + 1) {
            tabs.remove(tabs.size() - 1);
        }
        showLevel();
    }
}
