package com.dorlaria.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlaria.AppTest;
import com.dorlaria.app.BaseApp;
import com.dorlaria.sie.activity.GDGroupChatActivity;

import org.robolectric.Robolectric;

/** Opens the group chat as the app does and lays screens out so list rows exist. */
public abstract class ChatTestBase extends AppTest {

    protected static GDGroupChatActivity openChat(long groupId, String name) {
        Intent intent = new Intent(BaseApp.getInstance().getApplicationInstance(), GDGroupChatActivity.class)
                .putExtra("id", groupId).putExtra("name", name);
        return Robolectric.buildActivity(GDGroupChatActivity.class, intent).setup().get();
    }

    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
    }

    /** The row view at an adapter position (after a layout). */
    protected static View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
