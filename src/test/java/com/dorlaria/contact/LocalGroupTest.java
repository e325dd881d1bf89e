/*
 * Builds a local contact group as zhangsan, starting from an empty list. The add menu opens a name
 * dialog, and confirming it starts SelectLocalGroupActivity. Ticking one member and confirming
 * there returns to LocalGroupActivity. The final checks read both the list adapter and the static
 * queryLocalTags query, so the screen and the stored tags must each show one group with one
 * member.
 */
package com.dorlaria.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.contact.activity.LocalGroupActivity;
import com.dorlaria.contact.activity.SelectLocalGroupActivity;
import com.dorlaria.contact.beans.MyContactTagItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Local groups: a new group gets its members ticked, saved on the contacts, and the list shows its count. */
public class LocalGroupTest extends ContactTestBase {

    @Test
    public void newLocalGroupGetsItsMembersAndCount() {
        openContactTab("zhangsan");
        LocalGroupActivity groups = Robolectric.buildActivity(LocalGroupActivity.class).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.list_local_group);
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(groups).clickMenuItem(R.id.item_local_group_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("同城常驻");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's click queued, so the member picker has
        // been started before next looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        SelectLocalGroupActivity select = next(groups, SelectLocalGroupActivity.class);
        // A RecyclerView creates view holders only after a layout pass, and
        // findViewHolderForAdapterPosition returns nothing without one.
        layout(select);
        RecyclerView members = (RecyclerView) select.findViewById(R.id.recycler_view);
        assertEquals(2, members.getAdapter().getItemCount());
        members.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_select).performClick();
        shadowOf(select).clickMenuItem(R.id.item_sure);

        // The list reference taken before the picker opened is checked again, so
        // LocalGroupActivity must refresh its own adapter when the picker confirms.
        assertEquals(1, list.getAdapter().getCount());
        MyContactTagItem tag = (MyContactTagItem) list.getAdapter().getItem(0);
        assertEquals("同城常驻", tag.tagName);
        assertEquals(1, tag.num);
        assertEquals(1, LocalGroupActivity.queryLocalTags().size());
    }
}
