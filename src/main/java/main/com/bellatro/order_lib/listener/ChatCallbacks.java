/*
 * StatusCallback is the base callback, with one onStatusChanged(response, isPaused) method, that
 * the other listener interfaces extend.
 */
package main.com.bellatro.order_lib.listener;

import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

public interface ChatCallbacks {
    /**
     * 状态回调
     */
    public interface StatusCallback {
        void onStatusChanged(ImApiResponse response, boolean isPaused);
    }

}
