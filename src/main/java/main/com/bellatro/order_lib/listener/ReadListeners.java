/*
 * ReadCallback adds nothing, so implementers provide only StatusCallback's onStatusChanged.
 */
package main.com.bellatro.order_lib.listener;

public interface ReadListeners {
    interface ReadCallback extends ChatCallbacks.StatusCallback {
    }

}
