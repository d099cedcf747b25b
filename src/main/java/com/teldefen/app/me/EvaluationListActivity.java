/*
 * Shows the user's evaluations as a paged list that loads more automatically and reloads on
 * resume. Each page is fetched through the user service and parsed from JSON into
 * EvaluationListBean items. A refresh replaces the adapter's items, and any later page is
 * appended. openStarEvaluation records a status and then opens StarEvalutionActivity. When a
 * BusMessageForEvalution with isNeedRefres set arrives, that recorded status is passed to the
 * adapter to mark the item as evaluated.
 */
package com.teldefen.app.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.EvaluationListAdapter;
import com.teldefen.adapter.bean.BusMessageForEvalution;
import com.teldefen.adapter.bean.EvaluationListBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表
 */
public class EvaluationListActivity extends AbstractListActivity{


    private EvaluationListAdapter evaluationListAdapter;

    /**
     * Twenty items per request, kept as a string to match the string page number built in
     * loadData.
     */
    private String pageSize = "20";

    private List<EvaluationListBean> evaluations = new ArrayList<>();

    /**
     * Only openStarEvaluation sets this, and only onEventMainThread reads it. It stays at its
     * default of 0 until an evaluation screen has been opened.
     */
    public int evaluationStatus;

    @Override
    protected void onCreate(Bundle bundle)
    {
        setContentView(R.layout.listview);
        super.onCreate(bundle);

        getDialogHelper().titleView.setText(getResources().getString(R.string.text_evalution_name_tab));
        getDialogHelper().showBackButton();

        boolean isNotifi =  getIntent().getBooleanExtra("isnotifi",false);//是否为通知过来的，true为是。
        if(isNotifi){
            EventBus.getDefault().post(new PhotoController());
            getMessageCentre().addGroupNoticeMessage(null);
        }

        evaluationListAdapter = new EvaluationListAdapter(this, getListView());
        setAdapter(evaluationListAdapter);
    }

    /**
     * Stores status for the later refresh event. The order number is passed under the "userBid"
     * extra and bizType under "status".
     */
    public void openStarEvaluation(String orderNo, int bizType, int status) {
        this.evaluationStatus = status;
        Intent intent = new Intent();
        intent.setClass(this, StarEvalutionActivity.class);
        intent.putExtra("userBid",orderNo);
        intent.putExtra("status",bizType);
        startActivity(intent);
    }

    @Override
    protected Activity getActivity()
    {
        return super.getActivity();
    }

    @Override
    protected boolean shouldAutoLoadMore()
    {
        return true;
    }

    @Override
    protected boolean shouldLoadOnResume()
    {
        return true;
    }

    @Override
    protected String getEmptyText()
    {
        return getString(R.string.text_evalution_empty);
    }

    @Override
    public void loadData(final boolean isRefresh)
    {
        // The page number from nextPage(isRefresh) is concatenated into a string, the same form
        // pageSize has.
        getUserService().loadData(""+nextPage(isRefresh),pageSize, new ProxyCallback()
        {
            @Override
            public void onFinish(Object o, RequestCallback.ResponseData responseData)
            {
                onResponse((ImApiResponse) o, responseData);
            }

            public void onResponse(ImApiResponse response, RequestCallback.ResponseData responseData)
            {
                if (response.isSuccess()) {
                    // The evaluations field is replaced by a freshly parsed list on every
                    // successful load, so it holds only the latest page.
                    evaluations = new Gson().fromJson(response.dataArray.toString(), new
                            TypeToken<List<EvaluationListBean>>(){}.getType());
                    if (isRefresh) {
                        evaluationListAdapter.replaceEvaluations(evaluations);
                    } else {
                        evaluationListAdapter.appendEvaluations(evaluations);
                    }
                    // The second argument is true when the server returned an empty array, for
                    // example a later page with zero items.
                    onLoadSuccess(isRefresh, response.dataArray.length() == 0);
                } else {
                    getPhotoHelper().showToast("刷新失败");

                }
            }

            @Override
            public void onError(Exception exception)
            {
                getPhotoHelper().handleError(exception);
            }
        });
    }

    /**
     * A null event, or one whose isNeedRefres is false, changes nothing.
     */
    public void onEventMainThread(BusMessageForEvalution event){

        if (event == null) return;
        if (event.isNeedRefres){
            evaluationListAdapter.markAsEvaluated(evaluationStatus);
        }
    }

}
