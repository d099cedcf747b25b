/*
 * Fetches the city list and the main-business category list from the user service for the
 * FindContactListActivity held in value, and feeds the results into the given adapter or popup.
 * Each request uses an anonymous ProxyCallback: on success it parses response.dataArray into beans
 * and then posts itself to the activity's main handler. Its run method then calls
 * notifyDataSetChanged on the main thread. On failure it shows the response error through the
 * activity's photo helper. categoriesToJson turns a selection map of categories back into a JSON
 * array string.
 */
package com.teldefen.presenter;

import com.teldefen.adapter.SimpleTextAdapter;
import com.teldefen.adapter.bean.CategoryListBean;
import com.teldefen.adapter.bean.CityListBean;
import com.teldefen.constant.FindContactListActivity;
import com.teldefen.popup.GridPopup;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function 获取城市,主营列表
 */
public class CityCategoryPresenter extends ValueHolder<FindContactListActivity> {
    public CityCategoryPresenter(FindContactListActivity v) {
        super(v);
    }

    /**
     * Only non-empty JSON objects become CityListBean entries, so the adapter's name list and the
     * activity's city list grow in step.
     */
    public void loadCities(final SimpleTextAdapter cityAdapter) {
        value.getUserService().yieldData(new ProxyCallback() {

            @Override
            public void onFinish(Object returnObject, ResponseData responseData) {
                handleCityResponse((ImApiResponse) returnObject, responseData);
            }

            public void handleCityResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<String> cityNames=new ArrayList<>();
                    JSONArray jsonArray=response.dataArray;
                    if (JSONUtils.isNotEmpty(jsonArray)) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject=jsonArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(jsonObject)) {
                                CityListBean city=new CityListBean(jsonObject);
                                // Appends to the activity's cityList, which this method does not
                                // clear, so each call adds to any entries already there.
                                value.cityList.add(city);
                                cityNames.add(city.cityName);
                            }
                        }
                    }
                    cityAdapter.setItems(cityNames);
                    // Posting the callback itself makes its run method refresh value.cityAdapter
                    // on the main thread after the items have been set. The Chinese message in the
                    // else branch reports that fetching the city list failed.
                    value.mainHandler.post(this);

                } else {
                    value.getPhotoHelper().showResponseError(response, "获取城市列表失败");
                }
            }

            @Override
            public void onError(Exception e) {
                value.getPhotoHelper().handleError(e);
            }

            @Override
            public void run() {
                value.cityAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Follows the same flow as loadCities, but each parsed CategoryListBean goes into the popup,
     * and run refreshes the popup's grid adapter. The failure message reports that fetching the
     * main-business list failed.
     */
    public void loadCategories(final GridPopup popup) {
        value.getUserService().zipData(new ProxyCallback() {

            @Override
            public void onFinish(Object returnObject, ResponseData responseData) {
                handleCategoryResponse((ImApiResponse) returnObject, responseData);

            }

            public void handleCategoryResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    JSONArray jsonArray=response.dataArray;
                    if (JSONUtils.isNotEmpty(jsonArray)) {
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject=jsonArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(jsonObject)) {
                                CategoryListBean category=new CategoryListBean(jsonObject);
                                popup.addCategory(category);
                            }
                        }
                    }
                    value.mainHandler.post(this);

                } else {
                    value.getPhotoHelper().showResponseError(response, "获取主营列表失败");
                }
            }

            @Override
            public void onError(Exception e) {
                value.getPhotoHelper().handleError(e);
            }

            @Override
            public void run() {
                popup.getGridAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * The map keys are dropped, and each value becomes an object with only categoryCode and
     * categoryName. For example, one entry with code A1 and name Oil yields
     * [{"categoryCode":"A1","categoryName":"Oil"}]. Element order follows the map's key iteration
     * order.
     */
    public String categoriesToJson(Map<Integer, CategoryListBean> map) {
        JSONArray ja=new JSONArray();
        try {
            // If a put throws JSONException, the loop stops, the stack trace is printed, and the
            // objects added so far are still returned as the array string.
            for (Integer key : map.keySet()) {
                JSONObject jo=new JSONObject();
                jo.put("categoryCode", map.get(key).categoryCode);
                jo.put("categoryName", map.get(key).categoryName);
                ja.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ja.toString();
    }

}
