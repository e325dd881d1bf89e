/*
 * Opens the phone-sent list from the choice screen as zhangsan and checks it against the server
 * tables: the toolbar total, the send-check line and read markers, paging on scroll, filter and
 * search results, and deleting checked rows. rows and total read the adapter and toolbar directly,
 * so each test waits on them while pages load. The seeded sent box holds 23 mails, so a first page
 * of 20 leaves three for the next.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.view.ui.IphoneMaiListActivity;
import com.dorlaria.email.view.ui.IphoneMailFilterActivity;
import com.dorlaria.email.view.ui.MailChoiceActivity;
import com.dorlaria.email.view.ui.MailListActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

/** The phone-sent list: state, filter, search, paging, delete, back to the inbox. */
public class SentListTest extends MailTestBase {

    private IphoneMaiListActivity openSent() {
        signIn("zhangsan", "123456");
        MailChoiceActivity choice = build(MailChoiceActivity.class, null);
        choice.findViewById(R.id.mail_choice_send_tv).performClick();
        return open(IphoneMaiListActivity.class, choice, started(choice));
    }

    private static int rows(Activity sent) {
        // The footer is the adapter's last item, so 20 mails make 21 items and rows returns 20.
        return ((RecyclerView) sent.findViewById(R.id.recycler_view)).getAdapter().getItemCount() - 1;
    }

    private static String total(Activity sent) {
        // The toolbar's center container holds the total as the text of its first child.
        return ((TextView) ((LinearLayout) sent.findViewById(R.id.toolbae_center_container)).getChildAt(0)).getText().toString();
    }

    @Test
    public void listsSentMailsWithStateAndPages() throws Exception {
        IphoneMaiListActivity sent = openSent();
        waitUntil(() -> rows(sent) == 20);
        // The total counts all 23 on the server although only the first page is shown.
        assertEquals("23", total(sent));
        // the sent mail to an address with no mailbox counts as failed
        waitUntil(() -> text(sent.findViewById(R.id.email_bottom_menu_view), R.id.check_tv_ing).equals("检查完成，1 封发送失败"));
        // read by its recipient or not: lisi has read every third of them
        assertEquals(View.VISIBLE, row(sent, 1).findViewById(R.id.email_not_read_img).getVisibility());
        assertEquals(View.INVISIBLE, row(sent, 2).findViewById(R.id.email_not_read_img).getVisibility());
        scrollToEnd(sent);
        // Reaching the footer loads the remaining three.
        waitUntil(() -> rows(sent) == 23);
    }

    @Test
    public void anEmptyFurtherPageKeepsTheLoadedMailsShown() throws Exception {
        IphoneMaiListActivity sent = openSent();
        waitUntil(() -> rows(sent) == 20);
        // the three oldest are deleted elsewhere, so the next page is empty
        for (String id : new String[]{"o1", "o2", "o3"}) {
            // JsonArray.remove drops the first element equal to the row mail finds.
            server.table("mails").remove(mail(id));
        }
        scrollToEnd(sent);
        // The total follows the server count down to 20 once the further page comes back empty.
        waitUntil(() -> total(sent).equals("20"));
        // The switcher stays on its first child and the 20 rows already shown are kept.
        assertEquals(0, sent.getSwitcher().getDisplayedChild());
        assertEquals(20, rows(sent));
    }

    @Test
    public void filterAfterPagingReplacesTheList() throws Exception {
        IphoneMaiListActivity sent = openSent();
        waitUntil(() -> rows(sent) == 20);
        scrollToEnd(sent);
        waitUntil(() -> rows(sent) == 23);
        sent.findViewById(R.id.sign_img).performClick();
        // Waiting for any change and then asserting 20 shows the filtered first page replaced the
        // 23 rows instead of being appended to them.
        waitUntil(() -> rows(sent) != 23);
        assertEquals(20, rows(sent));
    }

    @Test
    public void filtersByStateAndSearches() {
        IphoneMaiListActivity sent = openSent();
        waitUntil(() -> rows(sent) == 20);
        sent.onOptionsItemSelected(new RoboMenuItem(R.id.menu_mail_filter_item));
        Intent request = started(sent);
        // The request is kept so the filter's result can be delivered against it.
        IphoneMailFilterActivity filter = open(IphoneMailFilterActivity.class, sent, request);
        ((Switch) filter.findViewById(R.id.switch_chat_info_group_top)).setChecked(true);
        filter.onOptionsItemSelected(new RoboMenuItem(R.id.item_sure));
        // Confirming closes the filter at once; its result reaches the list only through
        // receiveResult below.
        assertTrue(filter.isFinishing());
        shadowOf(sent).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The expected total comes from owner 2's inbox rows whose id starts with "i" and are
        // read; if 7 match, the wait below looks for "7".
        long read = mails(2, "INBOX").stream().filter(m -> m.get("id").getAsString().startsWith("i") && m.get("isRead").getAsBoolean()).count();
        waitUntil(() -> total(sent).equals(read + ""));

        EditText search = sent.findViewById(R.id.search_edit_content);
        search.setText("需求变更");
        // The search runs on the keyboard's search action, not on typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> total(sent).equals("1"));
    }

    @Test
    public void deletesCheckedMailsAndGoesBackToTheInbox() {
        IphoneMaiListActivity sent = openSent();
        waitUntil(() -> rows(sent) == 20);
        sent.findViewById(R.id.email_menu_edite_tv).performClick();
        // In edit mode a row click checks the row instead of opening it.
        row(sent, 0).findViewById(R.id.item_relative_layout).performClick();
        sent.findViewById(R.id.delete_tv).performClick();
        // Row 0 is o23; both the server row and the total must follow the delete.
        waitUntil(() -> mail("o23") == null && total(sent).equals("22"));
        // 19 rows: the deleted one is dropped without the page being refilled.
        assertEquals(19, rows(sent));

        // Back from the sent list starts the mail list and finishes this screen.
        sent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MailListActivity.class.getName(), started(sent).resolveActivity(sent.getPackageManager()).getClassName());
        assertTrue(sent.isFinishing());
    }
}
