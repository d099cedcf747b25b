/*
 * Lists the signed-in user's supply quotes in pages of 20, shown through a NewPurchaseAdapter, and
 * opens Quote_DetailActivity with view type 1 for a tapped row. loadData sends a request only when
 * the user holds a token. The callback parses each page into its own items list and posts
 * refreshTask to mainHandler. refreshTask appends the items to the adapter, clearing it first on a
 * refresh, and then reports the load result.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.NewPurchaseAdapter;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

/**
 * 供应报价列表<br/>
 */
public class MyBidsListActivity extends AbstractListActivity {
    private NewPurchaseAdapter purchaseAdapter;

    /**
     * Refresh flag of the latest loadData call, read by refreshTask when it runs.
     */
    private boolean refreshing;
    public String bidTag = null;

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewPurchaseAdapterBean beanUserPurchaseInfo = (NewPurchaseAdapterBean)parent.getItemAtPosition(position);
                    if (beanUserPurchaseInfo != null) {
                        Intent i = new Intent(MyBidsListActivity.this, Quote_DetailActivity.class);
                        i.putExtra("extra_beanUserPurchaseInfo", beanUserPurchaseInfo);
                        i.putExtra("extra_viewType", 1);
                        startActivity(i);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // Voice playback stops when its row scrolls out of sight.
        getMediaHelper().bindScrollListener(this);

        purchaseAdapter = new NewPurchaseAdapter(this, getListView());
        setAdapter(purchaseAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        getDialogHelper().titleView.setText(R.string.text_my_purchase_list);
        getDialogHelper().showBackButton();
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Without a token nothing is requested and no load result is reported.
        if (getUserInfo().hasToken()) {
            refreshing =isRefresh;
            showLoading(refreshing);

            //加载供应报价（竞价）信息
            getUserService().deleteData(nextPage(refreshing), 20, new ProxyCallback() {
                final ArrayList<NewPurchaseAdapterBean> items = new ArrayList<NewPurchaseAdapterBean>();

                @Override
                public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) {
                    handleResponse((ImApiResponse) responseObject, responseData);
                }

                @Override
                public void onError(Exception ex) {
                    onLoadError(ex);
                }

                public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                    if (response.isSuccess()) {
                        // A failed response leaves items empty, so refreshTask reports an empty
                        // load and, on a refresh, clears the adapter.
                        items.clear();
                        items.addAll(NewPurchaseAdapterBean.convertData(MyBidsListActivity.this, response.dataArray));
                    } else {
                        getPhotoHelper().showErrorTipsRes(response, R.string.text_load_failure);
                    }

                    mainHandler.post(refreshTask);
                }

                final Runnable refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            purchaseAdapter.clearItems();
                        }
                        purchaseAdapter.addAll(items);
                        purchaseAdapter.notifyDataSetChanged();

                        onLoadSuccess(refreshing,items.isEmpty());
                        // Items are cleared once they are in the adapter, so this callback's list
                        // holds nothing after the hand-off.
                        items.clear();
                        // After a refresh, the host's onAddToCart is called when the host is a
                        // MainActivity.
                        if(refreshing && getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).onAddToCart();
                    }
                };
            });
        }
    }

    @Override
    protected View createEmptyView() {
        // Replaces the base empty view with the shop-list empty layout and the my-purchase empty
        // text; it is inflated without a parent.
        View emptyview = getLayoutInflater().inflate(R.layout.store_list_is_empty,null);
        ((android.widget.TextView) emptyview.findViewById(R.id.text_empty)).setText(R.string.text_my_purchase_is_empty);
        return emptyview;
    }

    @Override
    protected boolean onAddToCart() {
        return true;
    }
}
