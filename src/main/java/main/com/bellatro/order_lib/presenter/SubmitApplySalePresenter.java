/*
 * Submits an after-sale application. submitApplySale passes every form field and the upload image
 * list to the user service in a single requestData call. Any normal response, success or failure,
 * goes to the StatusChangeHandler with its isSuccess flag, while exceptions go to handleError.
 * Loading is dismissed on both paths.
 */
package main.com.bellatro.order_lib.presenter;

import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import java.util.ArrayList;

import main.com.bellatro.order_lib.listener.StatusListeners;

public class SubmitApplySalePresenter {
    private AbstractBaseActivity activity;
    private StatusListeners.StatusChangeHandler callback;

    public SubmitApplySalePresenter(AbstractBaseActivity activity, StatusListeners.StatusChangeHandler callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The fifteen string and list arguments are forwarded by position. Adding or reordering a
     * field must match the requestData overload exactly, because swapping two String parameters
     * would still compile but send the wrong values.
     */
    public void submitApplySale(String orderId, String orderFormId, String userId, String phone
            , String relName, String city, String area, String address, ArrayList<String> uploadImageList
            , String productKey, String reason, String description, String saleType, String returnGoods
            , String goodsStatus) {
        activity.getUserService().requestData(orderId, orderFormId, userId, phone, relName, city, area, address
                , uploadImageList, productKey, reason, description, saleType, returnGoods, goodsStatus
                , new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse data,
                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {
                activity.getPhotoHelper().dismissLoading();
                callback.onStatusChanged(data, data.isSuccess());
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().dismissLoading();
                activity.getPhotoHelper().handleError(e);
            }
        });
    }
}
