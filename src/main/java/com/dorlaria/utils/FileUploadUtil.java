/*
 * Sends a file's bytes in one streamed HTTP POST and returns the parsed JSON reply. upload is
 * synchronous and throws on any transport or server failure; toSendFile runs it on a new thread
 * and moves the outcome to the UI thread for a toast and, for H5 pages, a reply to the page.
 */
package com.dorlaria.utils;

import android.app.Activity;
import android.widget.Toast;

import com.chinasie.vchatplus.project012.R;
import com.dorlaria.appshop.H5Activity;
import com.dorlaria.request.UrlConstants;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 文件上传（POST 到 UrlConstants.MP_UPLOAD_URL?fileName=…，请求体为文件内容，返回 JSON：errCode, fileName, fileUrl）
 */
public class FileUploadUtil {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    /** 同步上传，不能在主线程调用 */
    public static JSONObject upload(File file, ProgressListener listener) throws Exception {
        // The file name is URL-encoded so spaces and non-ASCII names survive the query string.
        HttpURLConnection conn = (HttpURLConnection) new URL(UrlConstants.MP_UPLOAD_URL + "?fileName="
                + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/octet-stream");
        // Sends the body with a known length instead of buffering it all in memory; the file must
        // not change size while it uploads.
        conn.setFixedLengthStreamingMode(file.length());
        long sent = 0;
        try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                sent += n;
                if (listener != null) {
                    // Percent of bytes sent; max(…, 1) avoids dividing by zero for an empty file,
                    // e.g. 16384 of 32768 bytes gives 50.
                    listener.onProgress((int) (sent * 100 / Math.max(file.length(), 1)));
                }
            }
        }
        // For an HTTP error status getInputStream throws IOException, so those replies fail before
        // any JSON is parsed.
        try (InputStream in = conn.getInputStream()) {
            JSONObject reply = new JSONObject(new String(readAll(in), "UTF-8"));
            // Any errCode other than "S", including a missing one, becomes an exception carrying
            // errMsg.
            if (!"S".equals(reply.optString("errCode"))) {
                throw new Exception(reply.optString("errMsg"));
            }
            return reply;
        } finally {
            // Runs whether parsing succeeds or throws, so the connection is always released after
            // the reply.
            conn.disconnect();
        }
    }

    /**
     * Collects the whole stream into memory until read reports the end.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 上传选中的文件；从 H5 页面发起时把结果回给页面 */
    public static void toSendFile(final String filePath, final Activity activity) {
        // Runs off the main thread because upload blocks on the network.
        new Thread() {
            @Override
            public void run() {
                JSONObject reply = null;
                try {
                    reply = upload(new File(filePath), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failure is only printed; result stays null, which shows the failure toast and
                // passes null to the page.
                final JSONObject result = reply;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, result != null ? R.string.upload_success : R.string.upload_fail, Toast.LENGTH_SHORT).show();
                        if (activity instanceof H5Activity) {
                            ((H5Activity) activity).answer(result);
                        }
                    }
                });
            }
        }.start();
    }
}
