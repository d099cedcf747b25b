/*
 * Lists shops page by page, filtered by a category or car-logo choice and by city.
 * onActivityResult and applyTypeCodes turn the choice made in ShopTypeActivity into logoCode or
 * carModelCode. The city popup sets cityId, and each change calls refresh; loadData sends whatever
 * filters are current with each page request. Cities come from a separate request whose callback
 * fills cityList and the popup's adapter in step. Tapping a shop opens ShopDetailActivity with its
 * store id, and an open-shop button is shown or hidden from the user's profile on resume and on
 * summary events.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.ShopListAdapter;
import com.teldefen.adapter.SimpleTextAdapter;
import com.teldefen.adapter.bean.CityListBean;
import com.teldefen.adapter.bean.ShopListBean;
import com.teldefen.app.me.MyShopActivity;
import com.teldefen.app.purchase.model.BaseType;
import com.teldefen.app.purchase.model.CarLogos;
import com.teldefen.app.purchase.model.Category;
import com.teldefen.event.SummaryBean;
import com.teldefen.popup.ListPopup;
import com.google.gson.Gson;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.RequestCallback;
import com.bellatro.client.android.service.ProxyCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class ShopListActivity extends AbstractListActivity implements View.OnClickListener {
    /**
     * Sent as a string with each page request, 20 shops per page.
     */
    private final int pageSize = 20;
    private ShopListAdapter shopAdapter;
    private ListPopup filterPopup;
    private SimpleTextAdapter cityAdapter;
    /**
     * Filled only by CityListCallback, in the same order as the popup's titles, so a popup row's
     * position indexes this list directly.
     */
    List<CityListBean> cityList = new ArrayList<>();

    private LinearLayout cityLayout;
    private LinearLayout categoryLayout;
    private LinearLayout topLayout;
    private TextView categoryText;
    private TextView cityText;
    private Button openShopButton;
    private ImageView searchImage;
    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;
    private String logoCode;
    private String carModelCode;
    /**
     * Starts at 0, the id given to the leading all-areas entry.
     */
    private int cityId;
    private ShopListBean shopListData;
    /**
     * The current category or logo choice, or null when all shops are shown; onActivityResult
     * compares against it to toggle the filter off.
     */
    private BaseType selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.shop_list_act);
        super.onCreate(savedInstanceState);
        initViews();
        shopAdapter = new ShopListAdapter(this, getListView());
        setAdapter(shopAdapter);
        getListView().setOnItemClickListener(shopItemClickListener);
        getDialogHelper().titleView.setText(getResources().getString(R.string.text_stalls_name_tab));
        arrowDownDrawable = ContextCompat.getDrawable(this, R.drawable.icon_v_g);
        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds;
        // without them the arrow would not appear.
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());
        arrowUpDrawable = ContextCompat.getDrawable(this, R.drawable.icon_v_o);
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        // The city arrow starts pointing down; onClick flips it as the popup opens and closes.
        cityText.setCompoundDrawables(null, null, arrowDownDrawable, null);

    }

    /**
     * 初始化views
     */
    private void initViews() {
        cityLayout = (LinearLayout) findViewById(R.id.layout_city);
        categoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        categoryText = (TextView) findViewById(R.id.txt_category);
        cityText = (TextView) findViewById(R.id.txt_city);
        openShopButton = (Button) findViewById(R.id.btn_open_shop);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        searchImage = (ImageView) findViewById(R.id.img_search);
        openShopButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        // 城市筛选
        cityAdapter = new SimpleTextAdapter(this, getListView());
        // One popup, anchored to the top bar, serves the city list.
        filterPopup = new ListPopup(this, topLayout);
        cityAdapter.setItemClickListener(cityClickListener);
        filterPopup.setAdapter(cityAdapter);
        // The city request starts here, so the popup may open before its rows arrive.
        loadCityList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from MyShopActivity after filling in the profile
        // hides the button.
        updateOpenShopButton();
    }

    private void updateOpenShopButton() {
        // The button shows only for identity 1, 4 or 5, and only while the category text, name or
        // address is missing; every other case hides it.
        if (getUserInfo().identity == 1 || getUserInfo().identity == 4
                || getUserInfo().identity == 5) {
            if (getUserInfo().getCategoryText(this, 0).length() == 0
                    || StringUtils.isEmpty(getUserInfo().name)
                    || StringUtils.isEmpty(getUserInfo().address)) {
                openShopButton.setVisibility(View.VISIBLE);
            } else {
                openShopButton.setVisibility(View.GONE);
            }
        } else {
            openShopButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the category picker started in onClick.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // 选择的type
            BaseType type = (BaseType) data.getSerializableExtra("shop_type");
            // 选择的code
            String typeCode = data.getStringExtra("shop_type_code");

            // With no current choice the returned type is applied. A type that is neither CarLogos
            // nor Category is stored but leaves the label and codes as they were.
            if (selectedType == null) {
                selectedType = type;
                if (selectedType instanceof CarLogos) {
                    categoryText.setText(((CarLogos) selectedType).getLogoName());
                    applyTypeCodes(typeCode, ((CarLogos) selectedType).getLogoCode());
                } else if (selectedType instanceof Category){
                    categoryText.setText(((Category) selectedType).getCategoryName());
                    applyTypeCodes(typeCode, ((Category) selectedType).getCategoryCode());
                }

            }else{
                // Picking the current choice again clears it. For example, with Category code X
                // selected, returning Category X resets to all shops with empty codes, while
                // returning code Y or any CarLogos replaces the choice.
                if (selectedType instanceof CarLogos && type instanceof CarLogos
                        && ((CarLogos) selectedType).getLogoCode().equals(((CarLogos) type).getLogoCode())){
                    selectedType = null;
                    categoryText.setText(R.string.text_shop_all);
                    applyTypeCodes("", "");
                } else if (selectedType instanceof Category && type instanceof Category
                        && ((Category) selectedType).getCategoryCode().equals(((Category) type).getCategoryCode())){
                    selectedType = null;
                    categoryText.setText(R.string.text_shop_all);
                    applyTypeCodes("", "");
                }else {
                    selectedType = type;
                    if (selectedType instanceof CarLogos) {
                        categoryText.setText(((CarLogos) selectedType).getLogoName());
                        applyTypeCodes(typeCode, ((CarLogos) selectedType).getLogoCode());
                    } else if (selectedType instanceof Category) {
                        categoryText.setText(((Category) selectedType).getCategoryName());
                        applyTypeCodes(typeCode, ((Category) selectedType).getCategoryCode());
                    }
                }
            }
            // Every result on this path reloads the list with the updated codes.
            refresh();
        }
    }

    @Override
    public void loadData(final boolean refresh) {
        // Page number and size go as strings, along with the current logo, car-model and city
        // filters.
        getUserService().requestData(nextPage(refresh)+"", pageSize+"", logoCode, carModelCode, cityId, new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData raw) {
                ImApiResponse apiResponse = (ImApiResponse) result;
                handleShopResponse(apiResponse, raw);
            }

            @Override
            public void onError(Exception exception) {
                getPhotoHelper().handleError(exception);
            }

            public void handleShopResponse(ImApiResponse apiResponse, RequestCallback.ResponseData raw) {
                if (apiResponse.isSuccess()) {
                    // The whole raw reply is parsed with Gson into ShopListBean, and the refresh
                    // flag is passed on to updateShops.
                    shopListData = new Gson().fromJson(apiResponse.rawJson.toString(), ShopListBean.class);
                    if (shopListData.getData().size() >= 0){
                        shopAdapter.updateShops(shopListData, refresh);
                    }
                }
                // Runs after both success and failure, so the loading state ends either way; an
                // empty data array passes true as the second flag.
                onLoadSuccess(refresh, apiResponse.dataArray.length() == 0);
            }
        });
    }

    private void loadCityList() {
        getUserService().toggleData(new CityListCallback());
    }

    /**
     * 选择的标识码
     */
    private void applyTypeCodes(String flagCode, String typeCode) {
        // Only one of the two codes is ever set: byjCode routes the code to logo, allCarCode to
        // car model, and any other flag clears both. For example, (allCarCode, C1) leaves logo
        // empty and sets car model to C1.
        String logo = "";
        String carModel = "";
        if ("byjCode".equals(flagCode)) {
            logo = typeCode;
        }else if ("allCarCode".equals(flagCode)){
            carModel = typeCode;
        }
        setFilterCodes(logo, carModel);
    }

    /**
     * 设置筛选条件
     */
    private void setFilterCodes(String logoCode, String carModelCode) {
        this.logoCode = logoCode;
        this.carModelCode = carModelCode;
    }

    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag holds its position, which indexes cityList because both lists are
            // built together.
            int position = (Integer) v.getTag();
            cityId = cityList.get(position).cityId;
            cityText.setText(cityList.get(position).cityName);
            filterPopup.hide();
            refresh();
        }
    };

    private AdapterView.OnItemClickListener shopItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 点击店铺查看详情
            Intent intent = new Intent();
            intent.setClass(ShopListActivity.this, ShopDetailActivity.class);
            // The store id goes under put_key, the extra ShopDetailActivity reads as its storeId;
            // position indexes the adapter's shop data directly.
            intent.putExtra("put_key", shopAdapter.getShopList().getData().get(position).getStoreID());
            startActivityWithSlide(intent);
        }
    };

    /**
     * Receives SummaryBean events; a null event is ignored, and any other rechecks the open-shop
     * button.
     */
    public void onEventMainThread(SummaryBean summary) {
        // 刷新开店按钮显示
        if (summary != null) {
            updateOpenShopButton();
        }
    }

    @Override
    protected Activity getActivity() {
        // Hands back the parent activity this screen is embedded in, not the screen itself.
        return getParent();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.text_shoplist_empty);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_category:
                Intent intentType = new Intent(this, ShopTypeActivity.class);
                // The current code goes as the id extra; with no choice the extra is left out.
                if (selectedType != null){
                    if (selectedType instanceof CarLogos) {
                        intentType.putExtra("id", ((CarLogos)selectedType).getLogoCode());
                    } else if (selectedType instanceof Category){
                        intentType.putExtra("id", ((Category)selectedType).getCategoryCode());
                    }
                }
                startActivityForResult(intentType, 0);
                break;
            case R.id.img_search:
                if (filterPopup.isShowing()) {
                    filterPopup.hide();
                }
                intentType = new Intent(this, ShopSearchListActivity.class);
                startActivity(intentType);
                break;
            case R.id.layout_city:
                // The arrow and text colour mirror the popup: up and app colour while open, down
                // and black while closed.
                if (filterPopup.isShowing()) {
                    cityText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                    cityText.setTextColor(ContextCompat.getColor(this, R.color.black));
                    filterPopup.hide();
                } else {
                    cityText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                    cityText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
                    filterPopup.show();
                }
                break;
            // open Shop activity
            case R.id.btn_open_shop:
                Intent intentOpenShop = new Intent(this, MyShopActivity.class);
                startActivity(intentOpenShop);
                break;

            default:
                break;
        }
    }


    private class CityListCallback extends ProxyCallback {

        @Override
        public void onFinish(Object result, RequestCallback.ResponseData raw) {
            ImApiResponse apiResponse = (ImApiResponse) result;
            handleCityResponse(apiResponse, raw);
        }

        @Override
        public void onError(Exception exception) {
            // Errors go to the base callback first and are then reported; cityList is left
            // unchanged.
            super.onError(exception);
            getPhotoHelper().handleError(exception);
        }

        /**
         * On success the titles and cityList are built in one loop, starting with an all-areas
         * entry of id 0. Entries that are not non-empty objects are skipped in both lists, which
         * keeps their positions aligned.
         */
        public void handleCityResponse(ImApiResponse apiResponse, RequestCallback.ResponseData raw) {
            if (apiResponse.isSuccess()) {
                // 转化数据为List通知
                List<String> newsTitles = new ArrayList<String>();
                JSONArray dataJsonArray = apiResponse.dataArray;
                // An empty data array adds nothing to cityList, and the popup gets an empty title
                // list.
                if (JSONUtils.isNotEmpty(dataJsonArray)) {
                    // 添加头部条目
                    CityListBean cityListBean = new CityListBean();
                    cityListBean.cityName = "全部地区";
                    cityListBean.cityId = 0;
                    cityList.add(cityListBean);
                    newsTitles.add(cityListBean.cityName);

                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject dataJsonObject = dataJsonArray.optJSONObject(i);
                        if (JSONUtils.isNotEmpty(dataJsonObject)) {
                            CityListBean cityBean = new CityListBean(dataJsonObject);
                            cityList.add(cityBean);
                            newsTitles.add(cityBean.cityName);
                        }
                    }
                }
                // The adapter gets its new items here, but the refresh is posted to mainHandler,
                // which runs this callback's run below.
                cityAdapter.setItems(newsTitles);
                mainHandler.post(this);
            }
        }

        @Override
        public void run() {
            super.run();
            // Notifies the popup's list on mainHandler's thread after super.run.
            cityAdapter.notifyDataSetChanged();
        }
    }
}
