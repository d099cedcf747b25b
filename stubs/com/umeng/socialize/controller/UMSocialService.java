// Stand-in for Umeng's social service: sign-in and sharing through WeChat/QQ; no social client is on this host, so each reports the client missing.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

    /** The client of the platform is missing: the listener gets onError. */
    void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    /** Shares the image, text, title and link; the client of the platform is missing: the listener gets onComplete with a failure code. */
    void postShare(Activity activity, SHARE_MEDIA platform, int imageRes, String content, String title, String url,
            SocializeListeners.SnsPostListener listener);
}
