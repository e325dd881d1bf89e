/*
 * Checked exception passed to DownLoadCallBack.onFailed; it keeps the original transfer error as
 * its cause.
 */
package com.dorlaria.mutildownload;

/**
 * 下载失败原因
 */
public class DownloadException extends Exception {

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
