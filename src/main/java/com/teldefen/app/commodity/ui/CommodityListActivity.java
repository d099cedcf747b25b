/*
 * Shows a paged list of commodities for the user's store and, when one is tapped, submits it as a
 * bid against the purchase passed in the launching intent. loadData requests pages through the
 * user service, merges each page into the commodities list and posts refreshRunnable on
 * mainHandler to rebuild the adapter. A tap goes through itemClickListener to bidCommodity, which
 * sends the commodity's price, unit, description and product ID with the purchase's
 * userPurchaseId. On a successful bid the activity posts a ValueBean on the default EventBus, may
 * open account authentication, and finishes.
 */
package com.teldefen.app.commodity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.app.commodity.adapter.CommodityListAdapter;
import com.teldefen.app.commodity.model.CommodityModel;
import com.teldefen.app.me.AuthenticateAccountActivity;
import com.teldefen.event.ValueBean;
import com.teldefen.presenter.CategoryDbPresenter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommodityListActivity extends AbstractListActivity {

    private CommodityListAdapter commodityListAdapter;

    /**
     * Holds every item loaded since the last refresh, in load order. Each response replaces it
     * with a new list rather than changing it in place.
     */
    private List<CommodityModel> commodities = new ArrayList<>();

    /**
     * Read once from the "extraIsObj" intent extra. bidCommodity reads its userPurchaseId, so that
     * extra must be present before any item is tapped.
     */
    private NewPurchaseAdapterBean purchaseBean;

    private CategoryDbPresenter categoryDbPresenter;

    /**
     * True after a response that brought no items, and passed on to onLoadSuccess.
     */
    private boolean isEmpty;

    /**
     * Taken from the user info at creation and sent with every page request.
     */
    private int storeId;

    private SharedPreferences categoryPrefs;

    private SharedPreferences carPrefs;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its list view already exists when the
        // superclass setup runs.
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        context = this;
        storeId = getUserInfo().storeID;
        categoryPrefs = getSharedPreferences("category_type_category", Context.MODE_PRIVATE);
        carPrefs = getSharedPreferences("category_type_car", Context.MODE_PRIVATE);
        purchaseBean = (NewPurchaseAdapterBean) getIntent().getSerializableExtra("extraIsObj");

        categoryDbPresenter = new CategoryDbPresenter();
        initViews();
    }

    private void initViews() {
        getDialogHelper().titleView.setText(R.string.text_title_commodity_list);
        getDialogHelper().showBackButton();
        // The adapter starts empty and is filled only by refreshRunnable.
        commodityListAdapter = new CommodityListAdapter(this, getListView());
        setAdapter(commodityListAdapter);

        getListView().setBackgroundColor(ContextCompat.getColor(this, R.color.teldefen_app_bg_color));
        getListView().setOnItemClickListener(itemClickListener);
    }

    @Override
    public void loadData(final boolean isRefresh) {
        // Asks for 20 items per page. The page number comes from nextPage, which starts again at
        // 1 on a refresh.
        getUserService().loadData(1, storeId, nextPage(isRefresh), 20, new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData resData) throws UnsupportedEncodingException, JSONException {
                // Forwards to onLoadResponse so the result is handled as an ImApiResponse.
                onLoadResponse((ImApiResponse) result, resData);
            }

            public void onLoadResponse(ImApiResponse result, RequestCallback.ResponseData resData) throws UnsupportedEncodingException, JSONException {
                // Inside this anonymous class, super refers to ProxyCallback, so its own finish
                // handling runs before the page is merged.
                super.onFinish(result, resData);
                List<CommodityModel> page = null;
                if (result != null && result.dataArray != null) {
                    // Each response is appended to the commodities list; a refresh starts it over.
                    // refreshRunnable clears the adapter and refills it from the whole list.
                    page = new Gson().fromJson(result.dataArray.toString(), new TypeToken<List<CommodityModel>>() {
                    }.getType());
                    LogUtils.e("dev", result.dataArray.toString());
                }
                // Builds a new list with the old items first, unless this is a refresh, and then
                // the page. Example: with 20 items held, a next page of 5 gives 25, while on a
                // refresh the same 5 replace the 20. A null result or null dataArray adds nothing.
                List<CommodityModel> merged = new ArrayList<>();
                if (!isRefresh && commodities != null) {
                    merged.addAll(commodities);
                }
                if (page != null) {
                    merged.addAll(page);
                }
                commodities = merged;
                // The adapter is rebuilt only when this page has items. Posting to mainHandler
                // keeps adapter changes on the main thread.
                if (page != null && page.size() > 0) {
                    isEmpty = false;
                    mainHandler.post(refreshRunnable);
                } else {
                    // An empty response marks the list as having no more data until a later
                    // response returns items.
                    isEmpty = true;
                }
                // Called for every response that gets this far, so the list's paging state is
                // updated even when the page is empty.
                onLoadSuccess(isRefresh, isEmpty);
            }
        });
    }

    @Override
    protected boolean onAddToCart() {
        return true;
    }

    @Override
    protected View createEmptyView() {
        // Supplies the view the list shows when it has no rows, with the default no-commodity
        // text.
        View view = getLayoutInflater().inflate(R.layout.store_list_is_empty, null);
        ((TextView) view.findViewById(R.id.text_empty)).setText(getResources().getString(R.string.text_nodata_commodity_default));
        return view;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // parent.getItemAtPosition reads from the adapter the ListView actually holds, so the
            // position is resolved even if the list has header rows.
            CommodityModel commodity = (CommodityModel) parent.getItemAtPosition(position);
            bidCommodity(commodity);
        }
    };


    /**
     * Replaces the adapter's contents with the whole commodities list, so the pages appended by
     * loadData appear in order without earlier pages being repeated.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            commodityListAdapter.clearItems();
            commodityListAdapter.addAll(commodities);
            commodityListAdapter.notifyDataSetChanged();
        }
    };

    public void bidCommodity(final CommodityModel commodity) {
        // The loading indicator is dismissed in handleBidResponse. The onError path leaves it to
        // handleError.
        getPhotoHelper().showLoading();
        String unit = commodity.getUnit();
        String productDesc = commodity.getProductDesc();
        long productId = commodity.getProductID();
        // The price is sent in its string form, and the third argument is fixed at 0.
        getUserService().requestData(purchaseBean.userPurchaseId, String.valueOf(commodity.getPrice()), 0, unit, productDesc, productId, new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                handleBidResponse((ImApiResponse) result, responseData);
            }

            public void handleBidResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
                getPhotoHelper().dismissLoading();
                if (result.isSuccess()) {
                    getPhotoHelper().showToast(R.string.text_bid_successful);
                    // Components subscribed to the default EventBus receive the bid's price
                    // string, status and description.
                    EventBus.getDefault().post(new ValueBean(String.valueOf(commodity.getPrice()), commodity.getStatus(), commodity.getProductDesc()));
                    // users whose account is not yet authenticated are sent to authentication
                    if (getUserInfo().applyStatus != 3 && getUserInfo().applyStatus != 1) {
                        Intent intent = new Intent(CommodityListActivity.this, AuthenticateAccountActivity.class);
                        intent.putExtra("visi", true);
                        startActivityFromBottom(intent);
                    }
                    // finish runs after the authentication screen has been started, so a
                    // successful bid always closes this list, whichever branch ran.
                    finish();
                } else {
                    // On failure the list stays open so that another item can be tried.
                    getPhotoHelper().showErrorTipsRes(result, R.string.text_bid_failure);
                }
            }

            @Override
            public void onError(Exception e) {
                getPhotoHelper().handleError(e);
            }
        });
    }
}
