/*
 * Listener for DownloadManager events, all delivered on the main thread; DownloadManager never
 * calls onDownloadPaused and always passes false for isRangeSupport.
 */
package com.dorlaria.mutildownload.interfaces;

import com.dorlaria.mutildownload.DownloadException;

/**
 * 下载回调（主线程），tag 为下载任务标识
 */
public interface DownLoadCallBack {

    void onStarted(String tag);

    void onConnecting(String tag);

    void onConnected(String tag, long total, boolean isRangeSupport);

    void onProgress(String tag, long finished, long total, int progress);

    void onCompleted(String tag);

    void onDownloadPaused(String tag);

    void onDownloadCanceled(String tag);

    void onFailed(String tag, DownloadException e);
}
