/*
 * Covers group chats from the contacts side as zhangsan: the sectioned group list, creating a
 * personal group through the contact picker, the picker's error paths, and its plain selection
 * mode. The picker's job is chosen by intent extras. isAddGroupChat with a groupId adds members,
 * isCreateChat creates a group, and an intent with neither just returns the ticked people as its
 * result. After a create, the test follows each started intent through the chat screen and its
 * info screen. It then checks that a freshly built group list shows the new group and opens it by
 * id.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroups;
import com.dorlaria.chat.activity.GroupChatActivity;
import com.dorlaria.contact.beans.SelectedModel;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.sie.activity.GDContactGroupChatActivity;
import com.dorlaria.sie.activity.GDGroupChatActivity;
import com.dorlaria.sie.activity.GDGroupChatInfoActivity;
import com.dorlaria.sie.activity.GDSelectContactActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Groups list, creating a group through the picker, failed creates and member adds, and the picker returning its picks to a caller. */
public class GroupChatCreateTest extends ContactTestBase {

    @Test
    public void createsAPersonalGroupThatOpensAndThenShowsInTheList() {
        openContactTab("zhangsan");
        // the contacts tab also fetched the groups zhangsan is in (501, 502)
        waitUntil(() -> DAOUtils.getEntity(MpGroups.class, 501) != null && DAOUtils.getEntity(MpGroups.class, 502) != null);
        GDContactGroupChatActivity groups = Robolectric.buildActivity(GDContactGroupChatActivity.class).setup().get();
        // Section 1 holds the personal groups. Before any create it has the two groups fetched
        // above.
        assertEquals(2, ((ExpandableListView) groups.findViewById(R.id.elv_group_chat)).getExpandableListAdapter().getChildrenCount(1));
        groups.findViewById(R.id.tv_personal_group_chat).performClick();
        GDSelectContactActivity picker = next(groups, GDSelectContactActivity.class);

        // Confirming with nothing ticked is refused with the select-contact error toast.
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(picker.getString(R.string.chat_info_select_contact_error), waitForToast());

        LinearLayout tabs = (LinearLayout) picker.findViewById(R.id.ll_select_tabs);
        assertEquals(picker.getString(R.string.local_group), ((TextView) tabs.getChildAt(0)).getText().toString());
        // Tab 0 is the local-group tab. Tapping tab 1 shows the contacts, whose list lives in the
        // picker's second fragment and holds zhangsan's two contacts.
        tabs.getChildAt(1).performClick();
        ListView contacts = (ListView) picker.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_tag);
        assertEquals(2, contacts.getAdapter().getCount());
        tick(contacts, 0);
        // The new group is named from the creator and the ticked contact, joined by 、, and the
        // picker then opens the chat for it.
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(picker.getString(R.string.create_group_chat_success), waitForToast());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("张三、李四", chat.getStringExtra("name"));
        JsonObject group = server.find("groups", "groupName", "张三、李四");
        assertEquals("PERSONAL", group.get("groupType").getAsString());
        // The chat is opened with the groupId the server assigned, passed as the "id" extra.
        assertEquals(group.get("groupId").getAsLong(), chat.getLongExtra("id", 0));
        // the new group's info lets its owner add and remove members
        GroupChatActivity chatScreen = Robolectric.buildActivity(GroupChatActivity.class, chat).setup().get();
        shadowOf(chatScreen).clickMenuItem(R.id.menu_chat_group_info);
        Intent info = shadowOf(chatScreen).getNextStartedActivity();
        assertEquals(GDGroupChatInfoActivity.class.getName(), info.getComponent().getClassName());
        RecyclerView grid = Robolectric.buildActivity(GDGroupChatInfoActivity.class, info).setup().get().findViewById(R.id.recycler_group_info_member);
        // The member grid fills only after its data arrives, so the test polls until it has four
        // items.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);

        long groupId = group.get("groupId").getAsLong();
        // The group list reads groups from the local database, so the test waits until the new
        // group is stored before building the list again.
        waitUntil(() -> DAOUtils.getEntity(MpGroups.class, groupId) != null);
        GDContactGroupChatActivity again = Robolectric.buildActivity(GDContactGroupChatActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) again.findViewById(R.id.elv_group_chat);
        // The personal section now has three groups, and the new one is its first child.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals(again.getString(R.string.personal_group_chat), list.getExpandableListAdapter().getGroup(1));
        assertEquals("张三、李四", ((MpGroups) list.getExpandableListAdapter().getChild(1, 0)).groupName);
        // Flat position 2 lands on child 0 of section 1, the new group, after the two section
        // headers, so the group chat opens with the new id.
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals(GDGroupChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(groupId, open.getLongExtra("id", 0));
    }

    @Test
    public void failedMemberAddOrCreateHidesTheMaskAndSaysWhy() {
        openContactTab("zhangsan");
        // Adding to group 999, which the server does not know, fails, and the server's message is
        // shown as is.
        Intent add = new Intent().putExtra("isAddGroupChat", true).putExtra("groupId", 999L).putExtra("groupType", "PERSONAL");
        GDSelectContactActivity picker = Robolectric.buildActivity(GDSelectContactActivity.class, add).setup().get();
        tick((ListView) picker.findViewById(R.id.list_tag), 1);
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals("群组不存在", waitForToast());
        // On failure the loading dialog must be dismissed and the picker must stay open, so the
        // user can change the picks and retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the add fails before any request and shows the no-network toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowToast.reset();
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(picker.getString(R.string.request_nonetwork), waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The network is still off here, so creating fails the same way and must also dismiss the
        // dialog.
        Intent create = new Intent().putExtra("isCreateChat", true).putExtra("groupType", "PERSONAL");
        GDSelectContactActivity creator = Robolectric.buildActivity(GDSelectContactActivity.class, create).setup().get();
        tick((ListView) creator.findViewById(R.id.list_tag), 1);
        ShadowToast.reset();
        creator.findViewById(R.id.btn_sure).performClick();
        assertEquals(creator.getString(R.string.request_nonetwork), waitForToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickerReturnsTheTickedPeople() {
        openContactTab("zhangsan");
        // An empty intent puts the picker in selection mode: confirming returns the ticked people
        // with RESULT_OK instead of creating or adding.
        GDSelectContactActivity picker = Robolectric.buildActivity(GDSelectContactActivity.class, new Intent()).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.list_tag);
        tick(contacts, 1);
        picker.findViewById(R.id.btn_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picks come back as a serializable list of SelectedModel under "contact". Row 1 is
        // the contact with id 3, of type USER.
        List<SelectedModel> picked = (List<SelectedModel>) shadowOf(picker).getResultIntent().getSerializableExtra("contact");
        assertEquals(1, picked.size());
        assertEquals(3L, picked.get(0).getContactId());
        assertEquals("王五", picked.get(0).getName());
        assertEquals("USER", picked.get(0).getType());
    }
}
