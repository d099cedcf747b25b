// Stand-in for the WeChat SDK's factory: the WeChat client isn't on this host, so the api it gives says so and sends nothing (no sign-in, no payment).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new MissingClient();
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new MissingClient();
    }

    private static final class MissingClient implements IWXAPI {

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return false;
        }

        /** No client, so no supported API level. */
        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        /** Nothing can be sent; a payment request stays unpaid. */
        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        /** No intent here comes from the client, so there is nothing to hand on. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
