// Stand-in for the downloader: an HTTP GET of the request's url into its save path on a background thread, reported on the main thread.
package com.downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

    /** The requests carry no id of their own, so every callback is told this one. */
    private static final int WHAT = 0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void start(final DownloadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, "download " + request.url).start();
    }

    /**
     * The file is written under a temporary name and renamed when complete, so a broken
     * download never leaves a partial file at the save path.
     */
    private void download(DownloadRequest request) {
        final DownloadCallback callback = request.callback;
        File target = new File(request.savePath);
        File partial = new File(request.savePath + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            final int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                final String message = connection.getResponseMessage();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onError(WHAT, status, message);
                    }
                });
                return;
            }
            final long total = connection.getContentLength();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onStart(WHAT, total);
                }
            });
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    final long current = done;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onProgress(WHAT, current, total);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move the download to " + target);
            }
            final String path = target.getPath();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onComplete(WHAT, path);
                }
            });
        } catch (final IOException ex) {
            partial.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onError(WHAT, -1, String.valueOf(ex.getMessage()));
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
