/*
 * RecallCallback adds onRecallChanged, with the same parameters as onStatusChanged, so
 * implementers must provide both methods.
 */
package main.com.bellatro.order_lib.listener;

import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

public interface RecallListeners {
    public interface RecallCallback extends ChatCallbacks.StatusCallback {
        void onRecallChanged(ImApiResponse response, boolean isPaused);
    }
}
