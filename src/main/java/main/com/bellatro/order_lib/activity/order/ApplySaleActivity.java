/*
 * Shows the negotiation records for one refund: loadData fetches them by refundId through
 * getUserService().notifyData, parses the response array with Gson, and hands the entities to
 * ApplySaleAdapter. The list reloads on every resume and whenever onStatusChanged fires.
 * buyerMode, taken from the intent, is passed to the adapter.
 */
package main.com.bellatro.order_lib.activity.order;

import android.os.Bundle;

import com.teldefen.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import main.com.bellatro.order_lib.adapter.ApplySaleAdapter;
import main.com.bellatro.order_lib.adapter.bean.ApplySaleListEntity;
import main.com.bellatro.order_lib.listener.ReadListeners;
import main.com.bellatro.order_lib.presenter.ApplySalePresenter;

/**
 * 协商记录（退款历史）
 */
public class ApplySaleActivity extends AbstractListActivity implements ReadListeners.ReadCallback {

    /**
     * Created with this activity as its ReadCallback; onStatusChanged reloads the list.
     */
    private ApplySalePresenter applySalePresenter;
    private ApplySaleAdapter listAdapter;

    /**
     * Replaced with the newly parsed list on each successful response.
     */
    private List<ApplySaleListEntity> applySaleListEntities = new ArrayList<ApplySaleListEntity>();

    //refundId 维权单ID
    private String refundId = "0";
    //buyerMode 卖家 false :买家true
    private boolean buyerMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText("协商历史");
        getDialogHelper().showBackButton();
        // getStringExtra returns null when "refund_id" is absent, so the "0" default is
        // overwritten.
        refundId = getIntent().getStringExtra("refund_id");
        // Defaults to buyer mode when the extra is missing.
        buyerMode = getIntent().getBooleanExtra("buyer", true);
        listAdapter = new ApplySaleAdapter(this, getListView(), buyerMode);
        setAdapter(listAdapter);
        applySalePresenter = new ApplySalePresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        refresh();
    }


    @Override
    public void onStatusChanged(ImApiResponse response, boolean isSuccess) {
        // Always a full reload, which clears the adapter before adding the results.
        loadData(true);
    }

    @Override
    public void loadData(final boolean refresh) {
        getUserService().notifyData(refundId, new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            @Override
            public void onError(Exception error) {
                // Errors still end the loading state through onLoadSuccess.
                getPhotoHelper().handleError(error);
                onLoadSuccess(refresh, true);
            }


            public void handleResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
                // showLoading runs only once a response has arrived, not before the request is
                // sent.
                showLoading(refresh);
                if (result.isSuccess()) {
                    applySaleListEntities = new Gson().fromJson(result.dataArray.toString(),
                            new TypeToken<List<ApplySaleListEntity>>() {
                            }.getType());
                    // Only a refresh clears the adapter; otherwise the whole result is appended to
                    // the items already shown. The adapter changes on the main thread, where the
                    // list reads it.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            if (refresh) {
                                listAdapter.clearItems();
                            }
                            listAdapter.addAll(applySaleListEntities);
                            onLoadSuccess(refresh, true);
                        }
                    });
                } else {
                    // Ends the loading state before showing the server error.
                    onLoadSuccess(refresh, true);
                    getPhotoHelper().showResponseError(result, "刷新失败请重试");
                }
            }
        });
    }
}
