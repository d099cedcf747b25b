/*
 * Pages the user's own purchases, 20 at a time and only with a login token, into a
 * PurchaseAllAdapter. onCreate first collects the new-quote and notice counts per purchase from
 * the message centre's bid messages, once, and hands them to the adapter. A tap opens
 * PurchaseDetail_ForMyPurchase_Activity for the purchase's groupNo. A TempBean event asks for a
 * delayed refresh.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.teldefen.adapter.PurchaseAllAdapter;
import com.teldefen.adapter.bean.NewPurchaseAdapterBean;
import com.teldefen.adapter.bean.TempBean;
import com.teldefen.app.purchase.PurchaseDetail_ForMyPurchase_Activity;
import com.teldefen.entity.MsgBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的采购列表
 */
public class MyPurchase_All_Activity extends AbstractListActivity {
    private PurchaseAllAdapter adapter;

    /**
     * Set by loadData and read later by the posted run to decide whether to clear the list.
     */
    private boolean refreshing;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Rows that are not purchases are ignored.
            if (item instanceof NewPurchaseAdapterBean) {
                Intent intent = new Intent(MyPurchase_All_Activity.this, PurchaseDetail_ForMyPurchase_Activity.class);
                intent.putExtra(PurchaseDetail_ForMyPurchase_Activity.EXTRA_PURCHASE_ID, ((NewPurchaseAdapterBean) item).groupNo);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);
        // New quotes and other notices per purchase, from the quote messages kept by the message centre.
        Map<Long, Integer> quoteCounts = new HashMap<Long, Integer>();
        Map<Long, Integer> noticeCounts = new HashMap<Long, Integer>();
        // Keyed by resourceId, so a later message for the same purchase overwrites the earlier
        // counts.
        for (MsgBean message : getMessageCentre().getBidMessages()) {
            quoteCounts.put((long) message.resourceId, message.bidSum);
            noticeCounts.put((long) message.resourceId, message.noticeSum);
        }
        adapter = new PurchaseAllAdapter(this, getListView(), quoteCounts, noticeCounts);
        setAdapter(adapter);
        getListView().setOnItemClickListener(itemClickListener);
        getDialogHelper().titleView.setText(R.string.text_my_purchase_list);
        getDialogHelper().showBackButton();
    }

    @Override
    public void loadData(boolean isRefresh) {
        // Without a token nothing is requested and the load state is left as it is.
        if (getUserInfo().hasToken()) {
            refreshing = isRefresh;
            showLoading(refreshing);
            getUserService().saveData(nextPage(refreshing), 20, new ProxyCallback<ImApiResponse>() {
                final ArrayList<NewPurchaseAdapterBean> items = new ArrayList<NewPurchaseAdapterBean>();

                @Override
                public void onFinish(ImApiResponse response, RequestCallback.ResponseData responseData) {
                    // A failure shows the error tip and still posts run with no items, which ends
                    // paging.
                    if (response.isSuccess()) {
                        items.addAll(NewPurchaseAdapterBean.convertData(MyPurchase_All_Activity.this, response.dataArray));
                    } else {
                        getPhotoHelper().showErrorTipsRes(response, R.string.text_my_purchase_fail);
                    }
                    mainHandler.post(this);
                }

                @Override
                public void onError(Exception ex) {
                    onLoadError(ex);
                }

                @Override
                public void run() {
                    if (refreshing) {
                        adapter.clearItems();
                    }
                    adapter.addAll(items);
                    adapter.notifyDataSetChanged();
                    // Paging ends only on an empty page, so a last page of 20 is followed by one
                    // more request.
                    onLoadSuccess(refreshing, items.isEmpty());
                }
            });
        }
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.text_my_purchase_is_empty);
    }

    /**
     * 采购单发布或修改后刷新
     */
    public void onEventMainThread(TempBean event) {
        // Fired after a purchase is posted or changed, so the list reloads.
        refreshDelayed();
    }
}
