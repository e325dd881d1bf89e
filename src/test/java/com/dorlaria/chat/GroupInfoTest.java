/*
 * Tests the group info member grid, which ends with a "+" add cell and, for the group master, a
 * "−" remove cell. Each test signs in, opens the info screen for a group id, and waits for the
 * grid adapter to reach the expected count before reading cells. Screens started for a result are
 * built by hand from the captured intent and driven. Their result is then delivered back with
 * receiveResult so the info screen reloads.
 */
package com.dorlaria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDepartments;
import com.dorlaria.beans.gen.MpEmployeeUserV;
import com.dorlaria.chat.activity.GroupChatInfoActivity;
import com.dorlaria.chat.activity.GroupMemberListActivity;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.sie.activity.GDGroupChatInfoActivity;
import com.dorlaria.sie.activity.GDSelectContactActivity;
import com.dorlaria.sie.activity.GDUserDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Group info: the member grid with its "+" / "−" cells, opening members, adding and removing members. */
public class GroupInfoTest extends ChatTestBase {

    /**
     * Group 501 starts with two members plus the two action cells, which is why the grid has 4
     * cells. Adding one member gives 5, and removing one goes back to 4.
     */
    @Test
    public void masterAddsAMemberThroughThePickerAndRemovesOneThroughTheMemberList() {
        signIn("zhangsan", "123456");
        GDGroupChatInfoActivity info = openInfo(501);
        RecyclerView grid = (RecyclerView) info.findViewById(R.id.recycler_group_info_member);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals("+", name(info, grid, 2));
        assertEquals("−", name(info, grid, 3));

        row(info, grid, 2).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GDSelectContactActivity.class.getName(), pick.getComponent().getClassName());
        GDSelectContactActivity picker = Robolectric.buildActivity(GDSelectContactActivity.class, pick).setup().get();
        MpEmployeeUserV wangwu = new MpEmployeeUserV();
        wangwu.userId = 3;
        wangwu.employeeId = 1003;
        wangwu.userName = "王五";
        // Fills the picker's selection map directly, keyed by user id, instead of ticking rows.
        picker.getChildMap().put(3L, wangwu);
        picker.findViewById(R.id.btn_sure).performClick();
        waitUntil(picker::isFinishing);
        // The result comes back cancelled with no data, yet the grid must still grow. The member
        // is therefore added by the picker before it finishes, not by the result handler.
        shadowOf(info).receiveResult(pick, Activity.RESULT_CANCELED, null);
        waitUntil(() -> grid.getAdapter().getItemCount() == 5);
        assertEquals("王五", name(info, grid, 2));

        // Position 4 is now the remove cell, because the added member pushed both action cells one
        // place along.
        row(info, grid, 4).performClick();
        Intent remove = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GroupChatInfoActivity.TYPE_DELETE, remove.getStringExtra("type"));
        GroupMemberListActivity members = Robolectric.buildActivity(GroupMemberListActivity.class, remove).setup().get();
        ListView list = (ListView) members.findViewById(R.id.list_group_member);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        members.findViewById(R.id.btn_member_sure).performClick();
        // Confirming with nothing ticked only shows a toast and keeps the list open, so the
        // isFinishing wait below is reached only after a row is ticked.
        assertEquals(members.getString(R.string.group_member_select_empty), ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(0, null, list).performClick();
        members.findViewById(R.id.btn_member_sure).performClick();
        waitUntil(members::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
        shadowOf(info).receiveResult(remove, Activity.RESULT_OK, null);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
        // The two remaining members appear in this order, so the member removed was the first row
        // of the removal list.
        assertEquals("张三", name(info, grid, 0));
        assertEquals("王五", name(info, grid, 1));
    }

    /**
     * In group 502 the signed-in user is a plain member. Cell 0 opens that user's detail, and cell
     * 2 is a department that opens the organisation screen with its department and organisation
     * id.
     */
    @Test
    public void memberOpensTheColleagueAndTheDepartment() {
        signIn("zhangsan", "123456");
        GDGroupChatInfoActivity info = openInfo(502);
        RecyclerView grid = (RecyclerView) info.findViewById(R.id.recycler_group_info_member);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);

        row(info, grid, 0).performClick();
        // Read from the application's queue, because the user detail is started through the
        // application context and not the activity.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GDUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("targetUserId", 0));

        row(info, grid, 2).performClick();
        Intent org = shadowOf(info).getNextStartedActivity();
        assertEquals(OrgActivity.class.getName(), org.getComponent().getClassName());
        assertEquals(211L, ((MpDepartments) org.getSerializableExtra("dep")).deptId);
        assertEquals(21L, org.getLongExtra("orgId", 0));
    }

    /**
     * The signed-in account is not in group 502, so the "+" cell sits at position 3. Clicking it
     * only shows a toast and starts nothing.
     */
    @Test
    public void nonMemberIsToldHeCannotAdd() {
        signIn("wangwu", "123456");
        GDGroupChatInfoActivity info = openInfo(502);
        RecyclerView grid = (RecyclerView) info.findViewById(R.id.recycler_group_info_member);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        assertEquals("+", name(info, grid, 3));
        row(info, grid, 3).performClick();
        assertEquals(info.getString(R.string.toast_group_chat_isnot_member), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(info).getNextStartedActivity() == null);
    }

    private static GDGroupChatInfoActivity openInfo(long groupId) {
        Intent intent = new Intent(BaseApp.getInstance().getApplicationInstance(), GDGroupChatInfoActivity.class).putExtra("id", groupId);
        return Robolectric.buildActivity(GDGroupChatInfoActivity.class, intent).setup().get();
    }

    /**
     * Goes through row, so each call lays the screen out again and the cell is bound before its
     * name is read.
     */
    private static String name(Activity activity, RecyclerView grid, int position) {
        return ((TextView) row(activity, grid, position).findViewById(R.id.tv_member_name)).getText().toString();
    }
}
