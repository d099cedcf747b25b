package com.bellatro.android.http;

import com.bellatro.android.util.LogUtils;

public class HttpListener implements HttpCallback {

    private final String tag = "HttpListener";

    /*
     * Called when there is a response from the http url
     */
    @Override
    public void onSuccess(byte[] body) {

    }

    /*
     * Called when the request fails
     */
    @Override
    public void onError2(Exception error) {
        if (error != null) {
            LogUtils.v(tag, "onError(" + error.getClass() + ") message="+
                    error.getMessage());
        }else{
            LogUtils.v(tag, "onError(null)");
        }
    }

    @Override
    public void onStart(){
    }

    @Override
    public void onFinish(){
    }
}
