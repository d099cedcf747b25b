/*
 * Sends a demand refresh request for the held release activity and, on success, posts a refresh
 * event on the EventBus and closes the activity. It also turns the adapter's selected categories
 * into a JSON string and makes the activity the click listener for given views.
 */
package com.teldefen.presenter;

import android.view.View;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.adapter.ReleaseCategoryAdapter;
import com.teldefen.adapter.bean.ReleaseCategoryListBean;
import com.teldefen.adapter.bean.TempBean;
import com.teldefen.app.release.ReleaseDemandNewActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseDemandPresenter2 {
    private final int requestType = 0;
    public JSONArray categoryArray;
    private ReleaseDemandNewActivity activity;

    public ReleaseDemandPresenter2(ReleaseDemandNewActivity activity) {
        this.activity = activity;
    }

    /**
     * Each passed view gets the activity as its click listener; an empty call changes nothing.
     */
    public void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(activity);
        }
    }

    public void refreshDemand(int type,String demand_id) {
        this.activity.getUserService().requestData(demand_id,type,new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().handleError(e);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                // Loading is dismissed before the result is checked, so it closes on both success
                // and failure.
                ReleaseDemandPresenter2.this.activity.getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    // The event is posted before finish() is called on the activity.
                    notifyRefreshed();
                    ReleaseDemandPresenter2.this.activity.finish();
                } else {
                    ReleaseDemandPresenter2.this.activity.getPhotoHelper().showResponseError(response, "刷新失败请重试" );
                }
            }
        });
    }

    /**
     * Posts a TempBean with isrefresh set on the default EventBus, then dismisses loading again,
     * which refreshDemand has already done.
     */
    private void notifyRefreshed() {
        TempBean bean = new TempBean();
        bean.isrefresh = true;
        EventBus.getDefault().post(bean);
        activity.getPhotoHelper().dismissLoading();
    }

    public String toCategoryJson(ReleaseCategoryAdapter adapter) {
        // The result is also kept in the public categoryArray field, replaced on each call; if put
        // throws, the items added before it are still returned.
        categoryArray = new JSONArray();
        try {
            List<ReleaseCategoryListBean> items = adapter.getItems2();
            for (ReleaseCategoryListBean item : items) {
                JSONObject object = new JSONObject();
                // Each adapter item becomes an object with categoryCode, categoryName and
                // userPurchaseID.
                object.put("categoryCode", item.code);
                object.put("categoryName", item.name);
                object.put("userPurchaseID", item.userPurchaseid);
                categoryArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categoryArray.toString();
    }
}
