/*
 * Base for the pages of the contact picker. Each page shows its current level in a checkable list
 * whose adapter wraps the shared data list, plus a breadcrumb row built from columnData, which is
 * tabs by default. Subclasses change data or tabs, then call adapter.refreshData and
 * refreshColumns. Checkbox clicks become add or remove calls on the hosting SelectContactActivity,
 * which owns the chosen departments and people. When the page is not hosted by that activity,
 * every host call does nothing.
 */
package com.dorlaria.contact.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpContactsV;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.contact.activity.SelectContactActivity;
import com.dorlaria.contact.adapter.TagScanTreeAdapter;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.plugin.beans.gen.ContactsExchangeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选人界面的页签：上方为层级栏（columnData），下方为可勾选的树形列表（TagScanTreeAdapter），
 * 勾选结果存于宿主 SelectContactActivity
 */
public class TagAbstractFragment extends BaseMainFragment {

    protected ScanTreeView scanTreeView;
    protected TagScanTreeAdapter adapter;
    /** 当前层级的列表数据 */
    protected List<Object> data = new ArrayList<Object>();
    /** 层级栏：从根到当前层级 */
    protected List<Object> tabs = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag_scan, container, false);
        scanTreeView = new ScanTreeView(view);
        // The adapter is created over the data field itself, so subclasses refill that list in
        // place rather than replacing it.
        adapter = new TagScanTreeAdapter(getActivity(), data);
        // One listener serves every row's checkbox, and each checkbox's tag must hold that row's
        // object.
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckBoxClick((CheckBox) v);
            }
        });
        scanTreeView.listView.setAdapter(adapter);
        return view;
    }

    /** 勾选/取消：部门记入 parentMap，人记入 childMap */
    protected void onCheckBoxClick(CheckBox view) {
        Object obj = view.getTag();
        SelectContactActivity host = host();
        // A click whose checkbox has no tag, or one made outside SelectContactActivity, changes
        // nothing.
        if (host == null || obj == null) {
            return;
        }
        // Departments go to the parent selection keyed by deptId. Any other row is a person keyed
        // by childId, and isComplete is always passed as true.
        if (obj instanceof MpDepartments) {
            MpDepartments dep = (MpDepartments) obj;
            if (view.isChecked()) {
                host.addSelectParentItem(dep.deptId, dep);
            } else {
                host.removeSelectParentItem(dep.deptId);
            }
        } else if (view.isChecked()) {
            addSelectChildItem(childId(obj), obj, true);
        } else {
            removeSelectChildItem(childId(obj), obj, true);
        }
    }

    private long childId(Object obj) {
        // Maps each person type to its selection key. MpContactsV uses contactSourceId, the value
        // ContactFragment also sends as userId. Any other object must be a ContactsExchangeModel,
        // or the cast throws.
        if (obj instanceof MpContactsV) {
            return ((MpContactsV) obj).contactSourceId;
        } else if (obj instanceof MpEmployeeUserV) {
            return ((MpEmployeeUserV) obj).userId;
        }
        return ((ContactsExchangeModel) obj).userId;
    }

    /** 层级栏：显示 columnData，点击某级回到该级 */
    protected void refreshColumns() {
        LinearLayout panel = scanTreeView.panel;
        // Rebuilt from scratch each time, so the labels always match columnData exactly.
        panel.removeAllViews();
        List<Object> columns = columnData();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            // Copied into final locals so each label's listener keeps its own index and entry.
            final int position = i;
            final Object column = columns.get(i);
            TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_tag_column, panel, false);
            // The default name is empty, so pages that show this row override getColumnName.
            tv.setText(getColumnName(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onColumnClick(position, column);
                }
            });
            panel.addView(tv);
        }
    }

    public List<Object> columnData() {
        return tabs;
    }

    public String getColumnName(int position) {
        return "";
    }

    public void onColumnClick(int position, Object data) {
    }

    /** 右上角：全选 / 取消全选 */
    public void onRightMenuClick() {
        // With the defaults isSelectAll is false, so this calls the empty selectAll; pages that
        // support select-all override all three methods.
        if (isSelectAll()) {
            cancleSelectAll();
        } else {
            selectAll();
        }
    }

    public void search(String token) {
    }

    public void deleteBtn() {
    }

    protected void selectAll() {
    }

    protected void cancleSelectAll() {
    }

    protected boolean isSelectAll() {
        return false;
    }

    protected boolean needShowRightMenu() {
        return false;
    }

    protected void showRightMenu(boolean show, boolean isSelectAll) {
        if (host() != null) {
            host().showRightMenu(show, isSelectAll);
        }
    }

    public void notifyRefreshUI() {
        adapter.notifyDataSetChanged();
    }

    protected void onRefreshOrLoadCompelte() {
        // Both the pull-down and the load-more indicators are stopped, whichever one was running.
        scanTreeView.refreshLayout.setRefreshing(false);
        scanTreeView.refreshLayout.setLoading(false);
    }

    protected SelectContactActivity host() {
        // Returns null while detached or inside any other activity, which is why every caller
        // checks it first.
        return getActivity() instanceof SelectContactActivity ? (SelectContactActivity) getActivity() : null;
    }

    protected Map<Long, Object> getChildMap() {
        // May be null; childIdExist accepts a null map.
        return host() == null ? null : host().getChildMap();
    }

    protected void addSelectChildItem(long id, Object obj, boolean isComplete) {
        if (host() != null) {
            host().addSelectChildItem(id, obj, isComplete);
        }
    }

    protected void removeSelectChildItem(long id, Object obj, boolean isComplete) {
        if (host() != null) {
            host().removeSelectChildItem(id, isComplete);
        }
    }

    /** 外部传入的已选员工 id */
    protected List<Long> getSelectedEmp() {
        return host() == null ? null : host().selectedEmp;
    }

    /** 外部传入的已选联系人 id */
    protected List<Long> getSelectedContact() {
        return host() == null ? null : host().selectedContact;
    }

    /** id 是否已在外部传入的已选人员或 map 中 */
    protected boolean childIdExist(long id, List<Long> selectedEmp, List<Long> selectedContact, Map<Long, Object> map) {
        // Each source may be null and then counts as empty. Example: id 5 with selectedEmp [3, 5]
        // returns true even when the map lacks it, and with all three null the result is false.
        return (selectedEmp != null && selectedEmp.contains(id)) || (selectedContact != null && selectedContact.contains(id))
                || (map != null && map.containsKey(id));
    }

    public void showMask() {
        if (host() != null) {
            host().showMask();
        }
    }

    public void hideMask() {
        if (host() != null) {
            host().hideMask();
        }
    }

    /**
     * 层级栏 + 可下拉刷新、上拉加载的列表
     */
    public static class ScanTreeView {
        LinearLayout panel;
        RefreshLayout refreshLayout;
        ListView listView;

        ScanTreeView(View view) {
            // All three ids must exist in the layout, because refreshLayout is used right away.
            panel = (LinearLayout) view.findViewById(R.id.ll_tag_columns);
            refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_tag);
            listView = (ListView) view.findViewById(R.id.list_tag);
            refreshLayout.setListView(listView);
        }

        public RefreshLayout getRefreshLayout() {
            return refreshLayout;
        }

        public void hidePanel() {
            // Used by pages that have only one level and so need no breadcrumb.
            panel.setVisibility(View.GONE);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            listView.setOnItemClickListener(listener);
        }

        public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
            refreshLayout.setOnRefreshListener(listener);
        }

        public void setOnLoadListener(RefreshLayout.OnLoadListener listener) {
            refreshLayout.setOnLoadListener(listener);
        }
    }
}
