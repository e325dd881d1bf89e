/*
 * Mutable holder for one running download's percentage, written on the main thread and handed out
 * by DownloadManager.getDownloadProgress.
 */
package com.dorlaria.mutildownload;

/**
 * 下载中任务的进度，0~100
 */
public class DownloadInfo {

    private int progress;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
