/*
 * Drives the group chat screen end to end against the in-process server tables. Each test opens
 * group 501, acts through real clicks, menu items and activity results, and then polls with
 * waitUntil until both the adapter and the server tables show the change. The message count taken
 * right after opening is the base index, so new rows are read at count, count + 1 and so on.
 * Helpers that scan server tables lock the server object, because the app changes those tables
 * while the test polls.
 */
package com.dorlaria.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.util.DbOperationUtils;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.sie.activity.GDGroupChatActivity;
import com.dorlaria.sie.activity.GDGroupChatInfoActivity;
import com.dorlaria.sie.widget.SmileITBLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** The group chat screen: messages pulled since the stored stamp, the input bar with emoji, a failed send sent again, image messages with upload progress. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupChatTest extends ChatTestBase {

    /**
     * Checks that a seeded emoji code renders as exactly one ImageSpan. It then puts a message one
     * stamp past the stored maximum on the server and expects a refresh to pull only that message
     * and to advance the stored stamp.
     */
    @Test
    public void showsPulledMessagesPullsAgainSinceTheStampAndOpensGroupInfo() {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        int count = list.getAdapter().getItemCount();
        assertEquals("项目讨论组", chat.getTitle().toString());
        TextView text = (TextView) row(chat, list, 0).findViewById(R.id.tv_chat_item_content);
        assertEquals("大家好[微笑]", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length);
        // The sender name is polled rather than asserted once, because it may be filled in after
        // the row is first bound.
        waitUntil(() -> "李四".equals(((TextView) row(chat, list, 0).findViewById(R.id.tv_chat_item_name)).getText().toString()));
        assertEquals("需求说明.txt", ((TextView) row(chat, list, 1).findViewById(R.id.tv_msg_item_chat_file_name)).getText().toString());
        // Read before the new message is added. If the stored maximum is 100, the new message gets
        // 101, and the final assertion expects exactly 101 stored.
        long stamp = DbOperationUtils.getMaxMsgStampFromGroupHis();

        JsonObject msg = JsonParser.parseString("{\"msgId\":9,\"clientId\":\"new-1\",\"groupId\":501,\"fromId\":2,\"fromType\":\"USER\","
                + "\"msgType\":\"TEXT\",\"messageContent\":\"下午开会\"}").getAsJsonObject();
        msg.addProperty("msgStamp", stamp + 1);
        server.table("groupMsgs").add(msg);
        // Calls the swipe-refresh callback directly, with no gesture.
        chat.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == count + 1);
        assertEquals("下午开会", ((TextView) row(chat, list, count).findViewById(R.id.tv_chat_item_content)).getText().toString());
        assertEquals(stamp + 1, DbOperationUtils.getMaxMsgStampFromGroupHis());

        // Group info is started for a result, so it is taken from the for-result queue, not the
        // plain started-activity queue.
        shadowOf(chat).clickMenuItem(R.id.menu_chat_group_info);
        Intent info = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GDGroupChatInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(501L, info.getLongExtra("id", 0));
    }

    /**
     * Emoji cells insert their code at the cursor, and the last cell deletes the whole code before
     * the cursor as one unit. Sending clears the input, and the row's sending spinner must
     * disappear once the server holds the text.
     */
    @Test
    public void insertsAndDeletesEmojiThenSendsTheText() {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        int count = list.getAdapter().getItemCount();
        EditText edit = (EditText) chat.findViewById(R.id.ed_content);
        edit.setText("你好");
        // Puts the cursor after the two characters, so the code is inserted at the end.
        edit.setSelection(2);

        chat.findViewById(R.id.img_inputtoolbar_smile).performClick();
        GridView emojis = page(chat);
        // Builds a fresh cell view from the grid's adapter and clicks it, so the grid does not
        // need laid-out children.
        emojis.getAdapter().getView(0, null, emojis).performClick();
        assertEquals("你好[微笑]", edit.getText().toString());
        // The last cell is the delete key. One click removes the whole bracketed code, not a
        // single character.
        emojis.getAdapter().getView(emojis.getCount() - 1, null, emojis).performClick();
        assertEquals("你好", edit.getText().toString());
        // Cell 5 must carry the code that the later content assertion expects.
        emojis.getAdapter().getView(5, null, emojis).performClick();

        chat.findViewById(R.id.btn_inputtoolbar_send).performClick();
        assertEquals("", edit.getText().toString());
        // Both conditions must hold: the row exists and its progress bar is gone, which happens
        // only after the send completes.
        waitUntil(() -> list.getAdapter().getItemCount() == count + 1 && row(chat, list, count).findViewById(R.id.pb_chat_item_sending).getVisibility() == View.GONE);
        assertEquals("你好[点赞]", ((TextView) row(chat, list, count).findViewById(R.id.tv_chat_item_content)).getText().toString());
        assertTrue(serverMsg("你好[点赞]") != null);
    }

    /**
     * With no active network, a send fails at once with the no-network toast. The row still
     * appears, with a visible failure mark. Clicking that mark after the network returns must
     * resend the text.
     */
    @Test
    public void aTextSentOfflineIsMarkedFailedAndItsMarkSendsItAgain() {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        int count = list.getAdapter().getItemCount();
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ((EditText) chat.findViewById(R.id.ed_content)).setText("离线时写的");
        chat.findViewById(R.id.btn_inputtoolbar_send).performClick();
        assertEquals(chat.getString(R.string.request_nonetwork), ShadowToast.getTextOfLatestToast());
        // The failed message still gets a row, at the first position after the messages already
        // shown.
        View failed = row(chat, list, count).findViewById(R.id.img_chat_item_state);
        assertEquals(View.VISIBLE, failed.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The wait below looks the row up again instead of reusing this view, so a rebind cannot
        // hide the state change.
        failed.performClick();
        waitUntil(() -> serverMsg("离线时写的") != null
                && row(chat, list, count).findViewById(R.id.img_chat_item_state).getVisibility() == View.GONE);
    }

    /**
     * Covers three upload paths. A noisy 1300-pixel PNG over 5 MB is re-encoded as a smaller .jpg
     * kept under the app image cache. A 40-pixel PNG is sent unchanged under its own name. A 6 MB
     * file of zero bytes that does not decode is still uploaded under its own name.
     */
    @Test
    public void bigImageIsCompressedBeforeUploadSmallOrUndecodableOneIsUploadedAsItIs() throws Exception {
        GDGroupChatActivity chat = openProjectChat();
        RecyclerView list = messages(chat);
        int count = list.getAdapter().getItemCount();
        File big = image(1300, "big.png");
        File small = image(40, "small.png");
        // Random opaque pixels leave PNG little to compress, so the big image is guaranteed to be
        // over 5 MB for the first path.
        assertTrue(big.length() > 5 * 1024 * 1024);

        pickImage(chat, big);
        JsonObject bigFile = waitForUploadedFile(1);
        assertTrue(bigFile.get("fileName").getAsString().endsWith(".jpg"));
        assertTrue(bigFile.get("size").getAsLong() < big.length());
        // The uploaded fileId is also the client id of the local file record, and the record's
        // size must equal what the server received.
        MpPhysicalFiles local = DbOperationUtils.getMpPhysicalFilesByClientId(bigFile.get("fileId").getAsString());
        assertTrue(local.localPath.startsWith(FilePathConstants.APP_IMAGE_CACHE_PATH));
        assertEquals(bigFile.get("size").getAsLong(), local.fileSize);

        pickImage(chat, small);
        // Checked right after the pick returns, so the new row must already show its upload
        // progress bar while the file is in flight.
        assertEquals(View.VISIBLE, row(chat, list, count + 1).findViewById(R.id.pb_msg_item_chat_file_upload).getVisibility());
        JsonObject smallFile = waitForUploadedFile(2);
        assertEquals("small.png", smallFile.get("fileName").getAsString());
        assertEquals(small.length(), smallFile.get("size").getAsLong());
        waitUntil(() -> list.getAdapter().getItemCount() == count + 2);
        assertEquals("small.png", ((TextView) row(chat, list, count + 1).findViewById(R.id.tv_msg_item_chat_file_name)).getText().toString());
        assertEquals(View.GONE, row(chat, list, count + 1).findViewById(R.id.pb_msg_item_chat_file_upload).getVisibility());

        File broken = new File(small.getParentFile(), "broken.jpg");
        // This file is over the big-image size but is not an image, and the test expects it under
        // its original name, not converted.
        Files.write(broken.toPath(), new byte[6 * 1024 * 1024]);
        pickImage(chat, broken);
        assertEquals("broken.jpg", waitForUploadedFile(3).get("fileName").getAsString());
    }

    /**
     * A pulled message without a clientId cannot be stored. The test waits for the refresh to end
     * and then requires that the writable database has no transaction left open.
     */
    @Test
    public void aPulledMessageThatCannotBeStoredLeavesNoTransactionOpen() {
        GDGroupChatActivity chat = openProjectChat();
        JsonObject msg = JsonParser.parseString("{\"msgId\":10,\"groupId\":501,\"fromId\":2,\"fromType\":\"USER\","
                + "\"msgType\":\"TEXT\",\"messageContent\":\"没有客户端编号\"}").getAsJsonObject();
        msg.addProperty("msgStamp", DbOperationUtils.getMaxMsgStampFromGroupHis() + 1);
        server.table("groupMsgs").add(msg);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.findViewById(R.id.swiperefresh_chat);
        // Set by hand so the wait has a flag to watch, since the pull is expected to clear it even
        // when storing fails.
        refresh.setRefreshing(true);
        chat.onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        server.table("groupMsgs").remove(msg);
        assertFalse(BaseApp.getInstance().getDaoManager().getWritableDatabase().inTransaction());
    }

    /**
     * The layout pass makes the ViewPager create its pages, and child 0 is the first emoji grid.
     */
    private static GridView page(GDGroupChatActivity chat) {
        layout(chat);
        return (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.vg_inputpanel_page)).getChildAt(0);
    }

    /**
     * Opens the add panel, clicks the first cell of the second panel view, and expects a
     * GET_CONTENT picker started for a result. It answers that picker with a file Uri, as the
     * system picker would.
     */
    private static void pickImage(GDGroupChatActivity chat, File image) {
        chat.findViewById(R.id.img_inputtoolbar_add).performClick();
        GridView apps = (GridView) ((SmileITBLayout) chat.findViewById(R.id.layout_chat_input)).getITBLayout().getViewList().get(1);
        apps.getAdapter().getView(0, null, apps).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** The n-th file uploaded by the app, once its message is on the server. */
    private static JsonObject waitForUploadedFile(int n) {
        // Skips ids starting with the seed prefix, so n = 2 means the second file uploaded by this
        // test, whatever the seeds are. The match is returned only once a message containing its
        // fileId is also on the server, so both the upload and its message are complete.
        JsonObject[] file = new JsonObject[1];
        waitUntil(() -> {
            // Holds the server lock while iterating, so the app cannot add to the table during the
            // scan.
            synchronized (server) {
                int seen = 0;
                for (JsonElement e : server.table("chatFiles")) {
                    JsonObject f = e.getAsJsonObject();
                    if (!f.get("fileId").getAsString().startsWith("file-seed") && ++seen == n) {
                        file[0] = f;
                    }
                }
            }
            return file[0] != null && serverMsg(file[0].get("fileId").getAsString()) != null;
        });
        return file[0];
    }

    /** A message of user 1 on the server whose content contains the text. */
    static JsonObject serverMsg(String text) {
        // Matches by substring, so a file message that embeds the fileId in its content is found
        // too. Only messages with sender id 1 count.
        synchronized (server) {
            for (JsonElement e : server.table("groupMsgs")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("fromId").getAsLong() == 1 && m.get("messageContent").getAsString().contains(text)) {
                    return m;
                }
            }
        }
        return null;
    }

    private static File image(int side, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[side * side];
        // Seeding with the side length gives the same pixels on every run, and the alpha byte is
        // forced opaque so only the colour bits vary.
        Random random = new Random(side);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        File file = new File(BaseApp.getInstance().getApplicationInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
