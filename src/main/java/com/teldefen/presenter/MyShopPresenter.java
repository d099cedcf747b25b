/*
 * Tab-group activity base that loads one page of stall data from the user service and hands it to
 * a caller's callback.
 */
package com.teldefen.presenter;

import com.teldefen.R;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.bellatro.client.android.app.AbstractViewPagerIOSStyleTabViewActivityGroup;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.bellatro.client.android.service.ProxyCallback;

public abstract class MyShopPresenter extends AbstractViewPagerIOSStyleTabViewActivityGroup {

    public interface StallsCallback {
        public void onLoaded(StallsAdapterBean bean);
    }

    /**
     * On success the response's data object is wrapped in a StallsAdapterBean with an empty string
     * and passed to the callback. A failed response shows the load-failure tip, and an exception
     * goes to the error handler; in both of these cases the callback is never called.
     */
    protected void requestStallsInfo(int pageIndex,final StallsCallback callback) {
        getUserService().initData(pageIndex, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse data, ResponseData responseData) {
                if (data.isSuccess()) {
                	StallsAdapterBean bean=new StallsAdapterBean(data.dataObject, "");
                	callback.onLoaded(bean);
                }else{
                	getPhotoHelper().showErrorTipsRes(data, R.string.text_load_failure);
                }
            }

            @Override
            public void onError(Exception exception) {
                getPhotoHelper().handleError(exception);
            }
        });
    }
}
