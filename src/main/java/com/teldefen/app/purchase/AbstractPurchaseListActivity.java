/*
 * Base for the demand lists: it loads pages of 20 items from the user service, shows them through
 * a NewPurchaseAdapter, and opens PurchaseDetailActivity with view type 0 when a row is tapped.
 * Subclasses change what is requested by overriding getListType and getSearchKeyword. loadData
 * skips the request for the search subclass when its keyword is empty, and for the "with me"
 * subclass when no token is held. Each request's callback collects the parsed items, then posts
 * itself to mainHandler, so its run method is what changes the adapter. City-change events restart
 * the list through refresh.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.adapter.NewPurchaseAdapter;
import com.teldefen.adapter.bean.CityListBean;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.ProvinceCityBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

/**
 * 需求列表基类<br/>
 */
public class AbstractPurchaseListActivity extends AbstractListActivity {

    public boolean enableLoad = true;
    public String purchaseTag;
    /**
     * Refresh flag of the latest loadData call, read back by the posted runnable to decide whether
     * to clear the adapter first.
     */
    private boolean isRefreshing;

    private NewPurchaseAdapter purchaseAdapter;

    private AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NewPurchaseAdapterBean beanUserPurchaseInfo = (NewPurchaseAdapterBean)parent.getItemAtPosition(position);
                    if (beanUserPurchaseInfo != null) {
                        Intent i = new Intent(AbstractPurchaseListActivity.this, PurchaseDetailActivity.class);
                        i.putExtra("extra_beanUserPurchaseInfo", beanUserPurchaseInfo);
                        i.putExtra("extra_viewType", 0);
                        startActivity(i);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseAdapter = new NewPurchaseAdapter(this, getListView());
        setAdapter(purchaseAdapter);
        getListView().setOnItemClickListener(itemClickListener);
        getDialogHelper().navBar.setVisibility(View.GONE);
    }

    @Override
    public void loadData(boolean isRefresh) {
        if (this instanceof PurchaseSearchListActivity) {
            if (StringUtils.isEmpty(getSearchKeyword())) {
                return;
            }
        }
        // 该列表需要登录才能查看
        if((this instanceof PurchaseWithMeListActivity)){
            if(! getUserInfo().hasToken()) {
                // Ends the load with the empty flag false, without sending any request.
                onLoadSuccess(isRefresh, false);
                return;
            }
        }
        isRefreshing = isRefresh;
        showLoading(isRefreshing);

        // Recomputed on every load from the user's category text at index 0.
        purchaseTag = getUserInfo().getCategoryText(this, 0);

        getUserService().requestData(TabView2Activity.selectedCityId,getListType(), nextPage(isRefreshing), 20, getSearchKeyword(), new ProxyCallback() {
            final ArrayList<NewPurchaseAdapterBean> items =new ArrayList<NewPurchaseAdapterBean>();

            @Override
            public void onFinish(Object responseObject, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) responseObject, responseData);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData responseData) {
                if (response.isSuccess()) {
                    // On success the list is replaced with the parsed page. On failure it stays as
                    // it was, which is empty for a fresh callback, so run then reports an empty
                    // load and, on a refresh, clears the adapter.
                    items.clear();
                    items.addAll(NewPurchaseAdapterBean.convertData(AbstractPurchaseListActivity.this, response.dataArray));
                } else {
                    getPhotoHelper().showErrorTipsRes(response, R.string.text_load_failure);
                }

                mainHandler.post(this);
            }

            @Override
            public void run() {
                if (isRefreshing) {
                    purchaseAdapter.clearItems();
                }
                purchaseAdapter.addAll(items);
                purchaseAdapter.notifyDataSetChanged();

                onLoadSuccess(isRefreshing,items.isEmpty());
                items.clear();
                // After a refresh, onAddToCart is called on the host when the host is a
                // MainActivity.
                if(isRefreshing && getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).onAddToCart();
            }

            @Override
            public void onError(Exception ex) {
                onLoadError(ex);
            }
        });
    }

    @Override
    protected boolean onAddToCart() {
        return true;
    }

    /**
     * 地理位置
     */
    public void onEventMainThread(CityListBean cityList){
        // A non-null city list, like the city bean in the next handler, restarts the list through
        // refresh.
        if(cityList != null){
                refresh();
        }
    }

    public void onEventMainThread(ProvinceCityBean.CityBean cityBean){
        if(cityBean != null){
           refresh();;
        }
    }

    /**
     * Subclasses override this and getSearchKeyword to choose what the request asks for; the base
     * asks for type 1 with no keyword.
     */
    public int getListType() {
        return 1;
    }

    public String getSearchKeyword() {
        return null;
    }

    @Override
    protected Activity getActivity() {
        // The list runs inside a parent activity, so the parent is what getActivity returns here.
        return getParent();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.text_purchase_list_is_empty);
    }

    public String sourceTag = null;
}
