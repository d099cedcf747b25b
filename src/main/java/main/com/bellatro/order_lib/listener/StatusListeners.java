/*
 * StatusChangeHandler redeclares the inherited onStatusChanged under @Override and adds no method,
 * so implementers still provide only that one.
 */
package main.com.bellatro.order_lib.listener;

import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

public interface StatusListeners {
    /**
     * 用于自定义扩展的Listener接口
     */
    public interface StatusChangeHandler extends ChatCallbacks.StatusCallback {
         @Override
         void onStatusChanged(ImApiResponse response,
												boolean isPaused);
    }
}
