/*
 * Opens a mail from the inbox list and acts on it in MailDetailActivity, checking both the screen
 * and the server's mails table through mail(id). openDetail signs in, waits for the first page of
 * 20 mails, clicks a row, and keeps list and detailIntent in fields. That lets a test feed the
 * detail's result back to the same list. As the assertions show, position 0 is mail z23 and
 * position 1 is z22.
 */
package com.dorlaria.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.email.bean.EmailUnReadEvent;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.email.view.ui.MailDetailActivity;
import com.dorlaria.email.view.ui.MailDownloadActivity;
import com.dorlaria.email.view.ui.MailListActivity;
import com.dorlaria.request.UrlConstants;

import com.qihoo.livecloud.tools.MD5;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Detail: the mail shown, read flags, previous / next, delete, attachments. */
public class DetailTest extends MailTestBase {

    private MailListActivity list;
    private Intent detailIntent;

    private MailDetailActivity openDetail(int position) {
        signIn("zhangsan", "123456");
        list = build(MailListActivity.class, null);
        // 20 is one full page; InboxTest shows the inbox growing from 20 to 23 when paged.
        waitUntil(() -> list.getMpMailList().size() == 20);
        row(list, position).findViewById(R.id.item_relative_layout).performClick();
        // Kept so that deleteReturnsToARefreshedList can hand the detail's result back for this
        // request.
        detailIntent = started(list);
        return open(MailDetailActivity.class, list, detailIntent);
    }

    @Test
    public void showsTheMailAndMarksItReadThenUnread() {
        MailDetailActivity detail = openDetail(0);
        // The detail loads asynchronously, so its title is the sign that the mail has arrived.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.email_detail_mail_title).equals("制度更新"));
        View root = detail.getWindow().getDecorView();
        assertEquals("李四", text(root, R.id.email_detail_send_person_name_tv));
        assertEquals("2026-11-23 09:23:00", text(root, R.id.email_recycle_time_tv));
        // Clicking the title shows the recipient and copy lines, in the form name < address >.
        detail.findViewById(R.id.email_detail_title_tv).performClick();
        assertTrue(text(root, R.id.email_recycle_tv).contains("张三 < zhangsan@dorlaria.com >"));
        assertTrue(text(root, R.id.email_copy_tv).contains("李四 < lisi@dorlaria.com >"));
        // The body is loaded into the WebView from MP_HOST + "mailbody/" + the mail id.
        assertEquals(UrlConstants.MP_HOST + "mailbody/z23", shadowOf((WebView) detail.findViewById(R.id.email_content_WebView)).getLastLoadedUrl());
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.email_detail_file_ll)).getChildCount());
        // Opening must set the flag both on the server and in the list's own model, so the list
        // row updates without a reload.
        waitUntil(() -> mail("z23").get("isRead").getAsBoolean() && list.getMpMailList().get(0).isRead);

        // Marking the mail unread must undo both flags.
        detail.findViewById(R.id.email_sign_no_read_tv).performClick();
        waitUntil(() -> !mail("z23").get("isRead").getAsBoolean() && !list.getMpMailList().get(0).isRead);
    }

    @Test
    public void openingAMailNeverShowsItUnread() {
        Marks marks = new Marks();
        EventBus.getDefault().register(marks);
        try {
            openDetail(0);
            waitUntil(() -> mail("z23").get("isRead").getAsBoolean() && list.getMpMailList().get(0).isRead);
            // the list hears only that the mail is read now
            assertEquals("[false]", marks.unread.toString());
        } finally {
            EventBus.getDefault().unregister(marks);
        }
    }

    public static class Marks {
        final List<Boolean> unread = new ArrayList<>();

        @Subscribe
        public void onMark(EmailUnReadEvent event) {
            unread.add(event.isUnRead);
        }
    }

    @Test
    public void stepsToNeighboursWithEndToasts() {
        MailDetailActivity detail = openDetail(0);
        // the buttons say what they do
        assertEquals("上一封", ((TextView) ((ViewGroup) detail.findViewById(R.id.email_pre_img_ll)).getChildAt(1)).getText().toString());
        assertEquals("下一封", ((TextView) ((ViewGroup) detail.findViewById(R.id.email_next_img_ll)).getChildAt(1)).getText().toString());
        // On the first mail there is no previous one, so the button only toasts and the shown mail
        // stays.
        detail.findViewById(R.id.email_pre_img_ll).performClick();
        assertEquals("已经是第一封邮件", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.email_next_img_ll).performClick();
        View root = detail.getWindow().getDecorView();
        // Next moves to z22, whose subject is 节假日安排.
        waitUntil(() -> text(root, R.id.email_detail_mail_title).equals("节假日安排"));
        // a mail without attachments opens too
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.email_detail_file_ll).getVisibility());
        // the bottom bar acts on the mail now shown
        detail.findViewById(R.id.email_menu_detail_delete_tv).performClick();
        // Delete acts on z22, the mail now shown, and leaves z23, the mail first opened.
        waitUntil(() -> mail("z22") == null);
        assertTrue(mail("z23") != null);
    }

    @Test
    public void deleteReturnsToARefreshedList() {
        MailDetailActivity detail = openDetail(1);
        detail.findViewById(R.id.email_menu_detail_delete_tv).performClick();
        waitUntil(detail::isFinishing);
        assertTrue(mail("z22") == null);
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isSuccess", false));
        // The result is fed to the list by hand. The list reloads, still holds a full page of 20,
        // and position 1 is no longer z22.
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitUntil(() -> list.getMpMailList().size() == 20 && !list.getMpMailList().get(1).id.equals("z22"));
    }

    @Test
    public void attachmentRowOpensItsDownload() {
        MailDetailActivity detail = openDetail(0);
        LinearLayout files = detail.findViewById(R.id.email_detail_file_ll);
        waitUntil(() -> files.getChildCount() == 2);
        files.getChildAt(0).performClick();
        Intent download = started(detail);
        assertEquals(MailDownloadActivity.class.getName(), download.getComponent().getClassName());
        // The download path is MP_HOST + "mailfile/" + the file id, here f1.
        assertEquals(UrlConstants.MP_HOST + "mailfile/f1", download.getStringExtra("path"));
        assertEquals("周报.txt", download.getStringExtra("file_name"));
        assertEquals("f1", download.getStringExtra("file_id"));

        MailDownloadActivity downloading = open(MailDownloadActivity.class, detail, download);
        downloading.findViewById(R.id.btn_download).performClick();
        // The file is saved under APP_FILE_APPSHOP_PATH, in a folder named by the MD5 of the file
        // id, with its original file name.
        File file = new File(FilePathConstants.APP_FILE_APPSHOP_PATH + MD5.encryptMD5("f1") + "/周报.txt");
        waitUntil(() -> downloading.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        assertTrue(file.exists());
        downloading.findViewById(R.id.btn_open).performClick();
        // Once downloaded, the open button starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, started(downloading).getAction());
    }
}
