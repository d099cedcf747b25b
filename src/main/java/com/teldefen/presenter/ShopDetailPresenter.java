/*
 * Base grid screen for a shop page that loads the shop's detail and its product pages through the
 * user service and hands the parsed results to a DataCallback. The callback is called only on a
 * successful response; exceptions go to the photo helper's handleError, and a failed response
 * calls nothing.
 */
package com.teldefen.presenter;

import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.adapter.bean.ShopDetailBean;
import com.google.gson.Gson;
import com.bellatro.client.android.app.AbstractGridHeaderAndFooterActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

public abstract class ShopDetailPresenter extends AbstractGridHeaderAndFooterActivity {
    /**
     * Sent as a string, so each product page asks for 20 items.
     */
    private String pageSize = "20";

    protected void loadShopDetail(String shopId, final DataCallback callback) {
        getUserService().requestData(shopId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    Gson gson = new Gson();
                    // The raw JSON of the response is parsed as a whole by Gson into a
                    // ShopDetailBean.
                    ShopDetailBean data = gson.fromJson(response.rawJson.toString(), ShopDetailBean.class);
                    callback.onShopDetail(data);
                }
            }

            @Override
            public void onError(Exception e) {
                ShopDetailPresenter.this.getPhotoHelper().handleError(e);
            }
        });
    }

    protected void loadProducts(boolean isNext, String shopId, final DataCallback callback) {
        // The page number comes from the base class's nextPage(isNext); the product array of the
        // response is wrapped in a ProductListBeans before it is handed on.
        getUserService().loadData("1", shopId, nextPage(isNext) + "", pageSize, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onError(Exception e) {
                ShopDetailPresenter.this.getPhotoHelper().handleError(e);
            }

            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    callback.onProductList(new ProductListBeans(response.dataArray));
                }
            }
        });
    }

    /**
     * Implemented by the subclass and called on the network callback path.
     */
    public interface DataCallback {
        void onShopDetail(ShopDetailBean data);
        void onProductList(ProductListBeans beans);
    }
}
