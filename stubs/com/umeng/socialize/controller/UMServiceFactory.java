// Stand-in for Umeng's service factory: gives one social service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public final class UMServiceFactory {

    private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = SERVICES.get(descriptor);
        if (service == null) {
            // Unlike Umeng's real service, this one never reaches a platform: each sign-in calls
            // onError and each share completes with CLIENT_MISSING.
            service = new UMSocialService() {
                @Override
                public void doOauthVerify(android.app.Activity activity, com.umeng.socialize.bean.SHARE_MEDIA platform,
                        com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener listener) {
                    listener.onError(new IllegalStateException(platform + " client missing"), platform);
                }

                @Override
                public void postShare(android.app.Activity activity, com.umeng.socialize.bean.SHARE_MEDIA platform,
                        int imageRes, String content, String title, String url,
                        com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener listener) {
                    listener.onComplete(platform, com.umeng.socialize.controller.listener.SocializeListeners.CLIENT_MISSING);
                }
            };
            SERVICES.put(descriptor, service);
        }
        return service;
    }
}
