// Stand-in for Umeng's social listeners: the results of a sign-in and of a share.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class SocializeListeners {

    /** A share's result code when it went out. */
    public static final int SHARE_OK = 200;
    /** A share's result code when the platform's client is missing. */
    public static final int CLIENT_MISSING = 40000;

    public interface UMAuthListener {
        void onComplete(Bundle values, SHARE_MEDIA platform);

        void onError(Exception e, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int code);
    }

    private SocializeListeners() {
    }
}
