/*
 * Tests the contacts tab of the main activity: contact order and section lookup, the side letter
 * bar, the header shortcut rows, and the avatar popup menu. The list has a header row, so list
 * positions are one more than the index in the wrapped ContactAdapter. For example, the section W
 * is at wrapped index 1 but is selected at list position 2.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.appshop.ServiceNoListActivity;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.activity.NewFriendActivity;
import com.dorlaria.contact.activity.OrgActivity;
import com.dorlaria.contact.activity.SearchFriendActivity;
import com.dorlaria.contact.adapter.ContactAdapter;
import com.dorlaria.contact.beans.SortModel;
import com.dorlaria.sie.activity.GDContactGroupChatActivity;
import com.dorlaria.sie.activity.GDUserDetailActivity;
import com.dorlaria.sie.activity.MainActivity;

import org.junit.Test;
import android.app.Application;

/** The contacts tab: the user's contacts by pinyin, the letter bar, the header shortcuts, the avatar menu. */
public class ContactTabTest extends ContactTestBase {

    @Test
    public void listsContactsByPinyinAndOpensEachShortcut() {
        MainActivity main = openContactTab("zhangsan");
        ListView list = (ListView) main.findViewById(R.id.list_contact);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("李四", ((SortModel) list.getItemAtPosition(1)).getName());
        assertEquals("王五", ((SortModel) list.getItemAtPosition(2)).getName());
        ContactAdapter adapter = (ContactAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Section positions are wrapped-adapter indexes, and a letter with no contact gives -1.
        assertEquals(1, adapter.getPositionForSection('W'));
        assertEquals(-1, adapter.getPositionForSection('A'));
        layout(main);
        View sideBar = main.findViewById(R.id.sidrbar_contact);
        // A touch on the letter bar sets the large letter overlay at once. The list selection for
        // that section is only visible after the next layout.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() * 23.5f / 28, 0));
        assertEquals("W", ((TextView) main.findViewById(R.id.tv_contact_letter)).getText().toString());
        layout(main);
        assertEquals(2, list.getSelectedItemPosition());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_contact_org).getVisibility());

        int[] shortcuts = {R.id.rl_contact_new_friend, R.id.rl_contact_group_chat, R.id.rl_contact_org,
                R.id.rl_contact_public_account, R.id.rl_contact_local_group, R.id.rl_search};
        Class<?>[] screens = {NewFriendActivity.class, GDContactGroupChatActivity.class, OrgActivity.class,
                ServiceNoListActivity.class, LocalGroupActivity.class, SearchFriendActivity.class};
        // The two arrays are parallel, so each shortcut row must start the screen at the same
        // index.
        for (int i = 0; i < shortcuts.length; i++) {
            main.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Position 2 is the second contact because of the header row. The detail is started
        // through the application context, so appStarted reads it.
        list.performItemClick(null, 2, 2);
        Intent detail = appStarted();
        assertEquals(GDUserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3L, detail.getLongExtra("targetUserId", 0));
    }

    /**
     * Clicking a contact's avatar opens a popup whose second item places a call. The popup closes
     * first, and the call intent arrives later, hence the wait.
     */
    @Test
    public void avatarMenuCallsTheContact() {
        MainActivity main = openContactTab("zhangsan");
        layout(main);
        ListView list = (ListView) main.findViewById(R.id.list_contact);
        // After the layout, child 1 is the first contact row following the header.
        list.getChildAt(1).findViewById(R.id.img_contact_item_head).performClick();
        PopupWindow menu = shadowOf((Application) BaseApp.getInstance().getApplicationInstance()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ((ViewGroup) menu.getContentView()).getChildAt(1).performClick();
        assertTrue(!menu.isShowing());
        Intent[] call = new Intent[1];
        // Assigns inside the condition, so the intent the wait saw is the same one asserted below.
        waitUntil(() -> (call[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:13800000002", call[0].getDataString());
    }
}
