/*
 * Requests an order count from the user service with the given int. A successful response is
 * forwarded to the MessageStatusCallback given at construction. Failed responses show an error
 * through the activity's photo helper, and exceptions go to handleError. No loading indicator is
 * shown or dismissed here.
 */
package main.com.bellatro.order_lib.presenter;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.listener.MessageListeners.MessageStatusCallback;

public class OrderCountPresenter {
    private AbstractBaseActivity activity;
    private MessageStatusCallback callback;

    public OrderCountPresenter(AbstractBaseActivity activity, MessageStatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadOrderCount(int orderCount) {
        activity.getUserService().requestData(orderCount,
                new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {
                    @Override
                    public void onFinish(ImApiResponse data,
                            com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                        if (data.isSuccess()) {
                            // The flag passed is always true here, because this branch runs only
                            // when isSuccess() is true. The callback never hears about failures.
                            callback.onMessageStatus(data, data.isSuccess());
                        } else {
                            activity.getPhotoHelper().showResponseError(data,"获取订单数量失败");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.getPhotoHelper().handleError(e);
                    }

                });
    }
}
