/*
 * Runs the friend flows end to end as lisi. First, a name search finds someone who is already a
 * contact, and tapping that row only raises a toast. Next, a phone search returns a second hit,
 * and the test sends that person a friend application. Last, the new-friends screen shows a
 * pending application, and accepting it is checked in the server's contacts table.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.dorlaria.contact.activity.SearchFriendActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Search friends and new friends: an application is sent, a received one is accepted and both become contacts. */
public class FriendTest extends ContactTestBase {

    @Test
    public void searchAppliesAndNewFriendIsAccepted() {
        signIn("lisi", "123456");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_friend)).setText("zhang");
        search.findViewById(R.id.btn_search_friend).performClick();
        ListView found = (ListView) search.findViewById(R.id.list_search_friend);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals("张三 (zhangsan)", found.getAdapter().getItem(0));
        // Clearing earlier toasts before the tap makes waitForToast return the toast caused by
        // this tap rather than a leftover one.
        ShadowToast.reset();
        found.performItemClick(null, 0, 0);
        assertEquals("对方已是你的联系人", waitForToast());

        ((EditText) search.findViewById(R.id.et_search_friend)).setText("1380000000");
        search.findViewById(R.id.btn_search_friend).performClick();
        // The phone search reuses the same list, so the wait is for its count to change to two.
        // Row 1 is the person who is not yet a contact.
        waitUntil(() -> found.getAdapter().getCount() == 2);
        ShadowToast.reset();
        found.performItemClick(null, 1, 1);
        assertEquals(search.getString(R.string.apply_friend_success), waitForToast());

        NewFriendActivity newFriends = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        // The new-friends screen reuses the search layout's list id, so the same R.id reaches its
        // list.
        ListView applies = (ListView) newFriends.findViewById(R.id.list_search_friend);
        waitUntil(() -> applies.getAdapter().getCount() == 1);
        assertEquals(newFriends.getString(R.string.new_friend_accept, "王五"), applies.getAdapter().getItem(0));
        ShadowToast.reset();
        applies.performItemClick(null, 0, 0);
        assertEquals(newFriends.getString(R.string.accept_friend_success), waitForToast());
        // Accepting removes the application from the list, so the list empties once the accept has
        // gone through.
        waitUntil(() -> applies.getAdapter().getCount() == 0);
        boolean contact = false;
        // The flag is ORed over every row, so any row linking owner 2 to contact source 3 passes,
        // whatever its position in the table.
        for (JsonElement e : server.table("contacts")) {
            JsonObject c = e.getAsJsonObject();
            contact |= c.get("ownerId").getAsLong() == 2 && c.get("contactSourceId").getAsLong() == 3;
        }
        assertTrue(contact);
    }
}
