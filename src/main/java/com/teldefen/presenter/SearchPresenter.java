/*
 * Runs category searches for a local search activity and hands results to a SearchCallback. Each
 * list method shows loading, calls its own user service endpoint, turns the reply's dataArray
 * objects into beans, passes the list to onChildListLoaded or onMaintainListLoaded, then dismisses
 * loading. searchChildList and filterChildList differ only in the service method called, as do
 * searchMaintainTwo and filterMaintainTwo. submitSelection instead forwards the raw reply with the
 * caller's arguments to onSubmit. Request errors go to the photo helper's handleError, except in
 * submitSelection, which calls the activity's onLoadError.
 */
package com.teldefen.presenter;

import com.teldefen.app.release.SearchLocalActivity;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.db.ChildListThreeBean_11;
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
    /**
     * Receives every successful result; it is set once in the constructor and must not be null
     * when a reply arrives.
     */
    private SearchCallback listener;

    public SearchPresenter(SearchLocalActivity activity, SearchCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void searchChildList(String name, int page, int type) {
        // Loading shown here is dismissed in handleResponse on both branches; onError does not
        // call dismissLoading itself.
        activity.getPhotoHelper().showLoading();
        activity.getUserService().saveData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    // A successful reply always yields a list, possibly empty: a missing or empty
                    // dataArray gives zero items, and entries that fail JSONUtils.isNotEmpty are
                    // skipped.
                    List<ChildListThreeBean_11> childList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject child = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(child)) {
                                ChildListThreeBean_11 threeBean = new ChildListThreeBean_11(child);
                                childList.add(threeBean);
                            }
                        }
                    }
                    // The listener runs before dismissLoading, so the loading view is still shown
                    // while it handles the list.
                    listener.onChildListLoaded(childList);
                } else {
                    // A failed reply shows a fixed toast rather than the server's message.
                    activity.getPhotoHelper().showToast("查询失败 未有返回相关信息");
                }
                activity.getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().handleError(e);
            }
        });
    }

    public void submitSelection(final String code, final int type, final String mainCode, final String name) {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().loadData(mainCode, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                // Unlike the list methods, loading is dismissed before the success check.
                activity.getPhotoHelper().dismissLoading();
                if (response.isSuccess()) {
                    // The caller's code, type, mainCode and name are passed back unchanged with
                    // the reply; only mainCode is sent to the service.
                    listener.onSubmit(response, code, type, mainCode, name);
                } else {
                    activity.getPhotoHelper().showResponseError(response, "提交失败");
                }
            }

            @Override
            public void onError(Exception e) {
                activity.onLoadError(e);
            }
        });
    }

    public void filterChildList(String name, int page, int type) {
        activity.getPhotoHelper().showLoading();
        // Same parsing as searchChildList, but through the three-argument loadData;
        // submitSelection uses the one-argument form.
        activity.getUserService().loadData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<ChildListThreeBean_11> childList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject child = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(child)) {
                                ChildListThreeBean_11 threeBean = new ChildListThreeBean_11(child);
                                childList.add(threeBean);
                            }
                        }
                    }
                    listener.onChildListLoaded(childList);
                } else {
                    activity.getPhotoHelper().showToast("查询失败 未有返回相关信息");
                }
                activity.getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                activity.getPhotoHelper().handleError(e);
            }
        });
    }

    public void searchMaintainTwo(String name, int page, int type) {
        activity.getPhotoHelper().showLoading();
        activity.getUserService().deleteData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    // Same construction as the child lists, but each object becomes a
                    // CategoryMaintainTwoBean_11 and goes to onMaintainListLoaded.
                    List<CategoryMaintainTwoBean_11> maintainList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject mainObj = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(mainObj)) {
                                CategoryMaintainTwoBean_11 twoBean = new CategoryMaintainTwoBean_11(mainObj);
                                maintainList.add(twoBean);
                            }
                        }
                    }
                    listener.onMaintainListLoaded(maintainList);
                } else {
                    // A failed reply goes to showResponseError with a fixed message text.
                    activity.getPhotoHelper().showResponseError(response, "未查询到对应结果");
                }
                activity.getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                // The base ProxyCallback onError runs first, then the photo helper's handleError.
                super.onError(e);
                activity.getPhotoHelper().handleError(e);
            }
        });
    }

    public void filterMaintainTwo(String name, int page, int type) {
        activity.getPhotoHelper().showLoading();
        // Same as searchMaintainTwo except the request goes through editData.
        activity.getUserService().editData(name, page, type, new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                if (response.isSuccess()) {
                    List<CategoryMaintainTwoBean_11> maintainList = new ArrayList<>();
                    JSONArray dataJSONArray = response.dataArray;
                    if (JSONUtils.isNotEmpty(dataJSONArray)) {
                        for (int i = 0; i < dataJSONArray.length(); i++) {
                            JSONObject mainObj = dataJSONArray.optJSONObject(i);
                            if (JSONUtils.isNotEmpty(mainObj)) {
                                CategoryMaintainTwoBean_11 twoBean = new CategoryMaintainTwoBean_11(mainObj);
                                maintainList.add(twoBean);
                            }
                        }
                    }
                    listener.onMaintainListLoaded(maintainList);
                } else {
                    activity.getPhotoHelper().showResponseError(response, "未查询到对应结果");
                }
                activity.getPhotoHelper().dismissLoading();
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                activity.getPhotoHelper().handleError(e);
            }
        });
    }

    /**
     * Each method receives one kind of result: child beans, maintain beans, or the raw submit
     * reply with the caller's arguments.
     */
    public interface SearchCallback {
        void onChildListLoaded(List<ChildListThreeBean_11> data);

        void onMaintainListLoaded(List<CategoryMaintainTwoBean_11> data);

        void onSubmit(ImApiResponse response, String code, int type, String mainCode, String name);
    }
}
