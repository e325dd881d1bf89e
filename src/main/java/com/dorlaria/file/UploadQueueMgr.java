/*
 * Uploads files one at a time on a single background thread, each as a series of blocks read by
 * BlockReader and posted to the block upload URL. Each block's JSON reply must carry errCode "S",
 * and the web path from the last reply is reported on success. Start is reported on the calling
 * thread, while progress and the final success or failure are posted to the main thread through
 * the upload manager. Files queued together are uploaded in the order they were added, because the
 * executor has one thread.
 */
package com.dorlaria.file;

import android.os.Handler;
import android.os.Looper;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpPhysicalFiles;
import com.dorlaria.chat.manager.UploadFileMsgManager;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.request.UrlConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文件上传队列：逐个文件、逐块 POST 到 MP_UPLOAD_URL/block，进度与结果交给 UploadFileMsgManager（主线程）
 */
public class UploadQueueMgr {
    private static UploadQueueMgr instance;
    /**
     * A single worker thread means queued files never upload at the same time.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UploadQueueMgr getIntance() {
        if (instance == null) {
            // The instance comes from the application object and is cached after the first call.
            instance = BaseApp.getInstance().getUploadQueueMgr();
        }
        return instance;
    }

    public void addPendingFile(final MpPhysicalFiles file) {
        final UploadFileMsgManager manager = BaseApp.getInstance().getUploadFileReceiveManager();
        // Called on the caller's thread before the upload is queued, so start is reported before
        // any progress.
        manager.onUploadStart(file.clientId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String webPath = null;
                String error = null;
                try {
                    File local = new File(file.localPath);
                    int count = BlockReader.getBlockCount(local);
                    for (int i = 0; i < count; i++) {
                        JSONObject result = postBlock(file, i, count, BlockReader.readBlock(local, i));
                        // Any errCode other than "S" stops the file; a missing errMsg gives an
                        // empty message.
                        if (!"S".equals(result.optString("errCode"))) {
                            throw new Exception(result.optString("errMsg"));
                        }
                        // Overwritten by each block, so the path reported is the one from the
                        // final block's reply.
                        webPath = result.optString("webPath", null);
                        // Whole percentages: with 3 blocks this reports 33, 66 and 100.
                        postProgress(manager, file.clientId, (i + 1) * 100 / count);
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null", so err is never
                    // null after an exception and the upload is always reported as failed.
                    error = String.valueOf(e.getMessage());
                }
                // Copied into final locals so the main-thread runnable can read them.
                final String path = webPath;
                final String err = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (err == null) {
                            manager.onUploadSuccess(file.clientId, path);
                        } else {
                            manager.onUploadFail(file.clientId, err);
                        }
                    }
                });
            }
        });
    }

    private void postProgress(final UploadFileMsgManager manager, final String clientId, final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                manager.onUploadProgress(clientId, progress);
            }
        });
    }

    private JSONObject postBlock(MpPhysicalFiles file, int index, int count, byte[] block) throws Exception {
        // Block index and count go in the query string, with clientId and fileName URL-encoded as
        // UTF-8.
        String url = UrlConstants.MP_UPLOAD_URL + "/block?clientId=" + URLEncoder.encode(file.clientId, "UTF-8")
                + "&fileName=" + URLEncoder.encode(file.fileName, "UTF-8") + "&blockIndex=" + index + "&blockCount=" + count;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(RequestUtils.DEFAULT_TIMEOUT_MS);
            conn.setReadTimeout(RequestUtils.DEFAULT_TIMEOUT_MS);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = conn.getOutputStream();
            out.write(block);
            out.close();
            // Any status other than 200 fails the whole file.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the reply into memory until the stream reports no more bytes, then parses it
            // as UTF-8 JSON.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            // Disconnects even when writing, the status check or parsing throws.
            conn.disconnect();
        }
    }
}
