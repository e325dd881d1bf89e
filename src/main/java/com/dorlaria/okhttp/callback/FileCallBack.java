/*
 * Base for receiving a download as a file. saveFile runs on the request thread, copies the body to
 * destFileDir/destFileName in 8 KB chunks, and posts an inProgress update to the main thread after
 * each chunk. Subclasses also implement onError and onResponse, which OkHttpUtils.RequestCall
 * invokes.
 */
package com.dorlaria.okhttp.callback;

import com.dorlaria.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 把响应内容写入 destFileDir/destFileName；inProgress 的 progress 为 0~1，回调在主线程
 */
public abstract class FileCallBack {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void inProgress(float progress, long total, int id, long size);

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    /**
     * 在请求线程中写文件
     */
    public File saveFile(Response response, final int id) throws IOException {
        // If mkdirs cannot create the directory, the FileOutputStream below throws and the error
        // reaches onError.
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // -1 when the server sends no length.
        final long total = response.body().contentLength();
        InputStream is = response.body().byteStream();
        // Opened without append, so an existing file with that name is overwritten from the start.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // Final copy, so each posted Runnable reports the byte count at the time it was
                // queued.
                final long finalSum = sum;
                OkHttpUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // e.g. 16384 of 65536 bytes gives 0.25; with an unknown total (-1) the
                        // fraction stays 0 while size still grows.
                        inProgress(total > 0 ? finalSum * 1.0f / total : 0f, total, id, finalSum);
                    }
                });
            }
            fos.flush();
        } finally {
            // Reached even if read or write throws; the exception then propagates to RequestCall.
            fos.close();
            is.close();
        }
        return file;
    }
}
