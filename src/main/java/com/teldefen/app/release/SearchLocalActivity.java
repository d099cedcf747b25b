/*
 * Search screen shared by several caller screens, which picks its behaviour by comparing the
 * caller's class name passed in the intent. For product publishing it searches two local category
 * tables and submits the chosen category through SearchPresenter. For car-model screens it loads
 * paged child car lists. For category choice it loads paged maintenance categories, keeps an extra
 * custom row for the typed text, and uploads picks paired with a keyword. Presenter callbacks are
 * handled by posting list changes to mainHandler, with dataList used only as a staging buffer that
 * is emptied after each append. Results go back through setResult codes 20, 25 and 30 or the type
 * returned by the presenter.
 */
package com.teldefen.app.release;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.SearchLocalAdapter;
import com.teldefen.adapter.bean.AttributesBean;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.adapter.bean.ForMap;
import com.teldefen.app.me.AddCarForShopActivity;
import com.teldefen.app.me.PonProductosActivity;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.db.ChildListThreeBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.teldefen.presenter.SearchPresenter;
import com.teldefen.widget.ClearEditText;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.ProductDetailActivity;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLocalActivity extends AbstractListActivity implements View.OnClickListener, SearchPresenter.SearchCallback {

    private SearchLocalAdapter categoryAdapter;
    /**
     * Set from loadData's reset flag; true means the current load is a first page, which
     * onMaintainListLoaded uses to decide where the custom row goes.
     */
    private boolean isRefreshing;
    private boolean isFastBuy;//急速求购
    private String editHint;
    private ClearEditText searchInput;
    private TextView searchButton;
    private TextView numberText;
    private CategoryDbPresenter categoryPresenter;
    private SearchPresenter searchPresenter;
    private String parentActivityName;
    private List<AbstractBaseAdapter.AdapterBean> dataList = new ArrayList<AbstractBaseAdapter.AdapterBean>();
    private ArrayList<ChildListThreeBean_11> childCarList = new ArrayList<ChildListThreeBean_11>();
    private List<CategoryAllTwoBean_11> categoryAllList = new ArrayList<CategoryAllTwoBean_11>();
    private List<CategoryMaintainTwoBean_11> categoryMaintainList = new ArrayList<CategoryMaintainTwoBean_11>();
    private String navigationTitle;
    /**
     * Passed in by the caller; when true, an empty input in category mode does not restore the
     * caller's custom categories in loadData.
     */
    private boolean isClickSearch;//是否点击#完全自定义添加#
    /**
     * Starts true so the first load can filter by parentId; a search-button press sets it false
     * for the rest of the screen's life, switching later loads to keyword search.
     */
    private boolean isUseParentId = true;
    /**
     * Replaced in onCreate by the caller's extra and may then be null; its all_data_map is counted
     * for the badge, copied into the adapter, and scanned for custom entries.
     */
    private ForMap selectedCategories = new ForMap();
    /**
     * Keyword that the adapter's current picks belong to; uploadSelectedCategories sends the picks
     * with it.
     */
    private String lastKeyword;
    private String parentId;

    // 完成
    private View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Add-car mode returns the selected car models with result code 25; the other mode
            // that shows this button returns categories instead.
            if (parentActivityName.equals(AddCarForShopActivity.class.getName())) {//成功添加二级目录
                ForMap selectChani = new ForMap(categoryAdapter.getSelectedCarModels(), null);
                Intent data = new Intent();
                data.putExtra("car_id", selectChani);
                setResult(25, data);
                finish();
            } else {//自定义筛选
                finishWithCategories(true);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishWithCategories(false);
        }

    };

    /**
     * Picks are uploaded first so those made under the last keyword are sent before closing. The
     * adapter's selected categories then go back with result code 30; isFinish is true from the OK
     * button and false from back.
     */
    private void finishWithCategories(boolean isFinish) {
        uploadSelectedCategories();
        ForMap chani = new ForMap(null, categoryAdapter.getSelectedCategories());
        Intent data = new Intent();
        data.putExtra("category_key", chani);
        data.putExtra(ChooseCategoryListActivity.finishExtraKey, isFinish);
        setResult(30, data);
        finish();
    }

    /**
     * Item点击事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the listed pairs of item type and caller react; any other tap does nothing.
            Object adapter = parent.getItemAtPosition(position);
            if (adapter instanceof CategoryAllTwoBean_11 && parentActivityName.equals(PonProductosActivity.class.getName())) {//所有的二级分类目录
                CategoryAllTwoBean_11 bean = (CategoryAllTwoBean_11) adapter;
                // The fourth argument is a display path such as "<all-parts label>>Engine>Oil
                // filter", built with the parent's name looked up by parentCode; categoryType is
                // turned into a String here.
                searchPresenter.submitSelection(bean.categoryType + "", 20, bean.categoryCode, getResources().getString(R.string.text_search_all_part) + ">" + CategoryDbPresenter.getAllOneName(bean.parentCode) + ">" + bean.categoryName);
            } else if (adapter instanceof CategoryMaintainTwoBean_11 && parentActivityName.equals(PonProductosActivity.class.getName())) {//易损件二级分类目录
                CategoryMaintainTwoBean_11 bean = (CategoryMaintainTwoBean_11) adapter;
                // Same as above, but the parent name comes from the maintenance table through the
                // instance presenter.
                searchPresenter.submitSelection(bean.categoryType, 20, bean.categoryCode, getResources().getString(R.string.text_search_fragile) + ">" + categoryPresenter.getMaintainOneName(bean.parentCode) + ">" + bean.categoryName);
            } else if (adapter instanceof ChildCarBulerBean && parentActivityName.equals(ModelSearchActivity.class.getName())) {//急速求购和新增报价选择三级目录
                // Fast-buy opens the demand form with the picked car and closes this screen; the
                // slide animation is applied after finish.
                if (isFastBuy) {//急速求购
                    ChildCarBulerBean bean = (ChildCarBulerBean) adapter;
                    Intent intent = new Intent(SearchLocalActivity.this, ReleaseDemandNewActivity.class);
                    intent.putExtra("car_key", bean);
                    startActivity(intent);
                    finish();
                    SearchLocalActivity.this.getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {//新增报价
                    ChildCarBulerBean bean = (ChildCarBulerBean) adapter;
                    // Otherwise the picked car is posted on EventBus, and result 20 carries
                    // finish=true back to the caller.
                    EventBus.getDefault().post(bean);
                    Intent data = new Intent();
                    data.putExtra("finish", true);
                    setResult(20, data);
                    finish();
                }
            }
        }
    };

    @Override
    protected boolean isPullToRefreshEnabled() {
        // Pull-to-refresh is off; loads happen only through refresh and paging.
        return false;
    }

    @Override
    public void loadData(boolean reset) {
        // Kept for the presenter callbacks, which need to know whether this is a first page.
        isRefreshing = reset;
        if (parentActivityName.equals(AddCarForShopActivity.class.getName()) || parentActivityName.equals(ModelSearchActivity.class.getName())) {
            if (reset) {
                // On reset, both the staging list and the adapter are emptied before the next page
                // arrives.
                dataList.clear();
                categoryAdapter.clearItems();
            }
            if (StringUtils.isNotEmpty(searchInput.getText().toString().trim())) {
                // parentId filtering is used only in model-search mode, with a non-empty parentId,
                // before any search-button press; after that press the typed text is searched
                // instead. Pages hold 20 items.
                if (isUseParentId && StringUtils.isNotEmpty(parentId) && (parentActivityName.equals(ModelSearchActivity.class.getName()))) {//通过parendId搜索车型三级目录
                    searchPresenter.filterChildList(parentId, nextPage(reset), 20);
                } else {//搜索二级车型目录
                    searchPresenter.searchChildList(searchInput.getText().toString().trim(), nextPage(reset), 20);
                }
            } else {
                // Empty input ends the load without any request.
                hideKeyboardAndRefresh(true, true);
            }
        } else if (parentActivityName.equals(ChooseCategoryListActivity.class.getName())) {
            if (reset) {
                dataList.clear();
                categoryAdapter.clearItems();
            }
            if (StringUtils.isNotEmpty(searchInput.getText().toString().trim())) {
                // Same rule as the car path, minus the caller check.
                if (isUseParentId && StringUtils.isNotEmpty(parentId)) {//通过parendId搜索二级易损件目录

                    searchPresenter.filterMaintainTwo(parentId, nextPage(reset), 20);
                } else {
                    // Unlike the car path, the text is passed here untrimmed.
                    searchPresenter.searchMaintainTwo(searchInput.getText().toString(), nextPage(reset), 20);
                }
            } else {
                // The hint equals the default only when no keyword was prefilled (see onCreate),
                // so on an empty search this branch restores the caller's custom categories.
                if (editHint.equals(getResources().getString(R.string.category_edit_hint_txt)) && !isClickSearch && selectedCategories != null) {//原来筛选添加了自定义
                    loadCustomCategory();
                } else {
                    hideKeyboardAndRefresh(true, true);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_local);
        super.onCreate(savedInstanceState);
        getDialogHelper().showBackButton();
        navigationTitle = getIntent().getStringExtra("navigation_title");
        editHint = getIntent().getStringExtra("edittext_hint_txt");
        parentActivityName = getIntent().getStringExtra("Base_Extra_ParentActivityClassName");
        isFastBuy = getIntent().getBooleanExtra("fast_buy", false);
        isClickSearch = getIntent().getBooleanExtra("is_click_search", false);
        parentId = getIntent().getStringExtra("parend_id");
        // Replaces the field's initial empty ForMap; null if the caller passed none.
        selectedCategories = (ForMap) getIntent().getSerializableExtra("category_key");
        searchPresenter = new SearchPresenter(this, this);
        categoryPresenter = new CategoryDbPresenter();

        searchButton = (TextView) findViewById(R.id.btn_search);
        searchInput = (ClearEditText) findViewById(R.id.search_layout_hint_text);
        //选择数量
        numberText = (TextView) findViewById(R.id.text_number);
        categoryAdapter = new SearchLocalAdapter(this, getListView());
        categoryAdapter.bindPresenter(categoryPresenter,
                parentActivityName.equals(AddCarForShopActivity.class.getName()) || parentActivityName.equals(ChooseCategoryListActivity.class.getName()));
        setAdapter(categoryAdapter);
        getListView().setOnItemClickListener(itemClickListener);

        searchButton.setOnClickListener(this);
        //设置导航名
        getDialogHelper().titleView.setText(navigationTitle);

        //设置输入提示
        searchInput.setHint(editHint);

        if (parentActivityName.equals(AddCarForShopActivity.class.getName())) {//从添加车型跳转
            getDialogHelper().setRightButton(getResources().getString(R.string.text_ok), okClickListener);
        }
        // In model-search mode a hint other than the default is a keyword from the caller: it is
        // moved into the input, the default hint is restored, and the first load runs with that
        // text.
        if (parentActivityName.equals(ModelSearchActivity.class.getName())) {
            if (!editHint.equals(getResources().getString(R.string.search_car_edit_hint_txt))) {//最近搜索没有这个编辑框
                searchInput.setText(editHint);
            }
            searchInput.setHint(getResources().getString(R.string.search_car_edit_hint_txt));
            dataList.clear();
            refresh();
        } else if (parentActivityName.equals(ChooseCategoryListActivity.class.getName())) {
            if (!editHint.equals(getResources().getString(R.string.category_edit_hint_txt))) {//最近搜索没有这个编辑框
                searchInput.setText(editHint);
            }
            searchInput.setHint(getResources().getString(R.string.category_edit_hint_txt));
            // Seeds lastKeyword with the prefilled text, so picks made before any new search are
            // uploaded with it.
            lastKeyword = searchInput.getText().toString().trim();
            refreshSelectedCount();
            getDialogHelper().setRightButton(getResources().getString(R.string.text_ok), okClickListener);
            // Back through the title's left text also returns picks, with isFinish false.
            getDialogHelper().leftText.setOnClickListener(backClickListener);
            numberText.setBackgroundResource(R.drawable.white_number_background);
            numberText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
            dataList.clear();
            refresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                if (StringUtils.isNotEmpty(searchInput.getText().toString().trim())) {
                    // Product-publishing callers search the local database at once instead of
                    // paging.
                    if (parentActivityName.equals(PonProductosActivity.class.getName()) || parentActivityName.equals(ProductDetailActivity.class.getName())) {
                        //发布商品
                        searchPurchaseList();
                    } else if (parentActivityName.equals(AddCarForShopActivity.class.getName()) || parentActivityName.equals(ModelSearchActivity.class.getName())) {
                        //添加车型
                        isUseParentId = false;
                        refresh();
                    } else if (parentActivityName.equals(ChooseCategoryListActivity.class.getName())) {
                        //自定义筛选
                        isUseParentId = false;
                        // Picks made under the previous keyword are uploaded before the list is
                        // replaced by results for the new one.
                        uploadSelectedCategories();
                        refresh();
                    }
                } else {
                    Toast.makeText(this, R.string.text_search_purchase, Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void searchPurchaseList() {
        dataList.clear();
        // The adapter's list is cleared directly, then refilled from both local tables, all-part
        // categories first and maintenance categories after.
        categoryAdapter.getItems().clear();
        categoryAllList = CategoryDbPresenter.searchAllTwoCategories(searchInput.getText().toString().trim());
        categoryMaintainList = CategoryDbPresenter.searchMaintainTwoCategories(searchInput.getText().toString().trim());
        // No match in either table shows a toast and adds nothing.
        if (categoryAllList.size() == 0 && categoryMaintainList.size() == 0) {
            getPhotoHelper().showToast(R.string.text_search_purchase_list_is_empty);
        } else {
            dataList.addAll(categoryAllList);
            dataList.addAll(categoryMaintainList);
            categoryAdapter.addAll(dataList);
            categoryAdapter.notifyDataSetChanged();
            hideKeyboardAndRefresh(true, true);
        }
    }

    /**
     * 完成加载并隐藏软键盘
     */
    private void hideKeyboardAndRefresh(boolean enablePullRefresh, boolean result) {
        // Reports the load as finished to the base list, then hides the keyboard bound to the
        // search input.
        onLoadSuccess(enablePullRefresh, result);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    /**
     * 刷新已选择条数
     */
    private void refreshSelectedCount() {
        // Shows the incoming selection count, capped as text: 5 shows "5", 150 shows "99+". With
        // null or no selections the badge is left as it is.
        if (selectedCategories != null && selectedCategories.all_data_map.size() > 0) {
            if (selectedCategories.all_data_map.size() <= 99) {
                numberText.setText(String.valueOf(selectedCategories.all_data_map.size()));
            } else {
                numberText.setText("99+");
            }
            numberText.setVisibility(View.VISIBLE);
            numberText.setBackgroundResource(R.drawable.white_number_background);
            numberText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
        }
    }

    /**
     * 每次添加车型二级目录都是通过搜索的形式，来拿
     */
    @Override
    public void onChildListLoaded(final List<ChildListThreeBean_11> list) {
        // List changes are posted to mainHandler so they run on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChildCarBulerBean> childlist = new ArrayList<ChildCarBulerBean>();
                for (int i = 0; i < list.size(); i++) {
                    // Each carModelNameIndex must have at least three ">"-separated parts; "A>B>C"
                    // gives car_one A, car_two B, car_three C.
                    String[] model = list.get(i).carModelNameIndex.split(">");
                    ChildCarBulerBean bean = new ChildCarBulerBean();
                    bean.car_three = model[2];
                    bean.car_two = model[1];
                    bean.car_one = model[0];
                    bean.car_all = list.get(i).carModelNameHead;
                    bean.carModelId = list.get(i).carModelId;
                    childlist.add(bean);
                }
                // An empty result only shows a toast in add-car mode; in model-search mode it
                // still ends the load, passing true as the second argument.
                if (list.size() == 0 && parentActivityName.equals(AddCarForShopActivity.class.getName())) {//添加车型
                    getPhotoHelper().showToast(R.string.text_search_purchase_list_is_empty);
                } else {
                    // dataList is a staging buffer: filled, pushed into the adapter, then emptied,
                    // so the adapter builds up across pages.
                    dataList.addAll(childlist);
                    categoryAdapter.addAll(dataList);
                    dataList.clear();
                    categoryAdapter.notifyDataSetChanged();
                    hideKeyboardAndRefresh(isRefreshing, childlist.isEmpty());
                }
            }
        });

    }

    /**
     * 提交采购成功
     */
    @Override
    public void onSubmit(ImApiResponse imApiResponse, String id,int type, String attrName, String categoryType) {
        getPhotoHelper().dismissLoading();
        // Reads the "data" array of the raw reply, falling back to an empty array, and wraps it as
        // attributes.
        JSONArray jsonArray = JSONUtils.getJSONArray(imApiResponse.rawJson,
                "data",
                JSONUtils.EMPTY_JSONARRAY);
        AttributesBean chart = new AttributesBean(jsonArray);
        Intent data = new Intent();
        data.putExtra("brand_content", categoryType);
        data.putExtra("bran_bean", chart);
        data.putExtra("categorya_type", id);
        data.putExtra("categoryCode", attrName);
        // The result code is the type given back by the presenter; id, attrName and categoryType
        // go back under the keys above.
        setResult(type, data);
        finish();
    }

    /**
     * 通过分类名称搜索易损件二级目录
     */
    @Override
    public void onMaintainListLoaded(final List<CategoryMaintainTwoBean_11> list) {
        // items is the same list object as list when list is non-null, so adding to list below
        // also adds to items.
        final List<CategoryMaintainTwoBean_11> items = list != null ? list : new ArrayList<CategoryMaintainTwoBean_11>();
        // On a first page with no results and an empty adapter, a custom row with code -1000 and
        // the trimmed input as its name becomes the only row.
        if (isRefreshing && (list == null || list.size() == 0) && categoryAdapter.getItems().size() == 0) {
            CategoryMaintainTwoBean_11 maintainBean = new CategoryMaintainTwoBean_11();
            maintainBean.categoryCode = "-1000";
            maintainBean.parentCode = "-1000";
            maintainBean.categoryName = searchInput.getText().toString().trim();
            maintainBean.categoryNameHead = "自定义>";
            maintainBean.categoryNameIndex = "自定义>" + searchInput.getText().toString().trim();
            items.add(maintainBean);
        } else {
            // On any non-empty page the custom row is added after the results; an empty later page
            // adds nothing.
            if (list != null && list.size() > 0) {
                CategoryMaintainTwoBean_11 maintainBean = new CategoryMaintainTwoBean_11();
                maintainBean.categoryCode = "-1000";
                maintainBean.parentCode = "-1000";
                maintainBean.categoryName = searchInput.getText().toString().trim();
                maintainBean.categoryNameHead = "自定义>";
                maintainBean.categoryNameIndex = "自定义>" + searchInput.getText().toString().trim();
                list.add(maintainBean);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // On a later page with results, the previous page's trailing custom row is dropped
                // first, so [a, b, custom] plus page [c, custom] becomes [a, b, c, custom].
                if (!isRefreshing && items.size() > 0 && categoryAdapter.getItems() != null && categoryAdapter.getItems().size() > 0) {
                    categoryAdapter.removeAt(categoryAdapter.getItems().size() - 1);
                    LogUtils.e(this.getClass().getName(), "adapte====" + categoryAdapter.getItems());
                }
                dataList.addAll(items);
                categoryAdapter.addAll(dataList);
                //seliast还未点击
                if ((categoryAdapter.getSelectedCategories() == null || categoryAdapter.getSelectedCategories().size() == 0) && selectedCategories != null && selectedCategories.all_data_map != null && selectedCategories.all_data_map.size() > 0) {
                    categoryAdapter.setSelectedCategories(selectedCategories.all_data_map);
                }
                // The adapter gets the trimmed input as its keyword after the rows are added.
                categoryAdapter.setKeyword(searchInput.getText().toString().trim());
                dataList.clear();
                categoryAdapter.notifyDataSetChanged();
                hideKeyboardAndRefresh(isRefreshing, items.isEmpty());
            }
        });
    }

    /**
     * Rebuilds custom rows from the caller's selections when category mode opens with an empty
     * input.
     */
    private void loadCustomCategory() {
        final List<CategoryMaintainTwoBean_11> results = new ArrayList<CategoryMaintainTwoBean_11>();

        Iterator<String> it = selectedCategories.all_data_map.keySet().iterator();
        while (it.hasNext()) {
            String categoryCode = it.next();
            // An entry counts as custom only if its inner map's key set prints as exactly [-1000].
            // The brackets are cut off before comparing, so an inner map with any other key, or an
            // extra key, is skipped.
            if ("-1000".equals(selectedCategories.all_data_map.get(categoryCode).keySet().toString().substring(1, selectedCategories.all_data_map.get(categoryCode).keySet().toString().length() - 1))) {//自定义分类
                CategoryMaintainTwoBean_11 maintainBean = new CategoryMaintainTwoBean_11();
                maintainBean.categoryCode = "-1000";
                maintainBean.parentCode = "-1000";
                // The name is the inner map's values printed as a list, passed through
                // trimBrackets.
                maintainBean.categoryName = getPhotoHelper().trimBrackets(selectedCategories.all_data_map.get(categoryCode).values().toString());
                maintainBean.categoryNameHead = "自定义>";
                maintainBean.categoryNameIndex = "自定义>" + getPhotoHelper().trimBrackets(selectedCategories.all_data_map.get(categoryCode).values().toString());
                results.add(maintainBean);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dataList.addAll(results);
                categoryAdapter.addAll(dataList);
                //seliast还未点击
                if ((categoryAdapter.getSelectedCategories() == null || categoryAdapter.getSelectedCategories().size() == 0) && selectedCategories != null && selectedCategories.all_data_map != null && selectedCategories.all_data_map.size() > 0) {
                    categoryAdapter.setSelectedCategories(selectedCategories.all_data_map);
                }
                dataList.clear();
                categoryAdapter.notifyDataSetChanged();
                hideKeyboardAndRefresh(true, true);
            }
        });

    }

    /**
     * 上传已选的分类
     */
    private void uploadSelectedCategories() {
        // lastKeyword is the text in force when the current selections were made; when it is
        // empty it is taken from the input.
        if (StringUtils.isEmpty(lastKeyword)) {
            lastKeyword = searchInput.getText().toString().trim();
        }
        String keyword = lastKeyword;
        // The picks are copied out before the adapter's map is cleared below.
        Map<String, String> map = new HashMap<String, String>();
        map.clear();
        map.putAll(categoryAdapter.getSelectedCategoryNames());
        // Nothing is sent without a keyword or without picks; after a send the adapter's picked
        // names are cleared so the same picks are not sent again.
        if (StringUtils.isNotEmpty(keyword) && map.size() > 0) {
            getUserService().queryData(buildCategoryJson(map, keyword), null);
            categoryAdapter.getSelectedCategoryNames().clear();
        }
        // Runs on every call, so the next picks pair with the keyword now shown.
        lastKeyword = searchInput.getText().toString().trim();
    }

    /**
     * 上传的分类数据格式拼装
     */
    private String buildCategoryJson(Map<String, String> seleCategories, String keyword) {
        // Builds one object per pick: {"123": "Brake pad"} with keyword "brake" gives
        // [{"categoryCode":"123","categoryName":"Brake pad","keyword":"brake"}]; an empty map
        // gives "[]".
        JSONArray jsonArray = new JSONArray();
        try {
            Iterator<String> it = seleCategories.keySet().iterator();
            while (it.hasNext()) {
                String categoryCode = it.next();
                JSONObject jsonObject = new JSONObject();
                // A custom name picked under "-1000" is keyed by its name; it is sent as "-1000".
                jsonObject.put("categoryCode", categoryCode.equals(seleCategories.get(categoryCode)) ? "-1000" : categoryCode);
                jsonObject.put("categoryName", seleCategories.get(categoryCode));
                jsonObject.put("keyword", keyword);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and the objects built so far are
            // returned.
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    @SuppressLint("SetTextI18n")
    public void setSelectedCount(final int count) {
        if (count > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (count <= 99) {
                        numberText.setText(String.valueOf(count));
                    } else {
                        numberText.setText("99+");
                    }
                    numberText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            numberText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPhotoHelper().hideKeyboard((View) searchInput);//隐藏输入法
    }

}
