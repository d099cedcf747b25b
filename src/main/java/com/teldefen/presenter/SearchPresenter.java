package com.teldefen.presenter;

import com.teldefen.app.release.SearchLocalActivity;
import com.teldefen.db.CategoryMaintainTwoBean;
import com.teldefen.db.ChildListThreeBean;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPresenter {

    private SearchLocalActivity activity;
    private SearchCallback listener;

    public SearchPresenter(SearchLocalActivity activity, SearchCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void searchChildList(String name, int page, int type) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().saveData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<ChildListThreeBean> childList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject child = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(child)) {
                                ChildListThreeBean threeBean = new ChildListThreeBean(child);
                                childList.add(threeBean);
                            }
                        }
                    }
                    listener.onChildListLoaded(childList);
                } else {
                    activity.getActivityHelper().showToast("查询失败 未有返回相关信息");
                }
                activity.getActivityHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                activity.getActivityHelper().showError(e);
            }
        });
    }

    public void submitSelection(final String code, final int type, final String mainCode, final String name) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().loadData(mainCode, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    listener.onSubmit(response, code, type, mainCode, name);
                }
            }

            @Override
            public void onError(Exception e) {
                activity.onLoadError(e);
            }
        });
    }

    public void filterChildList(String name, int page, int type) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().loadData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<ChildListThreeBean> childList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject child = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(child)) {
                                ChildListThreeBean threeBean = new ChildListThreeBean(child);
                                childList.add(threeBean);
                            }
                        }
                    }
                    listener.onChildListLoaded(childList);
                } else {
                    activity.getActivityHelper().showToast("查询失败 未有返回相关信息");
                }
                activity.getActivityHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                activity.getActivityHelper().showError(e);
            }
        });
    }

    public void searchMaintainTwo(String name, int page, int type) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().deleteData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<CategoryMaintainTwoBean> maintainList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject mainObj = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(mainObj)) {
                                CategoryMaintainTwoBean twoBean = new CategoryMaintainTwoBean(mainObj);
                                maintainList.add(twoBean);
                            }
                        }
                    }
                    listener.onMaintainListLoaded(maintainList);
                } else {
                    activity.getActivityHelper().showResponseError(response, "未查询到对应结果");
                }
                activity.getActivityHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                activity.getActivityHelper().showError(e);
            }
        });
    }

    public void filterMaintainTwo(String name, int page, int type) {
        activity.getActivityHelper().showLoading();
        activity.getAppService().editData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<CategoryMaintainTwoBean> maintainList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject mainObj = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(mainObj)) {
                                CategoryMaintainTwoBean twoBean = new CategoryMaintainTwoBean(mainObj);
                                maintainList.add(twoBean);
                            }
                        }
                    }
                    listener.onMaintainListLoaded(maintainList);
                } else {
                    activity.getActivityHelper().showResponseError(response, "未查询到对应结果");
                }
                activity.getActivityHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                activity.getActivityHelper().showError(e);
            }
        });
    }

    public interface SearchCallback {
        void onChildListLoaded(List<ChildListThreeBean> data);

        void onMaintainListLoaded(List<CategoryMaintainTwoBean> data);

        void onSubmit(ImApiResponse response, String code, int type, String mainCode, String name);
    }
}
