/*
 * Drives the write screen opened from the mail list as zhangsan: the send button's checks in
 * order, recipient tags added by typing or through the contact picker and removed by tag delete or
 * the delete key, and delivery to the server inboxes. type and toast wrap the two gestures most
 * tests repeat, while searchPicker and confirm together make one picker round trip, which only
 * completes when the result is handed back by hand. Owners 2 and 3 are the inboxes read for 李四 and
 * 王五, and owner 1's OUTBOX holds the sender's copy.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlaria.R;
import com.dorlaria.contact.widget.RefreshLayout;
import com.dorlaria.email.view.ui.EmailSelectContactActivity;
import com.dorlaria.email.view.ui.MailListActivity;
import com.dorlaria.email.view.ui.MailWriteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Writing a mail: the checks, typed and picked recipients, sending. */
public class WriteTest extends MailTestBase {

    private MailWriteActivity openWrite() {
        signIn("zhangsan", "123456");
        MailListActivity list = build(MailListActivity.class, null);
        list.findViewById(R.id.email_menu_write_tv).performClick();
        return open(MailWriteActivity.class, list, started(list));
    }

    private static void type(EditText field, String address) {
        field.setText(address);
        // Enter is what turns the field's text into a tag; an invalid address gives a toast and no
        // tag.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String toast(Activity write) {
        // The checks run on the click and toast at once, so the latest toast is this click's.
        write.findViewById(R.id.email_write_send_bt).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void checksSubjectBodyAndRecipients() {
        MailWriteActivity write = openWrite();
        // Checks run subject, then body, then recipients; each toast shows only once the earlier
        // field is filled.
        assertEquals("邮件主题不能为空", toast(write));
        ((EditText) write.findViewById(R.id.email_write_subject_ed)).setText("周会");
        assertEquals("邮件内容不能为空", toast(write));
        ((EditText) write.findViewById(R.id.email_write_body_ed)).setText("周五下午开会");
        assertEquals("收件人不能为空", toast(write));
        type(write.findViewById(R.id.email_write_send_ed), "not-an-address");
        assertEquals("邮箱地址格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) write.findViewById(R.id.email_write_send_tags)).getChildCount());
        // an address goes to one field only
        type(write.findViewById(R.id.email_write_send_ed), "lisi@dorlaria.com");
        // The address is already a To tag, so Cc refuses it with a toast and stays empty.
        type(write.findViewById(R.id.email_write_copy_ed), "lisi@dorlaria.com");
        assertEquals("该地址已在收件人中", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) write.findViewById(R.id.email_write_copy_tags)).getChildCount());
    }

