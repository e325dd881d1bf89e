/*
 * Tests the notices and news on the apps home, the notice list with paging, search and clear, the
 * detail screen with its attachment download, praise and comments, and cleanup of observers and
 * no-network toasts. Each test signs in against the shared fake server and often edits its tables
 * (docs, comments, praises, portalAccounts), then waits for the UI to reflect the change.
 * detailController() and detail() open NoticeDetailCommentActivity with fixed extras. praises()
 * and comment() read back from the server tables what the app wrote.
 */
package com.dorlaria.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.activity.DownloadActivity;
import com.dorlaria.sie.activity.MainActivity;
import com.dorlaria.sie.activity.NoticeDetailCommentActivity;
import com.dorlaria.sie.activity.NoticeListActivity;
import com.dorlaria.sie.activity.NoticeRecordActivity;
import com.dorlaria.sie.utils.NoticeObservable;
import com.dorlaria.sie.widget.NoticeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Issue 4: the apps home's notices and news, the list, the detail, likes and comments. */
public class NoticeTest extends AppsTestBase {

    /** zhangsan: 4 apps + "more", the ticker, 3 of 4 news, only 2 bright news (fewer than 3 must not break the grid). */
    static final int HOME_ROWS = 1 + 5 + 1 + 3 + 1 + 2;

    @Test
    public void homeShowsTickerNewsAndBrightNews() throws Exception {
        MainActivity home = home("zhangsan", HOME_ROWS);
        // Row 0 holds the ticker, which fills its children asynchronously.
        NoticeView ticker = row(home, 0).findViewById(R.id.notict_view);
        waitUntil(() -> ticker.getChildCount() == 3);
        // With HOME_ROWS at 13, the rows are: 0 the ticker, 1–5 the apps and "more", 6 the news
        // header, 7–9 three news items, 10 the bright-news header, and 11–12 the two bright news
        // items. So row 7 is the first news item and HOME_ROWS - 1 is the last bright item.
        assertEquals("公司荣获年度创新企业称号", text(row(home, 7), R.id.tv_title));
        assertEquals("项目团队获客户表扬", text(row(home, HOME_ROWS - 1), R.id.tv_title));

        // Tapping the news header opens the list with queryType OA_NEWS. Tapping ticker child 1
        // opens the detail for doc 1002 as a notice.
        row(home, 6).performClick();
        Intent list = started(home);
        assertEquals("OA_NEWS", list.getStringExtra("queryType"));
        ticker.getChildAt(1).performClick();
        Intent detail = started(home);
        assertEquals("1002", detail.getStringExtra("docId"));
        assertEquals("OA_NOTICE", detail.getStringExtra("queryType"));

        assertEquals(View.VISIBLE, row(home, 7).findViewById(R.id.img_notice_new).getVisibility());
        row(home, 7).performClick();
        open(NoticeDetailCommentActivity.class, home, started(home));
        // The unread marker on row 7 is hidden once its detail opens, with no refresh in between.
        waitUntil(() -> row(home, 7).findViewById(R.id.img_notice_new).getVisibility() == View.GONE);
        JsonObject doc = new JsonObject();
        doc.addProperty("docid", "2005");
        doc.addProperty("queryType", "OA_NEWS");
        doc.addProperty("docTitle", "新员工入职培训开班");
        doc.addProperty("docDateTime", "2024-12-12 08:00:00");
        // A newer news doc is added on the server. After refresh it takes row 7 and pushes the doc
        // read above down to row 8, whose marker must stay hidden, so read state survives a
        // reload.
        server.table("docs").add(doc);
        pullToRefresh(home);
        waitUntil(() -> "新员工入职培训开班".equals(text(row(home, 7), R.id.tv_title)));
        assertEquals(View.GONE, row(home, 8).findViewById(R.id.img_notice_new).getVisibility());
    }

