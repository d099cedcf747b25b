/*
 * Lists stores page by page with two filters, industry and city, held in categoryId,
 * subCategoryId, categoryName and cityAreaId. A filter choice comes either from the CityFilterView
 * through cityChangeListener or as a CateGory_Bean in onEventMainThread. Both paths update the
 * fields and header labels, then call refreshDelayed. On refresh, loadData starts a location
 * lookup and calls loadStalls, which builds the request from the current filter fields and the
 * city label. The callback then posts the parsed StallsAdapterBean list into stallsAdapter, and
 * tapping a row opens SellerDetailActivity with that row's store id.
 */
package com.teldefen.app.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.adapter.StallsAdapter;
import com.teldefen.adapter.bean.CateGory_Bean;
import com.teldefen.adapter.bean.StallsAdapterBean;
import com.teldefen.app.release.CategoryMaintain_ForFastBuy_Activity;
import com.teldefen.image.LocationHelper;
import com.teldefen.constant.ConstantCache;
import com.teldefen.view.CityFilterActivity;
import com.teldefen.view.CityFilterView;
import com.teldefen.view.ClassFilterView;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerListActivity extends AbstractListActivity {

    /**
     * Runs the location lookup started on each refresh in loadData.
     */
    private LocationHelper taskRunner;

    private TextView cityNameView;
    private TextView industryNameView;

    private LinearLayout industryLayout;
    private LinearLayout cityLayout;

    /**
     * Index 0 is the industry arrow and index 1 the city arrow; arrowResetListener resets both.
     */
    private ImageView[] arrowImageViews = new ImageView[2];
    private CityFilterView cityFilterView;

    private StallsAdapter stallsAdapter;

    /**
     * Copy of the latest loadStalls argument, read later by the posted update runnable to decide
     * whether to clear the adapter first.
     */
    private boolean isRefresh;
    /**
     * Stays 0 until an area is chosen or when a name cannot be mapped; loadStalls sends -1 instead
     * when the city label equals its fixed literal.
     */
    private int cityAreaId;
    /**
     * onEventMainThread leaves at most one of categoryId and subCategoryId non-empty, resetting
     * the other to an empty string.
     */
    private String subCategoryId;
    /**
     * Passed into each StallsAdapterBean built from a response page.
     */
    private String categoryName;
    private String categoryId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.same_industry);
        super.onCreate(savedInstanceState);
        taskRunner = new LocationHelper(this);
        initViews();

    }

    public void initViews() {

        getDialogHelper().titleView.setText(R.string.text_tabbar_search_stalls);
        cityFilterView = (CityFilterView) findViewById(R.id.city_filter_view);
        // Item names come from ConstantCache.itemNames; dismissing the view triggers
        // arrowResetListener.
        cityFilterView.setupViews(ConstantCache.itemNames);
        cityFilterView.setOnclick(cityChangeListener);
        cityFilterView.setDismissListener(arrowResetListener);

        arrowImageViews[0] = (ImageView) findViewById(R.id.img_top_search_industry);
        arrowImageViews[1] = (ImageView) findViewById(R.id.img_top_search_city);

        industryLayout = (LinearLayout) findViewById(R.id.ln_top_search_industry);
        cityLayout = (LinearLayout) findViewById(R.id.ln_top_search_city);

        cityNameView = (TextView) findViewById(R.id.tx_top_search_city);
        industryNameView = (TextView) findViewById(R.id.tx_top_search_industry);
        industryLayout.setOnClickListener(navClickListener);
        cityLayout.setOnClickListener(navClickListener);

        // The adapter is bound to the list view, and row taps are routed to itemClickListener.
        stallsAdapter = new StallsAdapter(this, getListView());
        setAdapter(stallsAdapter);
        getListView().setOnItemClickListener(itemClickListener);
    }

    public final CityFilterView.CitySelectListener cityChangeListener = new CityFilterView.CitySelectListener() {

        @Override
        public void onCitySelected(String key) {
            cityFilterView.dismiss();
            cityAreaId = CityAreaConstant.getCityAreaId(key);
            // A key equal to ZhaoqipeiApp.deviceToken shows the neighborhood string instead of the
            // raw key; the area id is still taken from the key above.
            if (key.equals(ZhaoqipeiApp.deviceToken)) {
                cityNameView.setText(R.string.text_neighborhood);
            } else {
                cityNameView.setText(key);
            }
            refreshDelayed();
        }
    };

    public final ClassFilterView.ClassSelectListener classChangeListener = new ClassFilterView.ClassSelectListener() {

    };


    /**
     * 重置箭头
     */
    private final View.OnClickListener arrowResetListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Runs when the CityFilterView is dismissed and points both header arrows down again.
            for (int i = 0; i < arrowImageViews.length; i++) {
                arrowImageViews[i].setImageResource(R.drawable.ic_arrow_down);
            }
        }
    };


    private final View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ln_top_search_industry:
                Intent grid_intent = new Intent();
                grid_intent.setClass(getActivity(), CategoryMaintain_ForFastBuy_Activity.class);
                // The value 5 for the "part" extra is consumed by the category screen;
                // startActivity requests no result, so no reply is read back here.
                grid_intent.putExtra("part", 5);
                startActivity(grid_intent);
                break;

            case R.id.ln_top_search_city:
                startActivity(new Intent(getActivity(), CityFilterActivity.class));
                break;

            default:
                break;
            }
        }
    };


    /**
     * Applies a CateGory_Bean selection: type 4 sets the area, type 1 a top category, type 2
     * clears the industry filter, and any other type a sub category. A null bean is ignored, and
     * every non-null bean ends in refreshDelayed.
     */
    public void onEventMainThread(CateGory_Bean data) {
        if (data != null) {
            if (data.categoryType == 4) {
                String areaCnName = data.name;
                cityAreaId = CityAreaConstant.getCityAreaId(areaCnName);
                // Names that are not cities map to 0, so the district table is tried next; if both
                // miss, cityAreaId stays 0.
                if (cityAreaId == 0) {
                    cityAreaId = CityAreaConstant.getDistrictAreaId(areaCnName);
                }
                if (areaCnName.equals(ZhaoqipeiApp.deviceToken)) {
                    cityNameView.setText(R.string.text_neighborhood);
                } else {
                    cityNameView.setText(areaCnName);
                }
            } else if (data.categoryType == 1) {
                categoryId = data.id;
                subCategoryId = "";
                categoryName = data.name;
                industryNameView.setText(data.name);

            } else if (data.categoryType == 2) {
                categoryId = "";
                subCategoryId = "";
                categoryName = "";
                industryNameView.setText(R.string.text_title_industry_category);
            } else {
                subCategoryId = data.id;
                categoryId = "";
                categoryName = data.name;
                industryNameView.setText(data.name);
            }

            refreshDelayed();
        }
    }



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The row item is cast to StallsAdapterBean, and its storeID goes out under the same
            // extra key that SellerDetailActivity reads.
            StallsAdapterBean bean = (StallsAdapterBean)parent.getItemAtPosition(position);

            Intent intent = new Intent(SellerListActivity.this, SellerDetailActivity.class);
            intent.putExtra("extra_store_id", bean.storeID);
            startActivity(intent);

        }
    };

    @Override
    protected Activity getActivity() {
        // Intents from the nav bar use the hosting parent activity as context; getParent returns
        // null when this activity is not embedded in another.
        return getParent();
    }

    @Override
    public void loadData(boolean isRefresh) {
        // The location callback only runs checkLocationPermission; loadStalls below is called at
        // once and does not wait for the lookup.
        if (isRefresh) {
            taskRunner.locate(new Runnable() {

                @Override
                public void run() {
                    checkLocationPermission();
                }
            });
        }
        loadStalls(isRefresh);
    }

    /**
     * 装载摊位数据
     *
     * @param isRefresh 是否刷新
     */
    public void loadStalls(final boolean isRefresh) {

        // Stored in the field because the posted runnable reads the field, not this parameter.
        this.isRefresh = isRefresh;

        showLoading(this.isRefresh);
        int areaId = this.cityAreaId;
        String token = ZhaoqipeiApp.userToken;
        String masterId = ZhaoqipeiApp.userId;
        // When the city label equals this literal, the request carries the user token and userId
        // with area -1. For any other label, token and masterId are sent empty and cityAreaId is
        // used.
        if("附近".equals(cityNameView.getText().toString())) {
            areaId = -1;
        } else {
            masterId = "";
            token = "";
        }
        // The page argument comes from the base class's nextPage, given the refresh flag.
        getUserService().requestData(nextPage(this.isRefresh), categoryId, subCategoryId, areaId, token, masterId, new ProxyCallback() {

            // Buffer owned by this one callback: filled in onResult, drained into the adapter by
            // updateRunnable and cleared afterwards.
            final ArrayList<StallsAdapterBean> stalls = new ArrayList<StallsAdapterBean>();

            final Runnable updateRunnable = new Runnable() {

                @Override
                public void run() {
                    if (SellerListActivity.this.isRefresh) {
                        stallsAdapter.clearItems();
                    }
                    stallsAdapter.addAll(stalls);
                    stallsAdapter.notifyDataSetChanged();
                    // The second argument tells the base class whether this page came back empty.
                    onLoadSuccess(SellerListActivity.this.isRefresh, stalls.isEmpty());
                    stalls.clear();
                }
            };

            public void onResult(ImApiResponse response, RequestCallback.ResponseData querys) throws JSONException {
                if (response.isSuccess()) /* 刷新成功*/ {
                    stalls.clear();
                    JSONArray jsonArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(jsonArray)) {
                        stalls.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jSONObject = jsonArray.getJSONObject(i);
                            // Elements that are empty JSON objects are skipped, so a page of three
                            // entries with one empty object yields two rows.
                            if (JSONUtils.isNotEmpty(jSONObject)) {
                                stalls.add(new StallsAdapterBean(jSONObject, categoryName));
                            }
                        }
                    }
                } else {
                    // A failure is reported through mainHandler and returns before the update
                    // runnable is posted, leaving the adapter unchanged.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            onLoadError(new Exception("request failed"));
                        }
                    });
                    return;
                }

                // This is posted only on success; a failed response is reported as a load error.
                mainHandler.post(updateRunnable);
            }

            @Override
            public void onFinish(Object result, RequestCallback.ResponseData querys) throws JSONException {
                // Casts and hands over to onResult, which propagates any JSONException from
                // reading array elements.
                onResult((ImApiResponse) result, querys);
            }

            @Override
            public void onError(Exception error) {
                // Request exceptions go to the base class's onLoadError directly, without going
                // through mainHandler.
                onLoadError(error);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the filter panel open closes the panel; with it closed, the activity finishes.
        // The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && cityFilterView != null) {
            if (cityFilterView.getVisibility() == View.VISIBLE) {
                cityFilterView.dismiss();
            } else {
                finish();
            }
        }
        return false;
    }


    /**
     * 没有位置信息时提示用户允许获取位置
     */
    private void checkLocationPermission() {
        // The prompt is shown when ZhaoqipeiApp.userId is empty; its OK button only dismisses the
        // dialog.
        if (StringUtils.isEmpty(ZhaoqipeiApp.userId)) {
            CommonDialog dialogHelper = new CommonDialog(this);
            dialogHelper.setMessage("请允许应用获取位置信息");
            dialogHelper.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected View createEmptyView() {
        // Inflated without a parent and returned to the base class, which requests it through this
        // override.
        View emptyView = getLayoutInflater().inflate(
                R.layout.store_list_is_empty, null);
        return emptyView;
    }

    @Override
    protected boolean onAddToCart() {
        // Answers the base class's hook with true in every case.
        return true;
    }
}
