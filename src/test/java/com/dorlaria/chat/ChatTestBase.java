/*
 * Gives the chat tests their shared entry points. openProjectChat signs in and starts the group
 * chat with the same id and name extras the groups list sends. It then blocks until the seeded
 * messages are in the adapter. layout forces a measure and layout pass so the RecyclerView binds
 * rows, and row depends on that pass before it asks for a view holder.
 */
package com.dorlaria.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.AppTest;
import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.activity.GDGroupChatActivity;

import org.robolectric.Robolectric;

/** Opens the group chat as the app does and lays screens out so list rows exist. */
public abstract class ChatTestBase extends AppTest {

    /** Signs in as zhangsan and opens group 501's chat as the groups list does, once its seeded messages show. */
    protected static GDGroupChatActivity openProjectChat() {
        signIn("zhangsan", "123456");
        Intent intent = new Intent(BaseApp.getInstance().getApplicationInstance(), GDGroupChatActivity.class)
                .putExtra("id", 501L).putExtra("name", "项目讨论组");
        GDGroupChatActivity chat = Robolectric.buildActivity(GDGroupChatActivity.class, intent).setup().get();
        // Without this wait, a test could read rows before the asynchronous pull has filled the
        // adapter.
        waitUntil(() -> messages(chat).getAdapter().getItemCount() >= 3);
        return chat;
    }

    protected static RecyclerView messages(Activity chat) {
        return (RecyclerView) chat.findViewById(R.id.recycler_chat);
    }

    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay views out on its own. Without an exact measure the list creates
        // no children, and the 6000 height lets every seeded row be on screen at once.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The row view at an adapter position (after a layout). */
    protected static View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so a
        // row below the window height fails here with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
