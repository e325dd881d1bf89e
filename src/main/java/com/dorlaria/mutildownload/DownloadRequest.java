/*
 * Describes one download, the source url and target folder/fileName, assembled with the nested
 * Builder and read by DownloadManager.sieDownload.
 */
package com.dorlaria.mutildownload;

import java.io.File;

/**
 * 下载请求：url 下载到 folder/fileName
 */
public class DownloadRequest {

    private String fileName;
    private String url;
    private File folder;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public File getFolder() {
        return folder;
    }

    /**
     * Fills one instance and build() returns that same instance, so setters called after build
     * still change it and repeated builds return one object.
     */
    public static class Builder {
        private final DownloadRequest request = new DownloadRequest();

        public Builder setFileName(String fileName) {
            request.fileName = fileName;
            return this;
        }

        public Builder setUrl(String url) {
            request.url = url;
            return this;
        }

        public Builder setFolder(File folder) {
            request.folder = folder;
            return this;
        }

        public DownloadRequest build() {
            return request;
        }
    }
}
