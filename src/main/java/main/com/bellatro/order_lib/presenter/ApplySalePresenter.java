/*
 * Holds an apply-sale screen for the inherited order actions, keeping that same screen both as its
 * activity and as its read callback.
 */
package main.com.bellatro.order_lib.presenter;

import main.com.bellatro.order_lib.activity.order.ApplySaleActivity;
import main.com.bellatro.order_lib.listener.ReadListeners.ReadCallback;

public class ApplySalePresenter extends OrderActionPresenter {

    private ApplySaleActivity activity;
    private ReadCallback callback;

    public ApplySalePresenter(ApplySaleActivity activity) {
        this.activity = activity;
        this.callback = activity;
    }
}
