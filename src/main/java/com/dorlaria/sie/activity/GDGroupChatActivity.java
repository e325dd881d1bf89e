/*
 * Group chat screen that sends the group-info menu item to GDGroupChatInfoActivity, passing
 * chatActivityId as "id" with request code 10000. Every other menu item goes to
 * GroupChatActivity's handler.
 */
package com.dorlaria.sie.activity;

import android.view.MenuItem;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.chat.activity.GroupChatActivity;

public class GDGroupChatActivity extends GroupChatActivity {
    private int REQUESTCODE_GROUPINFO = 10000;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = true;
        switch (item.getItemId()) {
            case R.id.menu_chat_group_info:
                toActivity(GDGroupChatInfoActivity.class, REQUESTCODE_GROUPINFO, "id", chatActivityId);
                break;
            default:
                isDone = super.onOptionsItemSelected(item);
                break;
        }
        return isDone;
    }
}
