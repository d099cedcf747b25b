/*
 * Lists the top-level part categories fetched from the user service and lets the user pick parts
 * per category, carrying the current selection as a ForMap under "category_key". onAddToCart
 * requests the categories and marks each with how many selected entries point at it. When
 * something is selected, it also appends an "其他配件" row with code "-1000", then posts the callback
 * itself to the main handler so run() updates the badge and the adapter. Tapping a category or the
 * search bar opens SearchLocalActivity with request code 30; its result either closes this page
 * with the returned selection or replaces the selection and reloads. The OK button returns the
 * selection with result code 30.
 */
package com.teldefen.app.release;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ForMap;
import com.teldefen.adapter.CategoryAdapter;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展开每个级别的配件目录
 *
 */
public class ChooseCategoryListActivity extends AbstractBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CategoryAdapter adapter;
    private ListView listView;
    private TextView numberText, searchHintText;
    List<CategoryMaintainOneBean_11> categoryList = new ArrayList<>();
    List<CategoryMaintainOneBean_11> categoryBeans = new ArrayList<>();
    /**
     * Selection passed between pages: all_data_map holds one entry per selected part, and each
     * value is a map whose key set is compared with category codes. onCreate replaces it with the
     * intent extra, which may be null.
     */
    private ForMap selectedMap = new ForMap();
    public static String finishExtraKey = "finish"; // 返回结果中要求直接关闭本页面的Key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_category_list_act);
        getDialogHelper().titleView.setText(R.string.choose_category);
        getDialogHelper().showBackButton();
        getDialogHelper().setRightButton(getResources().getString(R.string.text_ok), confirmClickListener);
        selectedMap = (ForMap) getIntent().getSerializableExtra("category_key");//当用户选择了配件时, 传过来的数据

        listView = (ListView) findViewById(R.id.listview);
        numberText = (TextView) findViewById(R.id.text_number);
        searchHintText = (TextView) findViewById(R.id.search_layout_hint_text);
        searchHintText.setOnClickListener(this);
        adapter = new CategoryAdapter(this, listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        numberText.setBackgroundResource(R.drawable.white_number_background);
        numberText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));

        onAddToCart(); // 加载配件分类列表
    }

    /**
     * Fetches the category list and recounts the selections against it; it runs from onCreate and
     * again whenever onActivityResult replaces the selection.
     */
    private void onAddToCart() {
        getPhotoHelper().showLoading();
        getUserService().validateData(new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseStatus) {
                if (response.isSuccess()) {
                    JSONArray data = response.dataArray;
                    if (JSONUtils.isNotEmpty(data)) {
                        // Cleared before refilling so that a reload after a selection change does
                        // not duplicate rows.
                        categoryBeans.clear();
                        for (int index = 0; index < data.length(); index++) {
                            JSONObject json = data.optJSONObject(index);
                            if (JSONUtils.isNotEmpty(json)) {
                                categoryBeans.add(new CategoryMaintainOneBean_11(json));
                            }
                        }
                        if (selectedMap != null && selectedMap.all_data_map != null && selectedMap.all_data_map.size() > 0) {
                            // For each category, counts the selected entries whose inner map's key
                            // set (printed like "[12]" for one key, then passed through
                            // trimBrackets) equals the category code. With three selected parts,
                            // two of them under code "12", that category's number becomes 2.
                            // Categories with no match keep whatever number they already had.
                            for (int k = 0; k < categoryBeans.size(); k++) {
                                int num = 0;
                                for (String type : selectedMap.all_data_map.keySet()) {
                                    String id = getPhotoHelper().trimBrackets(selectedMap.all_data_map.get(type).keySet().toString());
                                    if (id.equals(categoryBeans.get(k).categoryCode))
                                        num++;
                                }
                                //判断本次遍历中num是否大于0,大于零就代表有数据需要在序号中显示
                                if (num > 0) {
                                    categoryBeans.get(k).number = num;
                                }
                            }
                        }

                        if (selectedMap != null && selectedMap.all_data_map != null && selectedMap.all_data_map.size() > 0) {
                            //默认的最后一条数据
                            CategoryMaintainOneBean_11 latsData = new CategoryMaintainOneBean_11();
                            latsData.categoryName = "其他配件";
                            latsData.categoryCode = "-1000";
                            int num = 0;

                            for (String type : selectedMap.all_data_map.keySet()) {
                                String id = getPhotoHelper().trimBrackets(selectedMap.all_data_map.get(type).keySet().toString());
                                if ("-1000".equals(id))
                                    num++;
                            }
                            if (num > 0) {
                                latsData.number = num;
                            }
                            categoryBeans.add(latsData);

                        }
                        // Posts this callback so that run() below updates the views through
                        // handler.
                        mainHandler.post(this);
                    }
                    // The loading indicator is dismissed whether or not the array had data; with
                    // an empty array run() is never posted, so the list keeps its previous rows.
                    getPhotoHelper().dismissLoading();
                } else {
                    getPhotoHelper().dismissLoading();
                    getPhotoHelper().showToast("查询失败 " + "未有返回相关信息");
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getPhotoHelper().handleError(e);
            }

            // Runs on the main thread through mainHandler and applies to the views what onFinish
            // stored in selectedMap and categoryBeans.
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // 显示用户选配件的个数
                if (selectedMap != null && selectedMap.all_data_map != null &&
                        selectedMap.all_data_map.size() >= 0) {
                    // The badge shows the number of selected entries: hidden at 0, the exact count
                    // from 1 to 99, and "99+" above that, so 120 selections show "99+".
                    final int specialNum = 99;
                    if (selectedMap.all_data_map.size() <= specialNum) {
                        if (selectedMap.all_data_map.size() == 0)
                            numberText.setVisibility(View.GONE);
                        else {
                            numberText.setVisibility(View.VISIBLE);
                            numberText.setText(String.valueOf(selectedMap.all_data_map.size()));
                        }
                    } else {
                        numberText.setVisibility(View.VISIBLE);
                        numberText.setText("99+");
                    }
                }

                // An empty category list leaves the adapter's previous rows in place.
                if (categoryBeans != null && categoryBeans.size() > 0) {
                    adapter.setCategories(categoryBeans);
                    adapter.notifyDataSetChanged();

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_layout_hint_text:
                Intent intent = new Intent(this, SearchLocalActivity.class);
                intent.putExtra("navigation_title", "选择配件");
                intent.putExtra("edittext_hint_txt", getResources().getString(R.string.category_edit_hint_txt));
                intent.putExtra("is_click_search", true);
                intent.putExtra("category_key", selectedMap);
                // Unlike onItemClick, the search-bar path sends no "parend_id" extra.
                startActivityForResult(intent, 30);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 跳转到配件搜索页面 SearchLocalActivity
        Intent intent = new Intent(this, SearchLocalActivity.class);
        intent.putExtra("navigation_title", "选择配件");
        if ("-1000".equals(categoryBeans.get(i).categoryCode))// 点击的是其他配件
            intent.putExtra("edittext_hint_txt", getResources().getString(R.string.category_edit_hint_txt));
        else
            intent.putExtra("edittext_hint_txt", categoryBeans.get(i).categoryName);
        intent.putExtra("category_key", selectedMap);
        // The tapped category's code travels under the key "parend_id", including "-1000" for the
        // trailing row; the position indexes categoryBeans, the list handed to the adapter in
        // run().
        intent.putExtra("parend_id", categoryBeans.get(i).categoryCode);
        startActivityForResult(intent, 30);
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("category_key", selectedMap);// 将所有选中的配件传进去
            // Result code 30 carries the full selection, whether or not the user changed it on
            // this page.
            setResult(30, intent);
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从SearchLocalActivity页面回来的
        if (requestCode == 30) {
            // A missing result or a missing selection extra, as when the user simply goes back,
            // leaves the current selection untouched.
            if (data != null && data.getSerializableExtra("category_key") != null) {
                // SearchLocalActivity can ask this page to close as well; the returned selection
                // is then passed straight up to the caller with result code 30, and selectedMap is
                // not updated.
                if (data.getBooleanExtra(finishExtraKey, false)) {
                    Intent intent = new Intent();
                    intent.putExtra("category_key", data.getSerializableExtra("category_key"));
                    setResult(30, intent);
                    finish();
                    return;
                }
                ForMap reSelected = (ForMap) data.getSerializableExtra("category_key");
                // With no prior selection, a fresh ForMap is built; otherwise the existing map is
                // emptied and refilled, so entries removed on the search page disappear here too.
                // Either way, onAddToCart re-requests the categories to refresh the counts.
                if (reSelected != null && (selectedMap == null || selectedMap.all_data_map.size() == 0)) {
                    selectedMap = new ForMap();
                    selectedMap.all_data_map = new HashMap<>();
                    selectedMap.all_data_map.putAll(reSelected.all_data_map);
                    onAddToCart();
                } else if (reSelected != null) {
                    selectedMap.all_data_map.clear();
                    selectedMap.all_data_map.putAll(reSelected.all_data_map);
                    onAddToCart();
                }
            }
        }

    }
}
