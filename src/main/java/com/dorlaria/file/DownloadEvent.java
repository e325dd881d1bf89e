/*
 * Pairs a download task record with its current progress value in one event object.
 */
package com.dorlaria.file;

import com.dorlaria.beans.gen.MpDownloadTasks;

/**
 * 下载进度事件：progress 下载中为 0~1，100 为完成，-1 为失败
 */
public class DownloadEvent {
    public MpDownloadTasks task;
    public float progress;
}
