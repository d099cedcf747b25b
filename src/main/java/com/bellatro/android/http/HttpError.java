package com.bellatro.android.http;

import java.io.IOException;

/**
 * A failed request: the HTTP status code when the server answered with an error status, or -1
 * when no status was read (connection, timeout or other I/O failure). The cause is the exception
 * that the transport threw.
 */
public class HttpError extends IOException {

    private final int statusCode;
    private String url;

    public HttpError() {
        this(-1, null);
    }

    public HttpError(int statusCode, Exception cause) {
        super(cause == null ? "http error " + statusCode : cause.toString(), cause);
        this.statusCode = statusCode;
    }

    public HttpError setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return url == null ? super.getMessage() : super.getMessage() + " (" + url + ")";
    }
}
