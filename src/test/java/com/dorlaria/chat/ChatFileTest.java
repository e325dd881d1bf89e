/*
 * Tests a file message in the group chat from openProjectChat. It checks the bubble's state text,
 * and on ChatFileDetailActivity the download, open and cancel flows, the size confirmation, the
 * pause when the network drops, and opening an existing copy without downloading. openDetail()
 * taps a file bubble, takes the intent the chat started for a result and builds the detail from
 * it, because Robolectric does not launch it. state() reads the state text of row 1, the smaller
 * file.
 */
package com.dorlaria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.activity.ChatFileDetailActivity;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.sie.activity.GDGroupChatActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A file message: the bubble, the detail screen's download / open / cancel, and what the sender is told. */
public class ChatFileTest extends ChatTestBase {

    @Test
    public void bubbleOpensDetailThatDownloadsOpensAndTellsTheSender() throws Exception {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        // Before any download, row 1's file shows the download state.
        assertEquals("下载", state(chat, list));

        ChatFileDetailActivity detail = openDetail(chat, list, 1);
        // The file and message client ids travel in the extras and make up the saved name:
        // 需求说明.txt with file-seed-1 and seed-501-2 becomes 需求说明_file-seed-1_seed-501-2.txt.
        assertEquals("file-seed-1", detail.getIntent().getStringExtra("fileClientId"));
        assertEquals("seed-501-2", detail.getIntent().getStringExtra("msgClientId"));
        assertEquals("需求说明.txt", ((TextView) detail.findViewById(R.id.tv_chat_file_name)).getText().toString());
        detail.findViewById(R.id.btn_chat_file_download).performClick();
        // The open button appears once the download has finished.
        waitUntil(() -> detail.findViewById(R.id.btn_chat_file_open).getVisibility() == View.VISIBLE);
        File file = new File(FilePathConstants.APP_FILE_CHAT_PATH, "需求说明_file-seed-1_seed-501-2.txt");
        assertEquals("第一版需求：群聊、文件、表情。", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // After download, a message is written to pcMessages for user "2", with a token naming the
        // file as downloaded. The table is scanned while holding server's lock.
        waitUntil(() -> {
            synchronized (server) {
                for (JsonElement e : server.table("pcMessages")) {
                    if (e.getAsJsonObject().get("token").getAsString().equals("需求说明.txt文件已被下载")
                            && e.getAsJsonObject().get("toUserId").getAsString().equals("2")) {
                        return true;
                    }
                }
                return false;
            }
        });

        detail.findViewById(R.id.btn_chat_file_open).performClick();
        // Opening launches ACTION_VIEW on the saved file's absolute path.
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file.getAbsolutePath(), view.getData().getPath());

        // Rebinding the list makes the bubble read its state again, so it now shows the downloaded
        // text.
        list.getAdapter().notifyDataSetChanged();
        assertEquals("已下载", state(chat, list));
    }

    @Test
    public void bigFileAsksFirstAndItsDownloadCanBeCancelled() {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        // Row 2 holds the 4M file, which asks before downloading.
        ChatFileDetailActivity detail = openDetail(chat, list, 2);

        detail.findViewById(R.id.btn_chat_file_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("文件大小为4M，确定下载？", ((TextView) ask.findViewById(R.id.tv_public_dialog_content)).getText().toString());
        // Until the dialog is confirmed, the download button stays shown. The left button confirms
        // and brings up the progress layout.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_chat_file_download).getVisibility());
        ask.findViewById(R.id.btn_public_dialog_left).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.realayout_chat_file).getVisibility());

        // Cancelling also asks first. Confirming hides the progress and offers the download button
        // again.
        detail.findViewById(R.id.img_chat_file_cancel).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals("确定取消下载？", ((TextView) cancel.findViewById(R.id.tv_public_dialog_content)).getText().toString());
        cancel.findViewById(R.id.btn_public_dialog_left).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_chat_file_download).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.realayout_chat_file).getVisibility());
    }

    @Test
    public void losingTheNetworkShowsThePauseToastAndOffersTheDownloadAgain() {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        ChatFileDetailActivity detail = openDetail(chat, list, 2);

        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the network alone is not enough: the test also sends the connectivity broadcast
        // the detail listens for.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> "网络已断开，下载已暂停".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_chat_file_download).getVisibility());
        assertTrue(detail.findViewById(R.id.realayout_chat_file).getVisibility() == View.GONE);
    }

    @Test
    public void aCopyUnderTheVideoFolderOpensFromThereAndStaysOpenWhenTheNetworkDrops() throws Exception {
        GDGroupChatActivity chat = openProjectChat();
        // A copy with the same composed name in the video folder is used in place of a download,
        // so open points at that copy.
        File copy = new File(FilePathConstants.APP_VIDEO_ROOT_PATH, "需求说明_file-seed-1_seed-501-2.txt");
        Files.write(copy.toPath(), "第一版需求".getBytes(StandardCharsets.UTF_8));
        ChatFileDetailActivity detail = openDetail(chat, messages(chat), 1);
        detail.findViewById(R.id.btn_chat_file_open).performClick();
        assertEquals(copy.getAbsolutePath(), shadowOf(detail).getNextStartedActivity().getData().getPath());

        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the broadcast before the checks. With nothing downloading,
        // no pause toast appears and the open button stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_chat_file_open).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static ChatFileDetailActivity openDetail(GDGroupChatActivity chat, RecyclerView list, int position) {
        row(chat, list, position).findViewById(R.id.realayout_chat_item_file).performClick();
        // The bubble starts the detail for a result. Only that recorded intent exists, so the
        // detail is built from it here.
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChatFileDetailActivity.class, intent).setup().get();
    }

    private static String state(GDGroupChatActivity chat, RecyclerView list) {
        return ((TextView) row(chat, list, 1).findViewById(R.id.tv_msg_item_chat_file_state)).getText().toString();
    }
}
