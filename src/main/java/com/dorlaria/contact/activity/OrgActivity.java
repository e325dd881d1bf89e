/*
 * Shows one level of an organisation tree: the departments first, then the employees, under the
 * department in the "dep" extra, or under the top level when none is passed. Tapping a department
 * opens another instance of this screen one level deeper with the same orgId, so going back walks
 * up the tree. Tapping an employee opens the user detail screen. Rows and items line up by index
 * because queryDeptAndEmployeeSuccess rebuilds both lists together in the same order.
 */
package com.dorlaria.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.activity.BaseActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.request.RequestErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 组织架构：某组织某部门（dep，无则顶层）下的部门与员工，点部门进入下级，点员工看详情
 */
public class OrgActivity extends BaseActivity {

    private long orgId;
    private MpDepartments dep;
    private List<Object> items = new ArrayList<Object>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing "orgId" extra gives 0, and a missing "dep" extra leaves dep null, which means
        // the top level.
        orgId = getIntent().getLongExtra("orgId", 0);
        dep = (MpDepartments) getIntent().getSerializableExtra("dep");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org);
        ListView listView = (ListView) findViewById(R.id.list_org);
        adapter = new ArrayAdapter<String>(this, R.layout.item_org, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, which holds because the adapter rows were
                // added in the same order as items.
                Object item = items.get(position);
                if (item instanceof MpDepartments) {
                    // The child screen gets the department object itself, so its title and deptId
                    // come from this row.
                    startActivity(new Intent(OrgActivity.this, OrgActivity.class).putExtra("dep", (MpDepartments) item).putExtra("orgId", orgId));
                } else {
                    MpEmployeeUserV emp = (MpEmployeeUserV) item;
                    // Opening the detail screen is left to BaseApp, which receives the user id,
                    // name and avatar as key/value pairs.
                    BaseApp.getInstance().toUserDetailActivity(OrgActivity.this, "targetUserId", emp.userId, "name", emp.userName, "avatar", emp.avatar);
                }
            }
        });
        showMask();
        // With no department, deptId 0L is sent to ask for the top level of orgId.
        BaseApp.sendRequest(362, "orgId", orgId, "deptId", dep == null ? 0L : dep.deptId);
    }

    @Override
    protected void createCenterTitle() {
        // At the top level the title is the generic organisation name; below it, the title is the
        // department's own name.
        createCenterTitle(dep == null ? getString(R.string.organizational_structure) : dep.deptName);
    }

    @Override
    protected void registerRequestHandler() {
        requestCompleteListener.put(362, "queryDeptAndEmployeeSuccess");
        requestErrorListener.put(362, "queryFail");
    }

    /**
     * Both lists are cleared first, so a repeated answer replaces the rows instead of adding to
     * them. A null "depts" or "emps" entry is skipped, so an answer with neither leaves an empty
     * list.
     */
    public void queryDeptAndEmployeeSuccess(HashMap<String, Object> results) {
        hideMask();
        items.clear();
        adapter.clear();
        if (results.get("depts") != null) {
            items.addAll((List<MpDepartments>) results.get("depts"));
        }
        if (results.get("emps") != null) {
            items.addAll((List<MpEmployeeUserV>) results.get("emps"));
        }
        for (Object item : items) {
            // Any item that is not a department is treated as an employee. The row text is the
            // department name or the user name.
            adapter.add(item instanceof MpDepartments ? ((MpDepartments) item).deptName : ((MpEmployeeUserV) item).userName);
        }
    }

    public void queryFail(RequestErrorEvent event) {
        hideMask();
        // The server's errMsg is used when present; otherwise a fixed "get organisation failed"
        // string is shown.
        toast(TextUtils.isEmpty(event.errMsg) ? getString(R.string.get_org_fail) : event.errMsg);
    }
}
