/*
 * ExtendedListener adds nothing to StatusCallback's single onStatusChanged method.
 */
package main.com.bellatro.order_lib.listener;

public interface BaseListener {

    /**
     * 用于自定义扩展的Listener接口
     */
    public interface ExtendedListener extends ChatCallbacks.StatusCallback {
    }

}
