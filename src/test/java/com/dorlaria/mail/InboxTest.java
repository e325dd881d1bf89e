/*
 * Drives the inbox from the main menu through MailChoiceActivity into MailListActivity. It then
 * checks the list model from getMpMailList, the views, and the server's mails table. The user
 * passed to openInbox decides the data: zhangsan has 23 inbox mails, and wangwu's mailbox sits
 * behind a password dialog. Pages hold 20 mails. The first load and every refresh give 20,
 * scrolling to the end adds the remaining 3, and another scroll only toasts that there is no more.
 * mail(id) reads the server row back and returns null once the mail is deleted.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.email.bean.EmailExchangeModel;
import com.dorlaria.email.view.ui.MaiReplyActivity;
import com.dorlaria.email.view.ui.MailChoiceActivity;
import com.dorlaria.email.view.ui.MailListActivity;
import com.dorlaria.email.widget.SwipeItemLayout1;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.sie.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** Inbox: list, unread count, paging, refresh, search, the mailbox password, edit mode and swipe. */
public class InboxTest extends MailTestBase {

    /**
     * Each screen is built from the intent the previous one started, so the whole menu path is
     * exercised.
     */
    private MailListActivity openInbox(String user) {
        signIn(user, "123456");
        MainActivity main = build(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.item_main_mail);
        MailChoiceActivity choice = open(MailChoiceActivity.class, main, started(main));
        choice.findViewById(R.id.mail_choice_inbox_tv).performClick();
        return open(MailListActivity.class, choice, started(choice));
    }

    @Test
    public void listsPagesRefreshesAndCountsUnread() throws Exception {
        MailListActivity list = openInbox("zhangsan");
        waitUntil(() -> list.getMpMailList().size() == 20);
        View first = row(list, 0);
        assertEquals("制度更新", text(first, R.id.email_item_title_tv));
        assertEquals("李四", text(first, R.id.email_item_name_tv));
        assertEquals(View.VISIBLE, first.findViewById(R.id.email_not_read_img).getVisibility());
        // The expected badge is counted from the server rows that mails(1, "INBOX") returns, not
        // from what the list has loaded.
        long unread = mails(1, "INBOX").stream().filter(m -> !m.get("isRead").getAsBoolean()).count();
        // The unread badge is the first child of the toolbar's centre container.
        TextView badge = (TextView) ((LinearLayout) list.findViewById(R.id.toolbae_center_container)).getChildAt(0);
        waitUntil(() -> badge.getText().toString().equals(unread + ""));

        scrollToEnd(list);
        // 23 is the first page of 20 plus the last 3 mails.
        waitUntil(() -> list.getMpMailList().size() == 23);
        // Cleared so the assertion reads only the toast from this second scroll.
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());

