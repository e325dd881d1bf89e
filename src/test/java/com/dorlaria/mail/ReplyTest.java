/*
 * Drives the reply screen from the list and detail screens as zhangsan and checks what it
 * pre-fills, how its recipient tags behave and which server inbox receives the result. openReply
 * walks list, detail and reply in that order, waiting at each step for loaded data, and send ends
 * each flow by waiting for the screen to finish before the tests read server rows. Owners 2 and 3
 * are the inboxes the tests read for 李四 and 王五.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.view.ui.EmailSelectContactActivity;
import com.dorlaria.email.view.ui.MaiReplyActivity;
import com.dorlaria.email.view.ui.MailDetailActivity;
import com.dorlaria.email.view.ui.MailListActivity;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reply, reply-all and forward from the detail screen; the recipients get them. */
public class ReplyTest extends MailTestBase {

    private MaiReplyActivity openReply(int position, int button) {
        signIn("zhangsan", "123456");
        MailListActivity list = build(MailListActivity.class, null);
        // The list's first page holds 20 mails; clicking before they arrive could hit an empty
        // list.
        waitUntil(() -> list.getMpMailList().size() == 20);
        row(list, position).findViewById(R.id.item_relative_layout).performClick();
        MailDetailActivity detail = open(MailDetailActivity.class, list, started(list));
        // The subject is read from the list model at the same position, so the wait below holds
        // until the detail screen shows this very mail before a menu button is pressed.
        String subject = list.getMpMailList().get(position).subject;
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.email_detail_mail_title).equals(subject));
        detail.findViewById(button).performClick();
        return open(MaiReplyActivity.class, detail, started(detail));
    }

    /** The contacts ticked when the To field's picker opens. */
    private static String[] picked(MaiReplyActivity reply) {
        reply.findViewById(R.id.email_write_send_add).performClick();
        // Only the request is read and the picker is never built; "contact" holds the ids ticked
        // in advance, e.g. {"3"} when only 王五 is tagged.
        return shadowOf(reply).getNextStartedActivityForResult().intent.getStringArrayExtra("contact");
    }

    private static void send(MaiReplyActivity reply, String body) {
        ((EditText) reply.findViewById(R.id.email_write_body_ed)).setText(body);
        reply.findViewById(R.id.email_write_send_bt).performClick();
        // The screen finishing is taken as the sign the send went through; the hasSubject checks
        // right after rely on it.
        waitUntil(reply::isFinishing);
    }

    @Test
    public void repliesToTheSender() {
        MaiReplyActivity reply = openReply(1, R.id.email_menu_reply_tv);
        waitUntil(() -> tags(reply, R.id.email_write_send_tags).equals("王五;"));
        // Reply prefixes the original subject with "Re:" and shows the sender's name and address.
        assertEquals("Re:节假日安排", ((EditText) reply.findViewById(R.id.email_write_subject_ed)).getText().toString());
        assertEquals("王五< wangwu@dorlaria.com >", ((TextView) reply.findViewById(R.id.email_reply_send_person_tv)).getText().toString());
        // the picker opens with just the tagged sender ticked
        assertArrayEquals(new String[]{"3"}, picked(reply));
        send(reply, "收到");
        assertTrue(hasSubject(3, "INBOX", "Re:节假日安排"));
    }

    @Test
    public void deletedTagsAreNotRepliedTo() {
        MaiReplyActivity reply = openReply(1, R.id.email_menu_reply_tv);
        waitUntil(() -> tags(reply, R.id.email_write_send_tags).equals("王五;"));
        EditText to = reply.findViewById(R.id.email_write_send_ed);
        // Enter turns the typed address into a tag placed after the sender's.
        to.setText("li.si-2@mail-box.dorlaria.com");
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("王五;li.si-2@mail-box.dorlaria.com;", tags(reply, R.id.email_write_send_tags));
        // the sender's tag deleted, then the typed one with the delete key in the empty field
        ((LinearLayout) reply.findViewById(R.id.email_write_send_tags)).getChildAt(0).performClick();
        reply.findViewById(R.id.email_write_tag_delete_tv).performClick();
        // Enter left the field empty, so the delete key drops the last remaining tag.
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", tags(reply, R.id.email_write_send_tags));
        ((EditText) reply.findViewById(R.id.email_write_body_ed)).setText("收到");
        reply.findViewById(R.id.email_write_send_bt).performClick();
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmingThePickerAgainAddsNoSecondTag() {
        MaiReplyActivity reply = openReply(1, R.id.email_menu_reply_tv);
        waitUntil(() -> tags(reply, R.id.email_write_send_tags).equals("王五;"));
        reply.findViewById(R.id.email_write_send_add).performClick();
        // Unlike picked, this builds the picker so that confirming produces a real result intent.
        EmailSelectContactActivity picker = open(EmailSelectContactActivity.class, reply, started(reply));
        ListView contacts = picker.findViewById(R.id.list_tag);
        // Three contacts in the adapter means the picker's list has loaded and can be confirmed.
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 3);
        picker.findViewById(R.id.btn_sure).performClick();
        // Robolectric passes no result between activities by itself; the picker's starting intent
        // ties the result to the reply screen's pending request.
        shadowOf(reply).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // 王五 was already tagged and ticked, so confirming unchanged leaves a single tag.
        assertEquals("王五;", tags(reply, R.id.email_write_send_tags));
    }

    @Test
    public void repliesToAllButTheCurrentUser() {
        MaiReplyActivity reply = openReply(0, R.id.email_menu_reply_all_tv);
        waitUntil(() -> tags(reply, R.id.email_write_send_tags).equals("李四;"));
        // Reply-all fills both To and Cc, each with 李四 only.
        assertEquals("李四;", tags(reply, R.id.email_write_copy_tags));
        send(reply, "好的");
        assertTrue(hasSubject(2, "INBOX", "Re:制度更新"));
    }

    @Test
    public void forwardLoadsTheMailWhenNotHandedInAndKeepsTheAttachments() {
        signIn("zhangsan", "123456");
        // as the detail screen starts it when its mail has not arrived yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaiReplyActivity.class)
                .putExtra("uniqueId", "z23").putExtra("flage", "other").putExtra("isList", false);
        // With only uniqueId in the intent, the screen must fetch the mail before it can fill the
        // subject and attachment list, hence the two waits.
        MaiReplyActivity reply = build(MaiReplyActivity.class, intent);
        waitUntil(() -> ((EditText) reply.findViewById(R.id.email_write_subject_ed)).getText().toString().equals("Fw:制度更新"));
        waitUntil(() -> ((LinearLayout) reply.findViewById(R.id.email_reply_file_ll)).getChildCount() == 2);
        assertEquals("", tags(reply, R.id.email_write_send_tags));
        // Forward starts with no recipients, so the picker opens with nothing ticked.
        assertArrayEquals(new String[0], picked(reply));
        EditText to = reply.findViewById(R.id.email_write_send_ed);
        to.setText("wangwu@dorlaria.com");
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        send(reply, "请看附件");
        // findFirst().get() throws if owner 3 received no such mail, failing the test there.
        JsonObject got = mails(3, "INBOX").stream().filter(m -> m.get("subject").getAsString().equals("Fw:制度更新")).findFirst().get();
        // Both attachments of the original travel with the forwarded mail.
        assertEquals(2, got.getAsJsonArray("attachments").size());
    }
}
