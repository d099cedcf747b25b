// Stand-in for the downloader's callback: told of a download's start, progress, end or failure, on the main thread.
package com.downloader.core;

public interface DownloadCallback {

    /** fileSize is the length the server announced, or -1. */
    void onStart(int what, long fileSize);

    void onCancel(int what);

    void onProgress(int what, long current, long total);

    /** code is the HTTP status of a refused request, or -1 when the download broke off. */
    void onError(int what, int code, String message);

    /** message is the path the file was saved to. */
    void onComplete(int what, String message);
}