        // A refresh goes back to a single first page of 20.
        pullToRefresh(list);
        waitUntil(() -> list.getMpMailList().size() == 20);
    }

    @Test
    public void anEmptyFurtherPageKeepsTheLoadedMailsShown() throws Exception {
        MailListActivity list = openInbox("zhangsan");
        waitUntil(() -> list.getMpMailList().size() == 20);
        // the three oldest are deleted elsewhere, so the next page is empty
        for (String id : new String[]{"z1", "z2", "z3"}) {
            // z1 to z3 are the three oldest, the only ones that a second page would hold.
            server.table("mails").remove(mail(id));
        }
        scrollToEnd(list);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // the page has come once the footer's loading row is gone
        waitUntil(() -> list.getSwitcher().getDisplayedChild() == 1 || rv.findViewHolderForAdapterPosition(20) != null
                && rv.findViewHolderForAdapterPosition(20).itemView.getVisibility() == View.GONE);
        // Child 0 means the list stayed in view and the empty page did not replace it.
        assertEquals(0, list.getSwitcher().getDisplayedChild());
        assertEquals(20, list.getMpMailList().size());
    }

    @Test
    public void searchesByKeywordAndClears() {
        MailListActivity list = openInbox("zhangsan");
        waitUntil(() -> list.getMpMailList().size() == 20);
        EditText search = list.findViewById(R.id.search_edit_content);
        search.setText("会议");
        // the keyboard's search key comes from the focused field
        shadowOf(list).setCurrentFocus(search);
        // The search action runs the typed keyword on the server, and only one mail matches 会议.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getMpMailList().size() == 1);
        assertEquals("会议通知", list.getMpMailList().get(0).subject);
        // Clearing the search reloads the first page of 20.
        list.findViewById(R.id.img_search_clean).performClick();
        waitUntil(() -> list.getMpMailList().size() == 20);
    }

    @Test
    public void wrongMailboxPasswordAsksForItAgain() throws Exception {
        MailListActivity first = openInbox("wangwu");
        // wangwu's mailbox asks for its password in a dialog before any mails load.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancelling the dialog closes the list screen as well.
        cancelled.findViewById(R.id.cancer_tv).performClick();
        assertTrue(first.isFinishing());

        MailListActivity list = build(MailListActivity.class, null);
        // The cancelled dialog is still the latest one recorded, so the wait asks for a different
        // dialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != cancelled && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming an empty password only toasts and keeps the dialog open.
        dialog.findViewById(R.id.sure_tv).performClick();
        assertEquals("请输入邮箱密码", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edit_account)).setText("wrong");
        ShadowToast.reset();
        dialog.findViewById(R.id.sure_tv).performClick();
        assertEquals("邮箱密码错误", waitForToast());
        // time for a reload that would stack a second dialog
        Thread.sleep(500);
        // Runs whatever the main looper has queued after the pause. The latest dialog must still
        // be this one, meaning a wrong password never stacked a second dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        ((EditText) dialog.findViewById(R.id.edit_account)).setText("wangwu2026");
        dialog.findViewById(R.id.sure_tv).performClick();
        waitUntil(() -> list.getMpMailList().size() == 1);
        assertFalse(dialog.isShowing());
        assertEquals("资料请查收", list.getMpMailList().get(0).subject);
    }

    @Test
    public void unbindReplyCarriesItsCodeAndMessage() {
        Replies replies = new Replies();
        EventBus.getDefault().register(replies);
        try {
            // Request 862 with userId 1. The reply map must carry errCode "S" and an errMsg key.
            BaseApp.sendRequest(862, "userId", 1L);
            waitUntil(() -> replies.last != null);
            assertEquals("S", replies.last.get("errCode"));
            assertTrue(replies.last.containsKey("errMsg"));
        } finally {
            EventBus.getDefault().unregister(replies);
        }
    }

    public static class Replies {
        volatile Map<?, ?> last;

        @Subscribe
        public void onComplete(RequestCompleteEvent event) {
            // Other requests also complete on the shared default bus, so only replies to 862 are
            // kept.
            if (event.what == 862) {
                last = (Map<?, ?>) event.response;
            }
        }
    }

    @Test
    public void editModeMarksReadAndDeletesCheckedMails() {
        MailListActivity list = openInbox("zhangsan");
        waitUntil(() -> list.getMpMailList().size() == 20);
        list.findViewById(R.id.email_menu_edite_tv).performClick();
        ShadowToast.reset();
        // With nothing ticked, delete only toasts.
        list.findViewById(R.id.email_menu_delete_tv).performClick();
        assertEquals("请选择要删除的邮件", ShadowToast.getTextOfLatestToast());

        // In edit mode a row click ticks the row instead of opening the detail, and the bottom
        // menu then offers 标记已读.
        row(list, 0).findViewById(R.id.item_relative_layout).performClick();
        row(list, 1).findViewById(R.id.item_relative_layout).performClick();
        assertEquals("标记已读", text(list.findViewById(R.id.email_bottom_menu_view), R.id.email_menu_sigh_tv));
        list.findViewById(R.id.email_menu_sigh_tv).performClick();
        waitUntil(() -> mail("z23").get("isRead").getAsBoolean() && mail("z22").get("isRead").getAsBoolean());
        // z21, the unticked third row, stays unread on the server.
        assertFalse(mail("z21").get("isRead").getAsBoolean());

        // none ticked now: every listed mail is marked
        waitUntil(() -> list.findViewById(R.id.email_menu_edite_tv).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.email_menu_edite_tv).performClick();
        list.findViewById(R.id.email_menu_sigh_tv).performClick();
        waitUntil(() -> list.getMpMailList().stream().allMatch(m -> mail(m.id).get("isRead").getAsBoolean()));

        waitUntil(() -> list.findViewById(R.id.email_menu_edite_tv).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.email_menu_edite_tv).performClick();
        row(list, 2).findViewById(R.id.item_relative_layout).performClick();
        // Deletes the ticked third row, z21, leaving 19 mails in the list.
        list.findViewById(R.id.email_menu_delete_tv).performClick();
        waitUntil(() -> mail("z21") == null);
        assertEquals(19, list.getMpMailList().size());
    }

    @Test
    public void swipedRowDeletesOrForwardsItsMail() {
        MailListActivity list = openInbox("zhangsan");
        waitUntil(() -> list.getMpMailList().size() == 20);
        SwipeItemLayout1 item = (SwipeItemLayout1) row(list, 0);
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The row's vertical centre, in RecyclerView coordinates, so every event of the swipe hits
        // the first row.
        float y = item.getTop() + item.getHeight() / 2f;
        // A leftward swipe from 10 px inside the right edge to x=10, sent as down, two moves and
        // up at 0, 50, 100 and 150 ms.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rv.getWidth() - 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, rv.getWidth() / 2f, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(item.isOpen());
        String id = list.getMpMailList().get(0).id;
        item.findViewById(R.id.email_left_delete_img).performClick();
        waitUntil(() -> mail(id) == null);
        assertEquals(19, list.getMpMailList().size());

        // Row 0 now holds the next mail. Its more button opens a dialog offering 转发.
        row(list, 0).findViewById(R.id.email_left_more_img).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> forward = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(forward, "转发", View.FIND_VIEWS_WITH_TEXT);
        forward.get(0).performClick();
        Intent reply = started(list);
        assertEquals(MaiReplyActivity.class.getName(), reply.getComponent().getClassName());
        // Forwarding opens MaiReplyActivity with flage "other" and the row's uniqueId, and passes
        // the mail itself as the serialized "email" extra.
        assertEquals("other", reply.getStringExtra("flage"));
        assertEquals(list.getMpMailList().get(0).id, reply.getStringExtra("uniqueId"));
        assertEquals(list.getMpMailList().get(0).subject, ((EmailExchangeModel) reply.getSerializableExtra("email")).subject);
    }
}
