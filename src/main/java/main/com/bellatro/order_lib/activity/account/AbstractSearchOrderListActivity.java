/*
 * Turns the order list into a keyword search. The keyword starts from the intent extra
 * extra_string_key_word and is replaced whenever a TextEvent arrives, which then triggers refresh.
 * loadData sends the role, getRole2, the keyword and the page to requestData and applies the reply
 * the same way the parent does. Unlike the parent, it does not reload tab counts.
 */
package main.com.bellatro.order_lib.activity.account;

import android.os.Bundle;
import android.view.View;

import com.teldefen.R;
import com.google.gson.Gson;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import main.com.bellatro.order_lib.adapter.bean.OrderListEntity;
import main.com.bellatro.order_lib.event.TextEvent;

public abstract class AbstractSearchOrderListActivity extends AbstractOrderList_Activity {
    protected String keyword = "";

    @Deprecated
    @Override
    public final int getTabNum() {
        // The tab number is fixed at 0 and the method is final, so the adapter and the detail
        // intents built by the parent always get tab 0.
        return 0;
    }

    public void onEventMainThread(TextEvent event) {
        // A null text becomes an empty keyword before the list is refreshed.
        keyword = event.text != null ? event.text : "";
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyword = getIntent().getStringExtra("extra_string_key_word");
        // A missing extra gives null, which is turned into an empty keyword.
        keyword = keyword == null ? "" : keyword;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean shouldShowLoadingToast() {
        return false;
    }

    @Override
    protected boolean shouldResetSelection() {
        return true;
    }

    @Override
    public void loadData(final boolean isForceRefresh) {
        showLoading(isForceRefresh);

        // Page size is 10, as in the parent. The first argument is 0 for a buyer or 1 for a
        // seller, and getRole2 is passed as given.
        getUserService().requestData(isBuyer ? 0 : 1,
                getRole2(), keyword, nextPage(isForceRefresh), 10,
                new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                        handleResponse((ImApiResponse) result, responseData);
                    }

                    public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData rawResponse) {
                        if (response.isSuccess()) {
                            OrderListEntity lOrderListEntity = new Gson().fromJson(response.rawJson.toString(), OrderListEntity.class);
                            adapter.isBuyer = isBuyer;
                            mainHandler.post(new RefreshRunnable(isForceRefresh, adapter, lOrderListEntity));
                            // onLoadSuccess gets true when the search page holds no orders.
                            onLoadSuccess(isForceRefresh, lOrderListEntity.getData().size() == 0);
                        } else {
                            onLoadSuccess(isForceRefresh, true);
                            getPhotoHelper().showResponseError(response, "刷新失败请重试");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onLoadError(e);
                    }
                });
    }

    @Override
    protected View createEmptyView() {
        return getLayoutInflater().inflate(R.layout.order_search_empty, null);
    }

    protected abstract int getRole2();
}
