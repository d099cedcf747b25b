package com.bellatro.android.http;

/**
 * What HttpThread reports for one request: onStart before connecting, then onSuccess with the
 * body or onError, and onFinish last in every case. All calls come on the request's thread.
 */
public interface HttpCallback {

    void onStart();

    void onSuccess(byte[] body);

    void onError2(Exception error);

    void onFinish();
}
