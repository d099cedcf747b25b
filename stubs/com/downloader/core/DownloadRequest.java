// Stand-in for the downloader's request: the url to fetch, the path to save it to and who to tell.
package com.downloader.core;

public class DownloadRequest {

    String url;
    String savePath;
    DownloadCallback callback;

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setSavePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public DownloadRequest setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }
}
