/*
 * SendCallback adds nothing, so implementers provide only StatusCallback's onStatusChanged.
 */
package main.com.bellatro.order_lib.listener;

public interface SendListeners {
    interface SendCallback extends ChatCallbacks.StatusCallback {
    }
}
