/*
 * Declares nothing of its own; implementers provide only the inherited onStatusChanged.
 */
package main.com.bellatro.order_lib.listener;

public interface DeliveryCallback extends ChatCallbacks.StatusCallback {
}
