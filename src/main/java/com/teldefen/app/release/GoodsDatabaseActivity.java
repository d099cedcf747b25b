/*
 * Shows a paged list of products filtered by a category code, a series code, a brand id or a
 * keyword, all read from the intent in onCreate. onCreate also picks the title, records a
 * category, series or brand search in the search history, and sets up the adapter. loadData asks
 * getUserService().requestData for 20 products per page and posts the callback to the main thread,
 * which fills the adapter. A row's own click listener posts a RecordBean and closes the screen,
 * while a tap on the item opens ProductDetailActivity. Any BrandChosenEvent also closes the
 * screen.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.ProductDatabaseAdapter;
import com.teldefen.adapter.bean.ProductAdapterBean;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.RecordBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品库: the products of a category ("categotyId"), a series ("seriseId"), a brand ("brandId") or a
 * keyword ("keword"). A category, series or brand search is kept in prefs "search_history" as
 * "id,info,name,type" under its info, for SearchGoodsActivity's history.
 */
public class GoodsDatabaseActivity extends AbstractListActivity implements AdapterView.OnItemClickListener {

    private ProductDatabaseAdapter productAdapter;
    private String keyword;
    private String categoryCode;
    private String seriesCode;
    /**
     * Stays -1 unless a "brandId" extra is given, and is passed to requestData as it is.
     */
    private long brandId = -1;
    /**
     * Read from "isAllCar", 0 when that extra is absent.
     */
    private int isGeneral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, the same order ModelSearchActivity and
        // MyPurchase_All_Activity use.
        setContentView(R.layout.goods_database);
        super.onCreate(savedInstanceState);
        getDialogHelper().showBackButton();
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keword");
        categoryCode = intent.getStringExtra("categotyId");
        seriesCode = intent.getStringExtra("seriseId");
        isGeneral = intent.getIntExtra("isAllCar", 0);
        // The keyword is the title unless a filter is set. Category wins over series, and series
        // over brand, so only the first non-empty one is saved (type 1, 2 or 3) and gives the
        // title from its own "*_search_info" extra.
        String title = keyword;
        if (StringUtils.isNotEmpty(categoryCode)) {
            title = intent.getStringExtra("category_search_info");
            saveHistory(categoryCode, title, intent.getStringExtra("searchName"), 1);
        } else if (StringUtils.isNotEmpty(seriesCode)) {
            title = intent.getStringExtra("model_search_info");
            saveHistory(seriesCode, title, intent.getStringExtra("searchName"), 2);
        } else if (StringUtils.isNotEmpty(intent.getStringExtra("brandId"))) {
            // A "brandId" that is not numeric makes parseLong throw NumberFormatException.
            brandId = Long.parseLong(intent.getStringExtra("brandId"));
            title = intent.getStringExtra("brand_search_info");
            saveHistory(String.valueOf(brandId), title, intent.getStringExtra("searchName"), 3);
        }
        getDialogHelper().titleView.setText(title == null ? "" : title);

        productAdapter = new ProductDatabaseAdapter(this, getListView());
        productAdapter.itemClickListener = productClickListener;
        setAdapter(productAdapter);
        getListView().setOnItemClickListener(this);
    }

    /**
     * "search_content" holds the infos, comma-joined, and each info is also a key to
     * "id,info,name,type". With content "A", info "B" gives "A,B". Saving "A" again leaves the
     * list alone but rewrites A's record. Wrapping both sides in commas stops "A" from matching
     * inside "AB". An empty or null info saves nothing.
     */
    private void saveHistory(String id, String info, String name, int type) {
        if (StringUtils.isEmpty(info)) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("search_history", MODE_PRIVATE);
        String content = prefs.getString("search_content", "");
        if ("".equals(content)) {
            content = info;
        } else if (!("," + content + ",").contains("," + info + ",")) {
            content = content + "," + info;
        }
        prefs.edit().putString("search_content", content)
                .putString(info, id + "," + info + "," + (name == null ? "" : name) + "," + type).apply();
    }

    @Override
    public void loadData(final boolean refresh) {
        getUserService().requestData(categoryCode, brandId, seriesCode, nextPage(refresh), 20, keyword, isGeneral,
                new ProxyCallback<ImApiResponse>() {
                    // Filled on the callback's thread and read in run once it is posted to the
                    // main thread.
                    final List<ProductAdapterBean> products = new ArrayList<ProductAdapterBean>();

                    @Override
                    public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                        // A success with an empty array still posts run, which adds nothing and
                        // reports the end (0 < 20). A failure reports an error and posts nothing.
                        if (response.isSuccess() && JSONUtils.isNotEmpty(response.dataArray)) {
                            for (int i = 0; i < response.dataArray.length(); i++) {
                                products.add(new ProductAdapterBean(response.dataArray.optJSONObject(i)));
                            }
                        } else if (!response.isSuccess()) {
                            onLoadError(new Exception("request failed"));
                            return;
                        }
                        // The callback is itself the Runnable whose run updates the adapter on the
                        // main thread.
                        mainHandler.post(this);
                    }

                    @Override
                    public void onError(Exception e) {
                        onLoadError(e);
                    }

                    @Override
                    public void run() {
                        if (refresh) {
                            productAdapter.clearItems();
                        }
                        productAdapter.addAll(products);
                        productAdapter.notifyDataSetChanged();
                        // A short page is the last. With 7 items loading ends, and with 20 another
                        // page is asked for.
                        onLoadSuccess(refresh, products.size() < 20);
                    }
                });
    }

    private View.OnClickListener productClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row view's tag carries its ProductAdapterBean. The event sends the id and "brand
            // category model" text back before the screen closes.
            ProductAdapterBean product = (ProductAdapterBean) v.getTag();
            EventBus.getDefault().post(new RecordBean(product.productID,
                    product.productBrand + " " + product.categoryName + " " + product.productModel, 0));
            finish();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions without a product (null) are skipped.
        ProductAdapterBean product = (ProductAdapterBean) parent.getItemAtPosition(position);
        if (product != null) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("extra_productId", product.productID);
            startActivity(intent);
        }
    }

    public void onEventMainThread(BrandChosenEvent event) {
        if (event != null) {
            finish();
        }
    }
}