    @Test
    public void listPagesSearchesAndMarksRead() throws Exception {
        MainActivity home = home("zhangsan", HOME_ROWS);
        row(home, 0).findViewById(R.id.tv_more).performClick();
        NoticeListActivity list = open(NoticeListActivity.class, home, started(home));
        assertEquals("公告", list.getTitle().toString());
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Five items means the search row at position 0 plus four notices.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img).getVisibility());

        // With 25 more notices the server holds 29. Refresh shows 21 rows (search row plus the
        // first page of 20), and reaching the end loads the other 9, giving 30.
        for (int i = 0; i < 25; i++) {
            JsonObject doc = new JsonObject();
            doc.addProperty("docid", String.valueOf(1100 + i));
            doc.addProperty("queryType", "OA_NOTICE");
            doc.addProperty("docTitle", "历史通知" + i);
            // Minutes run from 10 to 34, so every added notice has a distinct time.
            doc.addProperty("docDateTime", "2024-10-01 08:" + (10 + i) + ":00");
            server.table("docs").add(doc);
        }
        pullToRefresh(list);
        waitUntil(() -> rv.getAdapter().getItemCount() == 21);
        scrollToEnd(list);
        waitUntil(() -> rv.getAdapter().getItemCount() == 30);

        View search = row(list, 0);
        search.findViewById(R.id.tv_search).performClick();
        // Searching with an empty box only shows the prompt toast.
        assertEquals(s(R.string.input_search_content), waitForToast());
        ((EditText) search.findViewById(R.id.et_search)).setText("考核");
        search.findViewById(R.id.tv_search).performClick();
        // Two rows means the search row plus one match. The docReads check further down shows that
        // match is doc 1003.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("年度考核工作通知", text(row(list, 1), R.id.tv_title));

        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_notice_new).getVisibility());
        row(list, 1).performClick();
        open(NoticeDetailCommentActivity.class, list, started(list));
        waitUntil(() -> row(list, 1).findViewById(R.id.img_notice_new).getVisibility() == View.GONE);
        // Opening the detail also records a read on the server for that doc.
        waitUntil(() -> server.find("docReads", "docId", "1003") != null);

        row(list, 0).findViewById(R.id.tv_clear).performClick();
        // Clearing the search brings back the first page of 21 rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 21);
    }

    @Test
    public void detailShowsArticleAndDownloadsAttachment() {
        signIn("zhangsan", "123456");
        NoticeDetailCommentActivity detail = detail("1001");
        assertEquals("公告详情", detail.getTitle().toString());
        assertEquals("发布人：行政部", text(detail.getWindow().getDecorView(), R.id.tv_publisher));
        waitUntil(() -> "2".equals(text(row(detail, 1), R.id.tv_read_count_record)));

        // Doc 1001 has attachments, so the menu item is visible. For doc 1002 it is hidden, as
        // checked at the end.
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.item_attachment_list).isVisible());
        shadowOf(detail).clickMenuItem(R.id.item_attachment_list);
        Dialog files = ShadowDialog.getLatestDialog();
        RecyclerView rv = files.findViewById(R.id.recycler_view);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        DownloadActivity download = open(DownloadActivity.class, detail, started(detail));
        assertEquals("放假安排.txt", text(download.getWindow().getDecorView(), R.id.tv_name));
        download.findViewById(R.id.btn_download).performClick();
        waitUntil(() -> download.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
        // The attachment is saved under the appshop file path with its original name.
        File saved = new File(com.dorlaria.file.FilePathConstants.APP_FILE_APPSHOP_PATH, "放假安排.txt");
        assertTrue(saved.exists());

        assertFalse(shadowOf(detail("1002")).getOptionsMenu().findItem(R.id.item_attachment_list).isVisible());
    }

    @Test
    public void likesArticleAndComment() {
        signIn("zhangsan", "123456");
        NoticeDetailCommentActivity detail = detail("1001");
        // The article starts with one like. Tapping raises it to 2 and stores an active praise.
        // Tapping again cancels it, so no active praise remains.
        waitUntil(() -> "1".equals(text(row(detail, 1), R.id.dianz_tv)));
        row(detail, 1).findViewById(R.id.img_praise).performClick();
        assertEquals("文章点赞成功！", waitForToast());
        assertEquals("2", text(row(detail, 1), R.id.dianz_tv));
        waitUntil(() -> praises("APARISE", "1") == 1);
        // The toast is reset before each tap so the toast read next must come from that tap.
        ShadowToast.reset();
        row(detail, 1).findViewById(R.id.img_praise).performClick();
        assertEquals("文章取消点赞成功！", waitForToast());
        waitUntil(() -> praises("APARISE", "1") == 0);

        // Row 2 is the first comment, after the article at row 0 and the counts row at row 1.
        assertEquals("李四", text(row(detail, 2), R.id.txt_username));
        assertEquals("不客气", text(row(detail, 2), R.id.man_comment));
        ShadowToast.reset();
        row(detail, 2).findViewById(R.id.img_praise).performClick();
        assertEquals("点赞成功！", waitForToast());
        waitUntil(() -> praises("PARISE", "1") == 1);
        ShadowToast.reset();
        row(detail, 2).findViewById(R.id.img_praise).performClick();
        assertEquals("取消点赞成功！", waitForToast());
        waitUntil(() -> praises("PARISE", "1") == 0);
    }

    @Test
    public void writesListsAndDeletesOwnComment() {
        signIn("zhangsan", "123456");
        ActivityController<NoticeDetailCommentActivity> controller = detailController("1001");
        NoticeDetailCommentActivity detail = controller.get();
        RecyclerView comments = detail.findViewById(R.id.recycler_view);
        // Three rows are the article, the counts row and one existing comment.
        waitUntil(() -> comments.getAdapter().getItemCount() == 3);
        row(detail, 1).findViewById(R.id.write_tv).performClick();
        Intent write = started(detail);

        NoticeRecordActivity record = open(NoticeRecordActivity.class, detail, write);
        // Submitting with empty content only shows a toast, and the screen stays open.
        record.findViewById(R.id.record_btn).performClick();
        assertEquals("请输入留言内容！", waitForToast());
        record.findViewById(R.id.img_inputtoolbar_smile).performClick();
        assertEquals(View.VISIBLE, record.findViewById(R.id.emoji_ll).getVisibility());
        ((EditText) record.findViewById(R.id.ed_content)).setText("祝大家节日快乐");
        // After check_ll is tapped, the stored comment is later listed under the anonymous user
        // name.
        record.findViewById(R.id.check_ll).performClick();
        record.findViewById(R.id.record_btn).performClick();
        waitUntil(record::isFinishing);
        JsonObject mine = comment("祝大家节日快乐");
        // A new comment is stored with status A and isShow "0".
        assertEquals("A", mine.get("status").getAsString());
        assertEquals("0", mine.get("isShow").getAsString());

        // Pausing and resuming the detail reloads its comments, which is how the new one appears
        // as row 3.
        controller.pause().resume();
        waitUntil(() -> comments.getAdapter().getItemCount() == 4);
        assertEquals("匿名用户", text(row(detail, 3), R.id.txt_username));

        // Reopening the same write intent lists this user's own comments with their review state.
        NoticeRecordActivity again = open(NoticeRecordActivity.class, detail, write);
        RecyclerView my = again.findViewById(R.id.recycler_view);
        waitUntil(() -> my.getAdapter().getItemCount() == 1);
        assertEquals("审核中", text(row(again, 0), R.id.txt_status_tv));
        ShadowToast.reset();
        row(again, 0).findViewById(R.id.delete_tv).performClick();
        assertEquals("删除成功！", waitForToast());
        assertEquals(0, my.getAdapter().getItemCount());
        // Deleting empties the list at once and marks the server record with status I, so the
        // record stays on the server.
        assertEquals("I", comment("祝大家节日快乐").get("status").getAsString());
    }

    @Test
    public void myApprovedCommentShowsAdminReply() {
        // This account's seeded comment is approved and carries a reply, both shown in its own
        // comment list.
        signIn("lisi", "123456");
        NoticeDetailCommentActivity detail = detail("1001");
        row(detail, 1).findViewById(R.id.write_tv).performClick();
        NoticeRecordActivity record = open(NoticeRecordActivity.class, detail, started(detail));
        RecyclerView my = record.findViewById(R.id.recycler_view);
        waitUntil(() -> my.getAdapter() != null && my.getAdapter().getItemCount() == 1);
        assertEquals("通过", text(row(record, 0), R.id.txt_status_tv));
        assertEquals("不客气", text(row(record, 0), R.id.man_comment));
    }

    @Test
    public void articleKeepsItsImageLinksAndStyles() {
        signIn("zhangsan", "123456");
        // The doc's HTML is replaced with a styled paragraph and an image before the detail loads.
        server.find("docs", "docid", "2002").addProperty("docContent", "<p style=\"text-align:center\">新办公楼</p><img src=\"http://h/img/a.png\">");
        NoticeDetailCommentActivity detail = detail("2002");
        WebView web = row(detail, 0).findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadData() != null);
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        // The web view receives its HTML Base64-encoded, so it is decoded before checking that the
        // style and image src attributes survived.
        String html = new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html.contains("<p style=\"text-align:center\">新办公楼</p>"));
        assertTrue(html.contains("src=\"http://h/img/a.png\""));
    }

    @Test
    public void listStopsSpinningWhenAccountQueryFails() throws Exception {
        signIn("zhangsan", "123456");
        NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class, new Intent().putExtra("queryType", "OA_NOTICE")).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        waitUntil(() -> rv.getAdapter().getItemCount() > 1);
        // The portal account for userId 1 is removed so the account query fails during refresh.
        // The finally block restores it for later tests.
        JsonObject account = server.find("portalAccounts", "userId", "1");
        server.table("portalAccounts").remove(account);
        try {
            pullToRefresh(list);
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_refresh_layout);
            waitUntil(() -> !swipe.isRefreshing());
        } finally {
            server.table("portalAccounts").add(account);
        }
    }

    @Test
    public void closedScreensStopWatchingReadNotices() {
        // This baseline count is taken first, so the test only proves that the screens it opens
        // leave no observers behind.
        int watching = NoticeObservable.getInstance().countObservers();
        MainActivity home = home("zhangsan", HOME_ROWS);
        row(home, 0).findViewById(R.id.tv_more).performClick();
        // The list is built from the intent the home started, then taken through its full
        // teardown, as the home is next.
        Robolectric.buildActivity(NoticeListActivity.class, started(home)).setup().pause().stop().destroy();
        homeController.pause().stop().destroy();
        assertEquals(watching, NoticeObservable.getInstance().countObservers());
    }

    @Test
    public void noNetworkShowsItsToast() {
        signIn("zhangsan", "123456");
        // Offline is set before any screen opens, so each screen's first request meets no network.
        offline();
        detailController("1001");
        assertEquals(s(R.string.request_nonetwork), waitForToast());
        ShadowToast.reset();
        Robolectric.buildActivity(NoticeListActivity.class, new Intent().putExtra("queryType", "OA_NEWS")).setup();
        // No wait is used here, so the list must show its toast during setup.
        assertEquals(s(R.string.request_nonetwork), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        NoticeRecordActivity record = Robolectric.buildActivity(NoticeRecordActivity.class, new Intent().putExtra("sourceId", "1001")).setup().get();
        ((EditText) record.findViewById(R.id.ed_content)).setText("离线留言");
        record.findViewById(R.id.record_btn).performClick();
        assertEquals(s(R.string.request_nonetwork), ShadowToast.getTextOfLatestToast());
    }

    static ActivityController<NoticeDetailCommentActivity> detailController(String docId) {
        // The extras are fixed, and queryType is always OA_NOTICE whatever the doc is.
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NoticeDetailCommentActivity.class)
                .putExtra("docId", docId).putExtra("queryType", "OA_NOTICE").putExtra("queryId", "90001").putExtra("empCode", "E1001");
        return Robolectric.buildActivity(NoticeDetailCommentActivity.class, it).setup().visible();
    }

    static NoticeDetailCommentActivity detail(String docId) {
        NoticeDetailCommentActivity detail = detailController(docId).get();
        // A non-empty title shows the doc has loaded, so callers can read the screen straight
        // away.
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        return detail;
    }

    /**
     * Counts only praises with status A, so a cancelled praise drops the count back.
     */
    static int praises(String type, String userId) {
        int n = 0;
        for (JsonElement e : server.table("praises")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("recordType").getAsString().equals(type) && p.get("userId").getAsString().equals(userId)
                    && p.get("status").getAsString().equals("A")) {
                n++;
            }
        }
        return n;
    }

    static JsonObject comment(String content) {
        // Returns the server's comment with this exact content, as found by server.find.
        return server.find("comments", "content", content);
    }
}
