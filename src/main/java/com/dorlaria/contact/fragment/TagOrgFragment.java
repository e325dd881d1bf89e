/*
 * Picker page that browses the organization tree over the network. Request 361 fetches the user's
 * organizations. Once one is chosen, request 362 fetches the departments and employees under the
 * deepest entry of tabs, and tapping a department pushes it and fetches again. tabs always starts
 * with the chosen MpOrgs, followed by MpDepartments, and both requests send their failures to
 * queryFail.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.beans.gen.MpOrgs;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选人页签：组织架构。先查用户所在组织，再逐级查部门与员工
 */
public class TagOrgFragment extends TagAbstractFragment implements AdapterView.OnItemClickListener {

    /**
     * The organization to open directly when the user belongs to several; it is 0 when no argument
     * was given.
     */
    protected long orgId;
    protected List<MpOrgs> orgs = new ArrayList<MpOrgs>();
    /**
     * The chosen organization. Once set, it stays set across later 361 replies, which then reopen
     * it.
     */
    protected MpOrgs org;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orgId = getArguments().getLong("orgId");
        }
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(361, "queryUserOrgsSuccess");
        requestErrorListener.put(361, "queryFail");
        requestCompleteListener.put(362, "queryDeptAndEmployeeSuccess");
        requestErrorListener.put(362, "queryFail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        scanTreeView.setOnItemClickListener(this);
        scanTreeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseApp.sendRequest(361, "userId", BaseApp.getUserId());
            }
        });
        // The mask stays up until the first reply, whether success or failure.
        showMask();
        BaseApp.sendRequest(361, "userId", BaseApp.getUserId());
        return view;
    }

    /**
     * 获取用户的组织列表完成，只有一个时直接进入
     */
    public void queryUserOrgsSuccess(HashMap<String, Object> results) {
        // Ends both the mask and the pull-down spinner, because this reply serves both the first
        // load and later refreshes.
        hideMask();
        onRefreshOrLoadCompelte();
        data.clear();
        if (results != null && results.containsKey("orgs")) {
            orgs.clear();
            List<MpOrgs> list = (List<MpOrgs>) results.get("orgs");
            if (list != null) {
                orgs.addAll(list);
            }
            // A single organization is picked automatically. With several, orgId decides in the
            // next step, or else the user chooses.
            if (orgs.size() == 1) {
                org = orgs.get(0);
            } else if (orgs.isEmpty()) {
                toast(getString(R.string.get_org_no_data));
            }
            initTabAndQueryDeptAndEmployeeTree();
        }
    }

    /**
     * 已定组织（或 orgId 对应的组织）时查其部门与员工，否则列出各组织供选择
     */
    protected void initTabAndQueryDeptAndEmployeeTree() {
        tabs.clear();
        // orgId is searched only while no organization has been chosen yet.
        for (int i = 0; org == null && i < orgs.size(); i++) {
            if (orgs.get(i).orgId == orgId) {
                org = orgs.get(i);
            }
        }
        // No choice yet: the organizations are shown as rows with an empty breadcrumb, and the
        // page waits for onItemClick.
        if (org == null) {
            data.clear();
            data.addAll(orgs);
            adapter.refreshData(data);
            refreshColumns();
            return;
        }
        // 建群时用所选组织
        if (host() != null) {
            host().orgId = org.orgId;
        }
        tabs.add(org);
        queryDeptAndEmployee();
    }

    private void queryDeptAndEmployee() {
        Object last = tabs.get(tabs.size() - 1);
        // The root level is requested with deptId 0. Example: tabs [org, d1, d2] sends d2's
        // deptId, and tabs [org] sends 0.
        long deptId = last instanceof MpDepartments ? ((MpDepartments) last).deptId : 0;
        showMask();
        BaseApp.sendRequest(362, "orgId", org.orgId, "deptId", deptId);
        // The breadcrumb updates at once, before the reply arrives.
        refreshColumns();
    }

    public void queryDeptAndEmployeeSuccess(HashMap<String, Object> results) {
        hideMask();
        data.clear();
        if (results.get("depts") != null) {
            // Departments are listed before employees.
            data.addAll((List<MpDepartments>) results.get("depts"));
        }
        if (results.get("emps") != null) {
            data.addAll((List<MpEmployeeUserV>) results.get("emps"));
        }
        adapter.refreshData(data);
    }

    public void queryFail(RequestErrorEvent event) {
        hideMask();
        onRefreshOrLoadCompelte();
        toast(TextUtils.isEmpty(event.errMsg) ? getString(R.string.get_org_fail) : event.errMsg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Employee rows do nothing here; they are picked through their checkboxes.
        if (item instanceof MpOrgs) {
            org = (MpOrgs) item;
            initTabAndQueryDeptAndEmployeeTree();
        } else if (item instanceof MpDepartments) {
            tabs.add(item);
            queryDeptAndEmployee();
        }
    }

    @Override
    public String getColumnName(int position) {
        Object column = tabs.get(position);
        // tabs holds only MpOrgs and MpDepartments, so any entry that is not an org is cast to a
        // department.
        return column instanceof MpOrgs ? ((MpOrgs) column).orgName : ((MpDepartments) column).deptName;
    }

    @Override
    public void onColumnClick(int position, Object data) {
        // Trims to the clicked level and fetches it again. For example, clicking 0 on [org, d1]
        // refetches the org root.
        while (tabs.size() > position + 1) {
            tabs.remove(tabs.size() - 1);
        }
        queryDeptAndEmployee();
    }

    protected void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
