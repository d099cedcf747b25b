/*
 * Searches shops by keyword, city and one shop type (a category or a car logo), and shows the
 * results in the base class's paged grid. Typing, picking a city from the popup and choosing a
 * type in ShopTypeActivity each update the filter fields and call refresh(). loadData passes those
 * fields to listPresenter.queryByPage and sends the reply through searchListener. The refresh flag
 * and the searchSeq/freshSeq counters are shared by these paths, so a late page reply cannot
 * append to a list that a newer refresh has replaced. The city list is fetched once in onCreate
 * and fills cityList and the popup adapter side by side.
 */
package com.teldefen.app.purchase;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.ShopDetailAdapter;
import com.teldefen.adapter.SimpleTextAdapter;
import com.teldefen.adapter.bean.CityListBean;
import com.teldefen.adapter.bean.ProductListBeans;
import com.teldefen.app.purchase.model.BaseType;
import com.teldefen.app.purchase.model.CarLogos;
import com.teldefen.app.purchase.model.Category;
import com.teldefen.popup.ListPopup;
import com.teldefen.presenter.BaseListPresenter;
import com.teldefen.widget.ClearEditText;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractGridHeaderAndFooterActivity;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：用于搜索某个商铺
 */
public class ShopSearchListActivity extends AbstractGridHeaderAndFooterActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private BaseListPresenter listPresenter;//获取商品列表

    //顶部控件
    private LinearLayout topLayout;
    private ClearEditText searchEdit;
    private LinearLayout cityLayout;//选择城市布局
    private TextView cityText;//选择城市文字
    private TextView categoryText;//所选分类文字
    private LinearLayout categoryLayout;//选择车辆的车标布局
    private TextView cancelText;//取消按钮

    //属性
    private BaseType selectedType;//当前所选择的车标或分类的对象
    private ListPopup cityPopup;//城市的弹窗
    /**
     * Shared by every request. loadData, the search watcher and the city click set it. Each search
     * response sets it back to the value its own request was started with before it is handled.
     */
    private boolean refresh;//是否为刷新

    /**
     * Incremented by every loadData call, so each request gets a unique, increasing number that
     * its callback captures.
     */
    private int searchSeq;//最近一次搜索请求的序号
    /**
     * Holds the number of the newest refresh request; replies from requests numbered below it are
     * dropped in loadData's callback.
     */
    private int freshSeq;//最近一次刷新请求的序号

    private SimpleTextAdapter cityAdapter;

    /**
     * Parallel to the names given to cityAdapter: index 0 is the all-regions entry with id 0, so a
     * popup row position indexes straight into this list.
     */
    private List<CityListBean> cityList = new ArrayList<CityListBean>();
    /**
     * Only one of categoryCode and logoCode carries a real code at a time (see
     * applyShopTypeFilter); resetFilters sets both to "0", while a deselected type sets both to
     * "".
     */
    private String categoryCode;//分类的编码
    private String logoCode;//车标的编码
    /**
     * 0 means no city filter, the same id as the all-regions entry.
     */
    private int cityId;//所选择城市的id

    /**
     * arrow_g is shown while the city popup is closed and arrow_o while it is open.
     */
    private Drawable arrow_g;
    private Drawable arrow_o;

    private ShopDetailAdapter productAdapter;

    /**
     * A keyword change sets this true; a city or type pick sets it false. An empty refresh result
     * hides topLayout only while it is true, so the filter bar stays reachable when a filter
     * matched nothing.
     */
    private boolean topVisibleOnEmpty = true;//无条件筛选且列表无数据时，隐藏顶部悬浮

    //搜索框的监听
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke starts a fresh, unfiltered query, so the keyword is searched over all
            // cities and types.
            refresh = true;
            topVisibleOnEmpty = true;
            //搜索的时候重置条件筛选
            resetFilters();
            refresh();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //实现加载更多
    @Override
    public void loadData(boolean startFresh) {
        // The mode goes into the shared field and is also copied to a final local, so the callback
        // can restore this request's own value even if another request has changed the field
        // meanwhile.
        this.refresh = startFresh;
        final boolean fresh = startFresh;
        // Example: a load-more request gets seq 3. The user then types, which starts a refresh
        // with seq 4 and sets freshSeq to 4. The reply for 3 is discarded when it arrives, while a
        // later load-more with seq 5 is still accepted.
        final int seq = ++searchSeq;
        if (fresh) {
            freshSeq = seq;
        }

        // The keyword is trimmed, so leading or trailing spaces do not change the query.
        String key = searchEdit.getText().toString().trim();

        listPresenter.queryByPage(key, nextPage(refresh), cityId, logoCode, categoryCode, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData info) throws UnsupportedEncodingException, JSONException {
                // Drops replies from requests started before the newest refresh; errors in onError
                // are passed on without this check.
                if (seq < freshSeq) {
                    return;
                }
                // Restores this request's mode, because handleSearchResult reads the shared field
                // rather than a parameter.
                refresh = fresh;
                searchListener.onFinish(response, info);
            }

            @Override
            public void onError(Exception e) {
                searchListener.onError(e);
            }
        });
    }

    //获取搜索后的返回结果
    private ProxyCallback<ImApiResponse> searchListener = new ProxyCallback<ImApiResponse>() {
        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData info) {
            handleSearchResult(response, info);
        }

        public void handleSearchResult(ImApiResponse response, RequestCallback.ResponseData info) {
            // Captured before posting, so the Runnable sees this reply's mode even if the field
            // changes before it runs.
            final boolean fresh = refresh;
            if (response.isSuccess()) {
                // A refresh replaces the list; a load-more appends to it.
                if (refresh) {
                    productAdapter.getProducts().clear();
                }
                final ProductListBeans productListBeans = new ProductListBeans(response.dataArray);
                productAdapter.addProducts(productListBeans.list);
                finishLoad(refresh, productListBeans.list.isEmpty());

                // The Runnable uses the refresh value this response arrived with.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The filter bar is hidden only for an empty refresh that followed a
                        // keyword change; empty load-more pages and empty results after a city or
                        // type pick keep it visible.
                        if (fresh && productListBeans.list.size() == 0 && topVisibleOnEmpty) {//下拉刷新为零，单不是城市选择而造成的为零，则隐藏顶部
                            topLayout.setVisibility(View.GONE);
                        } else {
                            topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                getPhotoHelper().showResponseError(response, "未有对应结果");
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            getPhotoHelper().handleError(e);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_search_act);
        super.onCreate(savedInstanceState);

        initViews();

        listPresenter = new BaseListPresenter(this);
        cityAdapter = new SimpleTextAdapter(this, this.getGridView());
        productAdapter = new ShopDetailAdapter(this, this.getGridView());

        setClickListeners2(cancelText, cityLayout, categoryLayout);
        searchEdit.addTextChangedListener(searchTextWatcher);

        cityPopup = new ListPopup(this, topLayout);
        cityAdapter.setItemClickListener(cityClickListener);
        cityPopup.setAdapter(cityAdapter);

        this.setAdapter(productAdapter);
        getGridView().setOnItemClickListener(this);

        //获取城市列表信息
        listPresenter.loadRecords(new CityListCallback());

    }

    private void initViews() {
        searchEdit = (ClearEditText) findViewById(R.id.search_shop_item);
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        cityLayout = (LinearLayout) findViewById(R.id.layout_city);
        categoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        categoryText = (TextView) findViewById(R.id.txt_category);
        cityText = (TextView) findViewById(R.id.txt_city);


        // setCompoundDrawables draws with each drawable's current bounds, so both arrows get
        // bounds of their minimum size here; with empty bounds they would not show.
        arrow_g = ContextCompat.getDrawable(this, R.drawable.icon_v_g);
        arrow_g.setBounds(0, 0, arrow_g.getMinimumWidth(), arrow_g.getMinimumHeight());
        arrow_o = ContextCompat.getDrawable(this, R.drawable.icon_v_o);
        arrow_o.setBounds(0, 0, arrow_o.getMinimumWidth(), arrow_o.getMinimumHeight());
        cityText.setCompoundDrawables(null, null, arrow_g, null);
    }

    /**
     * Registers this activity as the click handler of each given view; onClick then dispatches by
     * view id.
     */
    private void setClickListeners2(View... clickListeners) {
        for (View v : clickListeners) {
            v.setOnClickListener(this);
        }
    }

    //清空筛选条件
    private void resetFilters() {
        // "0" stands for no category or logo, and cityId 0 for all regions.
        categoryCode = "0";
        logoCode = "0";
        cityId = 0;

        // Clears the code stored on the selected type object itself, so the next trip to
        // ShopTypeActivity sends no "id" extra; selectedType itself stays set.
        if (selectedType != null) {
            //重置车标和分类
            if (selectedType instanceof CarLogos) {
                ((CarLogos) selectedType).setLogoCode("");
            } else if (selectedType instanceof Category) {
                ((Category) selectedType).setCategoryCode("");
            }
        }

        //重置城市
        cityText.setText("全部地区");
        cityText.setTextColor(ContextCompat.getColor(this, R.color.black));
        cityText.setCompoundDrawables(null, null, arrow_g, null);
        //重置车标和分类
        categoryText.setText("主营");

    }

    //点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cancel://取消
                finish();
                break;
            case R.id.layout_category:
                // Request code 0 is the one onActivityResult checks; the current code is passed as
                // "id" only when it is non-empty.
                Intent intent = new Intent(this, ShopTypeActivity.class);
                if (selectedType != null) {
                    if (selectedType instanceof CarLogos) {
                        if (StringUtils.isNotEmpty(((CarLogos) selectedType).getLogoCode())) {
                            intent.putExtra("id", ((CarLogos) selectedType).getLogoCode());
                        }
                    } else if (selectedType instanceof Category) {
                        if (StringUtils.isNotEmpty(((Category) selectedType).getCategoryCode())) {
                            intent.putExtra("id", ((Category) selectedType).getCategoryCode());
                        }
                    }
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.layout_city:
                // Toggles the popup and keeps the arrow and text color in step with its open or
                // closed state.
                if (cityPopup.isShowing()) {
                    cityText.setCompoundDrawables(null, null, arrow_g, null);
                    cityText.setTextColor(ContextCompat.getColor(this, R.color.black));
                    cityPopup.hide();
                } else {
                    cityText.setCompoundDrawables(null, null, arrow_o, null);
                    cityText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
                    cityPopup.show();
                }

                break;
            default:
                break;
        }
    }

    //城市分类列表的点击事件
    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position. It is valid for cityList because handleCityList
            // added names and beans to both lists in the same order.
            int position = (int) v.getTag();
            cityId = cityList.get(position).cityId;
            cityText.setText(cityList.get(position).cityName);
            refresh = true;
            cityText.setCompoundDrawables(null, null, arrow_g, null);
            cityText.setTextColor(ContextCompat.getColor(ShopSearchListActivity.this, R.color.black));
            cityPopup.hide();
            topVisibleOnEmpty = false;
            refresh();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ProductDetailActivity.class);
        intent.putExtra("extra_productId", ((ProductListBeans) productAdapter.getProducts().get(position)).productID);
        intent.putExtra("is_from", 3);
        startActivity(intent);
    }

    //页面返回时的数据传参
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                //获取车标或分类的对象
                BaseType type = (BaseType) data.getSerializableExtra("shop_type");
                //当前车标或分类的是车标还是分类
                String is_location = data.getStringExtra("shop_type_code");
                // With no current type, the returned one is simply adopted.
                if (selectedType == null) {
                    selectedType = type;
                    if (selectedType instanceof CarLogos) {
                        categoryText.setText(((CarLogos) selectedType).getLogoName());
                        applyShopTypeFilter(is_location, ((CarLogos) selectedType).getLogoCode());
                    } else if (selectedType instanceof Category) {
                        categoryText.setText(((Category) selectedType).getCategoryName());
                        applyShopTypeFilter(is_location, ((Category) selectedType).getCategoryCode());
                    }
                } else if (selectedType instanceof CarLogos && type instanceof CarLogos && ((CarLogos) selectedType).getLogoCode().equals(((CarLogos) type).getLogoCode())) {
                    selectedType = null;
                    categoryText.setText(R.string.text_shop_all);
                    applyShopTypeFilter("", "");
                } else if (selectedType instanceof Category && type instanceof Category && ((Category) selectedType).getCategoryCode().equals(((Category) type).getCategoryCode())) {
                    selectedType = null;
                    categoryText.setText(R.string.text_shop_all);
                    applyShopTypeFilter("", "");
                } else {
                    // A different type replaces the current one, and its code is routed by the
                    // grid it came from.
                    selectedType = type;
                    if (selectedType instanceof CarLogos) {
                        categoryText.setText(((CarLogos) selectedType).getLogoName());
                        applyShopTypeFilter(is_location, ((CarLogos) selectedType).getLogoCode());
                    } else if (selectedType instanceof Category) {
                        categoryText.setText(((Category) selectedType).getCategoryName());
                        applyShopTypeFilter(is_location, ((Category) selectedType).getCategoryCode());
                    }
                }
                // The new codes take effect only in the fresh query that refresh() starts here.
                topVisibleOnEmpty = false;
                refresh();
            }
        }
    }


    /**
     * Routes the code by the picker grid it came from: "byjCode" fills categoryCode, "allCarCode"
     * fills logoCode, and the other code is blanked; any other source clears both. Example: a logo
     * with code "12" from the all-logos grid gives categoryCode "" and logoCode "12".
     */
    private void applyShopTypeFilter(String is_location, String code) {
        if ("byjCode".equals(is_location)) {
            setFilterCodes(code, "");
        } else if ("allCarCode".equals(is_location)) {
            setFilterCodes("", code);
        } else {
            setFilterCodes("", "");
        }
    }

    //设置分类和车标的筛选编码
    private void setFilterCodes(String categoryCode, String logoCode) {
        this.categoryCode = categoryCode;
        this.logoCode = logoCode;
    }

    //获取对应的城市
    private class CityListCallback extends ProxyCallback<ImApiResponse> {
        @Override
        public void onFinish(ImApiResponse response, RequestCallback.ResponseData info) {
            handleCityList(response, info);
        }

        /**
         * Builds names and beans side by side, starting with an all-regions entry with id 0.
         * Missing or empty objects are skipped in both lists, so indexes stay aligned. If the
         * array is empty, the adapter gets an empty name list and no all-regions entry is added.
         */
        public void handleCityList(ImApiResponse response, RequestCallback.ResponseData info) {
            if (response.isSuccess()) {
                List<String> nameList = new ArrayList<String>();
                JSONArray jsonArray = response.dataArray;

                if (JSONUtils.isNotEmpty(jsonArray)) {

                    //添加全部城市的选项
                    CityListBean cityListBean = new CityListBean();
                    cityListBean.cityName = "全部地区";
                    cityListBean.cityId = 0;
                    cityList.add(cityListBean);
                    nameList.add(cityListBean.cityName);

                    //获取城市数据
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (JSONUtils.isNotEmpty(jsonObject)) {
                            CityListBean cityListBeanInfo = new CityListBean(jsonObject);
                            cityList.add(cityListBeanInfo);
                            nameList.add(cityListBeanInfo.cityName);
                        }
                    }
                }
                cityAdapter.setItems(nameList);
                // Posts this callback as a Runnable, so run() notifies the adapter on the
                // handler's thread.
                mainHandler.post(this);
            }

        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            getPhotoHelper().handleError(e);
        }

        @Override
        public void run() {
            super.run();
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.text_search_shoplist_empty);
    }

}
