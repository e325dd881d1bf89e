/*
 * Walks the organisation tree two ways. The company group picker is opened from the company
 * section of the group list. It lists the user's current org, lets him drill into a department and
 * tick a sub-department, and creates an ORG group bound to that org. A row of breadcrumb columns
 * above the list climbs back up. The contacts header opens OrgActivity at the user's org; tapping
 * a department starts another OrgActivity for it, and tapping a person opens their detail screen.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.sie.activity.GDContactGroupChatActivity;
import com.dorlaria.sie.activity.GDSelectContactActivity;
import com.dorlaria.sie.activity.GDUserDetailActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The org tree: the company group picker's org tab (the user's ORG orgs) and the org screens from the contacts header. */
public class OrgTest extends ContactTestBase {

    @Test
    public void companyGroupIsCreatedInTheOrgPickedFromTheTree() {
        // lisi works in orgs 21 and 22 and has 22 as his current org
        server.find("users", "userCode", "lisi").addProperty("orgId", 22);
        // The server row is changed before the contact tab opens, so the client picks up org 22 as
        // the current org.
        openContactTab("lisi");
        GDContactGroupChatActivity groups = Robolectric.buildActivity(GDContactGroupChatActivity.class).setup().get();
        ExpandableListView sections = (ExpandableListView) groups.findViewById(R.id.elv_group_chat);
        // The section header is built through the adapter, so its create button can be clicked
        // without the list having laid it out.
        View company = sections.getExpandableListAdapter().getGroupView(0, true, null, sections);
        company.findViewById(R.id.tv_group_chat_create).performClick();
        GDSelectContactActivity picker = next(groups, GDSelectContactActivity.class);
        ListView tree = (ListView) picker.findViewById(R.id.list_tag);
        // The first level loads after the screen opens and holds a single department.
        waitUntil(() -> tree.getAdapter().getCount() == 1);
        assertEquals("研发中心", ((MpDepartments) tree.getItemAtPosition(0)).deptName);
        tree.performItemClick(null, 0, 0);
        // Opening a department loads its children, with sub-departments listed before employees:
        // MpDepartments at row 0 and MpEmployeeUserV at row 1.
        waitUntil(() -> tree.getAdapter().getCount() == 2);
        assertEquals("前端组", ((MpDepartments) tree.getItemAtPosition(0)).deptName);
        assertEquals("李四", ((MpEmployeeUserV) tree.getItemAtPosition(1)).userName);
        LinearLayout columns = (LinearLayout) picker.findViewById(R.id.ll_tag_columns);
        // Column 0 is the root crumb and column 1 the department just opened.
        assertEquals("研发中心", ((TextView) columns.getChildAt(1)).getText().toString());

        // Ticking the sub-department makes it a member alongside the creator, so the group is
        // named 李四、前端组.
        tick(tree, 0);
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(picker.getString(R.string.create_group_chat_success), waitForToast());
        JsonObject group = server.find("groups", "groupName", "李四、前端组");
        assertEquals("ORG", group.get("groupType").getAsString());
        // The group is bound to the current org, 22, not to org 21, which lisi also belongs to.
        assertEquals(22, group.get("orgId").getAsLong());

        // Tapping the root crumb reloads the top level, back to its one department.
        columns.getChildAt(0).performClick();
        waitUntil(() -> tree.getAdapter().getCount() == 1);
    }

    @Test
    public void headerOpensTheOrgTreeDownToAColleague() {
        MainActivity main = openContactTab("zhangsan");
        main.findViewById(R.id.rl_contact_org).performClick();
        Intent root = shadowOf(main).getNextStartedActivity();
        // The header starts OrgActivity with zhangsan's org id, 21, as the root.
        assertEquals(21L, root.getLongExtra("orgId", 0));
        OrgActivity org = Robolectric.buildActivity(OrgActivity.class, root).setup().get();
        ListView list = (ListView) org.findViewById(R.id.list_org);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // This list's rows are display strings, and row 0 is a department.
        assertEquals("信息技术部", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        // Tapping a department opens a second OrgActivity titled with the department's name.
        OrgActivity dept = next(org, OrgActivity.class);
        assertEquals("信息技术部", dept.getTitle().toString());
        ListView people = (ListView) dept.findViewById(R.id.list_org);
        waitUntil(() -> people.getAdapter().getCount() == 2);
        assertEquals("李四", people.getAdapter().getItem(1));
        people.performItemClick(null, 1, 1);
        Intent detail = appStarted();
        assertEquals(GDUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The employee's user id, 2, becomes the detail screen's targetUserId.
        assertEquals(2L, detail.getLongExtra("targetUserId", 0));
    }
}
