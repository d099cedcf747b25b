/*
 * Submits a cancellation reason for an order and, on success, broadcasts a buyer event and closes
 * the screen. bindClickListeners casts the constructor's activity, so that activity must be a
 * CancelOrderActivity. Failed responses and exceptions are reported through the activity's photo
 * helper.
 */
package main.com.bellatro.order_lib.presenter;

import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.activity.order.CancelOrderActivity;
import main.com.bellatro.order_lib.adapter.bean.EventTempEntity;
import main.com.bellatro.order_lib.listener.SendListeners.SendCallback;

public class CancelOrderPresenter {

    private AbstractListActivity activity;
    private SendCallback callback;

    public CancelOrderPresenter(AbstractListActivity activity, SendCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void bindClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener((CancelOrderActivity) activity);
        }
    }

    /**
     * Sends the order key and cause through saveData. The result arrives asynchronously in the
     * callback below.
     */
    public void cancelOrder(String randomKey, String cause) {
        activity.getUserService().saveData(randomKey, cause, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {

            @Override
            public void onFinish(ImApiResponse data,
                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                if (data.isSuccess()) {
                    // Subscribers receive the success flag with isBuyer set to true. The event is
                    // posted before this screen finishes.
                    EventTempEntity tempEntity = new EventTempEntity(data.isSuccess(), "", false, true);
                    tempEntity.isBuyer = true;
                    EventBus.getDefault().post(tempEntity);
                    activity.finish();
                } else {
                    activity.getPhotoHelper().showResponseError(data, "提交原因失败");
                }
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().handleError(e);
            }

        });
    }
}