    @Test
    public void sendsToTypedAddressesAndTheyReceiveIt() {
        MailWriteActivity write = openWrite();
        type(write.findViewById(R.id.email_write_send_ed), "lisi@dorlaria.com");
        type(write.findViewById(R.id.email_write_copy_ed), "wangwu@dorlaria.com");
        // a deleted tag is not sent to
        type(write.findViewById(R.id.email_write_send_ed), "nobody@outside.com");
        LinearLayout tags = write.findViewById(R.id.email_write_send_tags);
        assertEquals(2, tags.getChildCount());
        // Index 1 is the outside address; the click selects it for the delete button.
        tags.getChildAt(1).performClick();
        write.findViewById(R.id.email_write_tag_delete_tv).performClick();
        assertEquals(1, tags.getChildCount());
        // nor one dropped with the delete key in the empty field
        EditText copy = write.findViewById(R.id.email_write_copy_ed);
        type(copy, "other@outside.com");
        copy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(1, ((LinearLayout) write.findViewById(R.id.email_write_copy_tags)).getChildCount());
        ((EditText) write.findViewById(R.id.email_write_subject_ed)).setText("周会");
        ((EditText) write.findViewById(R.id.email_write_body_ed)).setText("周五下午开会");
        write.findViewById(R.id.email_write_send_bt).performClick();
        // The success toast comes only after the server answers, so it is polled.
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hasSubject(2, "INBOX", "周会"));
        assertTrue(hasSubject(3, "INBOX", "周会"));
        // An empty "failed" list shows every address sent to had a mailbox; the two dropped
        // outside addresses were never sent to.
        assertTrue(mails(1, "OUTBOX").stream().anyMatch(m -> m.get("subject").getAsString().equals("周会")
                && m.getAsJsonArray("failed").size() == 0));
        // After a successful send the form is reset.
        assertEquals("", ((EditText) write.findViewById(R.id.email_write_subject_ed)).getText().toString());
        // the same address can be typed again for the next mail
        type(write.findViewById(R.id.email_write_send_ed), "lisi@dorlaria.com");
        // One tag: the old tags were cleared and the same address is accepted again, not refused
        // as a duplicate.
        assertEquals(1, tags.getChildCount());
    }

    /** The To field's picker, its contacts narrowed by a search as a user types it. */
    private static EmailSelectContactActivity searchPicker(MailWriteActivity write, String name) {
        write.findViewById(R.id.email_write_send_add).performClick();
        EmailSelectContactActivity picker = open(EmailSelectContactActivity.class, write, started(write));
        ListView contacts = picker.findViewById(R.id.list_tag);
        // Three contacts is the full list before the search narrows it.
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        EditText search = picker.findViewById(R.id.et_select_search);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> contacts.getAdapter().getCount() == 1);
        return picker;
    }

    /** Ticks all that the picker shows and confirms; the write screen gets the result. */
    private static void confirm(MailWriteActivity write, EmailSelectContactActivity picker) {
        // Select-all ticks only what the search left showing, here one contact.
        picker.findViewById(R.id.tv_select_all).performClick();
        picker.findViewById(R.id.btn_sure).performClick();
        // The result is handed back by hand, matched to the write screen's request through the
        // picker's starting intent.
        shadowOf(write).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void picksMailContactsAndSendsToThem() throws Exception {
        MailWriteActivity write = openWrite();
        EmailSelectContactActivity picker = searchPicker(write, "李四");
        // a pull on the list keeps the search
        RefreshLayout refresh = picker.findViewById(R.id.refresh_tag);
        // Setting refreshing first gives the wait below something to watch: the picker clearing it
        // marks the reload as done.
        refresh.setRefreshing(true);
        // RefreshLayout's listener is read through SwipeRefreshLayout's private field, as
        // pullToRefresh does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        // Still one contact: the reload kept the search.
        assertEquals(1, ((ListView) picker.findViewById(R.id.list_tag)).getAdapter().getCount());
        confirm(write, picker);

        assertEquals("李四;", tags(write, R.id.email_write_send_tags));
        ((EditText) write.findViewById(R.id.email_write_subject_ed)).setText("选人发送");
        ((EditText) write.findViewById(R.id.email_write_body_ed)).setText("正文");
        write.findViewById(R.id.email_write_send_bt).performClick();
        waitUntil(() -> hasSubject(2, "INBOX", "选人发送"));
    }

    @Test
    public void picksAgainWithoutASecondTagAndEarlierPicksStayDeletable() {
        MailWriteActivity write = openWrite();
        confirm(write, searchPicker(write, "李四"));
        // Picking 李四 a second time adds no tag.
        confirm(write, searchPicker(write, "李四"));
        assertEquals("李四;", tags(write, R.id.email_write_send_tags));
        confirm(write, searchPicker(write, "王五"));
        // 王五 is appended after the earlier pick.
        assertEquals("李四;王五;", tags(write, R.id.email_write_send_tags));
        ((LinearLayout) write.findViewById(R.id.email_write_send_tags)).getChildAt(0).performClick();
        // Deletes the first tag, 李四, picked in an earlier round.
        write.findViewById(R.id.email_write_tag_delete_tv).performClick();
        ((EditText) write.findViewById(R.id.email_write_subject_ed)).setText("删人");
        ((EditText) write.findViewById(R.id.email_write_body_ed)).setText("正文");
        write.findViewById(R.id.email_write_send_bt).performClick();
        waitUntil(() -> hasSubject(3, "INBOX", "删人"));
        // 李四's inbox must not receive it once the tag is gone.
        assertFalse(hasSubject(2, "INBOX", "删人"));
    }

    @Test
    public void takesDottedAndHyphenatedAddressesAndTheDeleteKeyDropsThem() {
        MailWriteActivity write = openWrite();
        EditText to = write.findViewById(R.id.email_write_send_ed);
        type(to, "li.si-2@mail-box.dorlaria.com");
        // Dots and hyphens in the local part and domain are accepted as one tag.
        assertEquals("li.si-2@mail-box.dorlaria.com;", tags(write, R.id.email_write_send_tags));
        // Enter left the field empty, so the delete key drops the tag.
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", tags(write, R.id.email_write_send_tags));
        ((EditText) write.findViewById(R.id.email_write_subject_ed)).setText("周会");
        ((EditText) write.findViewById(R.id.email_write_body_ed)).setText("周五下午开会");
        // With no tag left the recipient check fails even though subject and body are set.
        assertEquals("收件人不能为空", toast(write));
    }
}
