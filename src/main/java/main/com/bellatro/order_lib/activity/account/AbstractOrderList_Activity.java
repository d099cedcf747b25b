/*
 * Shows one order list inside a tab group. onCreate wires an OrderListAdapter. loadData asks
 * getUserService().saveData for pages of 10 orders for the current role and tab. Each reply is
 * parsed with Gson into an OrderListEntity, and a RefreshRunnable is posted to mainHandler to
 * update the adapter. Item clicks open either a dialog or a detail screen. The payment popup
 * stored in controller is fed by activity results, IndexEvent and onResume. Subclasses supply
 * getTabNum and getRole, where 0 means buyer.
 */
package main.com.bellatro.order_lib.activity.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.keyboard.ActivityHelper;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.activity.order.RefundOrderDetailActivity;
import main.com.bellatro.order_lib.adapter.OrderListAdapter;
import main.com.bellatro.order_lib.adapter.bean.EventTempEntity;
import main.com.bellatro.order_lib.adapter.bean.OrderListEntity;
import main.com.bellatro.order_lib.event.IndexEvent;
import main.com.bellatro.order_lib.event.RangeEvent;
import main.com.bellatro.order_lib.listener.BaseListener;
import main.com.bellatro.order_lib.popup.PayPopupWindow;

public abstract class AbstractOrderList_Activity extends AbstractListActivity
        implements OrderListAdapter.PaymentListener, BaseListener.ExtendedListener {
    /**
     * The adapter shares its isBuyer flag with this activity; loadData copies the current role
     * onto it before each page is applied.
     */
    protected OrderListAdapter adapter;
    private PayPopupWindow controller;
    protected boolean isBuyer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.pull_to_refresh_listview);
        super.onCreate(savedInstanceState);

        // Tab numbers above 4 are passed as 0. For example, getTabNum() 7 gives 0 while 3 stays 3.
        // The same clamp is used for the tab_num extra of the order detail.
        adapter = new OrderListAdapter(getActivity(), getListView(), getTabNum() > 4 ? 0 : getTabNum(), this);
        adapter.setPaymentListener(this);
        setAdapter(adapter);

        // Only role 0 counts as buyer; any other role value is treated as seller.
        isBuyer = getRole() == 0;

        // The same listener is set on the list view and on the adapter, so both routes lead to the
        // same screens.
        getListView().setOnItemClickListener(itemClickListener);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * 列表item点击
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes the adapter's order list. An order with data tag 2 only shows a
            // dialog that offers to dial the service number. An order of type 2 opens the refund
            // detail by its refund id. Every other order opens the order detail by its order id.
            if (adapter.getOrderItem(i).getNewAndOldDataTag() == 2)// 老订单
            {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final CommonDialog lDialog = new CommonDialog(getActivity());
                        lDialog.setMessage(R.string.old_order_tip_text);
                        lDialog.setCancelable(false);
                        lDialog.setNegativeButton(R.string.text_cancel, ActivityHelper.CANCEL_CLICK_LISTENER);
                        lDialog.setPositiveButton(R.string.text_dial, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getPhotoHelper().dialPhone(getString(R.string.phone_kefu));
                            }
                        });
                        lDialog.setCanceledOnTouchOutside(false);// 禁止点击对话框外时取消对话框
                        lDialog.show();
                    }
                });
            } else if (adapter.getOrderList().get(i).getOrderType() == 2)// 退款退货类型的订单
            {
                Intent lOrderDetailIntent = new Intent();
                lOrderDetailIntent.setClass(AbstractOrderList_Activity.this, RefundOrderDetailActivity.class);
                // Ids are sent as strings, and the buyer flag tells the detail screen which role
                // opened it.
                lOrderDetailIntent.putExtra("refund_id", String.valueOf(adapter.getOrderList().get(i).getRefundID()));
                lOrderDetailIntent.putExtra("buyer", isBuyer);
                startActivity(lOrderDetailIntent);
            } else {
                Intent lOrderDetailIntent = new Intent();
                lOrderDetailIntent.setClass(AbstractOrderList_Activity.this, OrderDetailActivity.class);
                lOrderDetailIntent.putExtra("order_key", String.valueOf(adapter.getOrderList().get(i).getOrderID()));
                lOrderDetailIntent.putExtra("buyer", isBuyer);
                lOrderDetailIntent.putExtra("tab_num", getTabNum() > 4 ? 0 : getTabNum());
                startActivity(lOrderDetailIntent);
            }
        }
    };

    /**
     * 获取数据
     * @param isForceRefresh 是否强制刷新
     */
    @Override
    public void loadData(final boolean isForceRefresh) {
        // Page nextPage(isForceRefresh) is requested with size 10, and the first argument is 0 for
        // a buyer or 1 for a seller. A forced refresh later clears the adapter in RefreshRunnable.
        showLoading(isForceRefresh);

        getUserService().saveData(isBuyer ? 0 : 1, getTabNum(),
                nextPage(isForceRefresh), 10, new ProxyCallback() {
                    @Override
                    public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                        handleResponse((ImApiResponse) result, responseData);
                    }

                    public void handleResponse(final ImApiResponse response, RequestCallback.ResponseData rawResponse) {
                        if (response.isSuccess()) {
                            OrderListEntity lOrderListEntity = new Gson().fromJson(response.rawJson.toString(), OrderListEntity.class);
                            adapter.isBuyer = isBuyer;
                            // The adapter is changed on mainHandler, while onLoadSuccess is called
                            // straight from the callback. onLoadSuccess gets true when the page
                            // came back with no orders.
                            mainHandler.post(new RefreshRunnable(isForceRefresh, adapter, lOrderListEntity));

                            // If a tab loader is registered, it reloads the tab counts of the
                            // role: 0 for buyers and 1 for sellers.
                            if (isBuyer && TabOrderBuyer_Activity.orderTabLoader != null) {
                                // The loaders are static fields of the tab activities, so a count
                                // reload only happens while a loader for that role is set.
                                TabOrderBuyer_Activity.orderTabLoader.loadOrderCount(0);
                            } else if (!isBuyer && TabOrderSeller_Activity.orderTabLoader != null) {
                                TabOrderSeller_Activity.orderTabLoader.loadOrderCount(1);
                            }

                            onLoadSuccess(isForceRefresh, lOrderListEntity.getData().size() == 0);
                        } else {
                            // A failed response is reported to the list as an empty load, and then
                            // the error message is shown.
                            onLoadSuccess(isForceRefresh, true);
                            getPhotoHelper().showResponseError(response, "刷新失败请重试");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onLoadError(e);
                    }
                });
    }

    /**
     * 更新订单状态回调
     * @param response 接口返回
     */
    @Override
    public void onStatusChanged(ImApiResponse response, boolean isBuyer) {
        // On success the list is reloaded from the first page with a forced refresh; on failure
        // only the error is shown.
        if (response.isSuccess()) {
            loadData(true);
        } else {
            getPhotoHelper().showResponseError(response, "刷新失败请重试");
        }
    }

    /**
     * 处理EVENT通知
     * @param tempEntity tempEntity.toastMessage 内容为空不用显示toast
     */
    public void onEventMainThread(EventTempEntity tempEntity) {
        if (tempEntity != null) {
            if (StringUtils.isNotEmpty(tempEntity.toastMessage)) {
                getPhotoHelper().showToast(tempEntity.toastMessage);
            }
            // The event's role replaces the current one before the delayed refresh, so the next
            // request and the adapter use it.
            isBuyer = tempEntity.isBuyer;
            refreshDelayed();
        }
    }

    /**
     * 获取TabNum
     */
    public abstract int getTabNum();

    @Override
    protected Activity getActivity() {
        // Returns the parent activity that hosts this list, not this activity. The adapter and the
        // old-order dialog both receive this value.
        return getParent();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.order_empty_order_list_str);
    }

    @Override
    protected boolean shouldResetSelection() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment result is handed to the last popup passed to onPaymentRequested, if there is
        // one.
        if (controller != null)
            controller.onPayReturn(data);
    }

    /**
     * 处理IndexEvent通知
     */
    public void onEventMainThread(IndexEvent indexEvent) {
        // IndexEvent is ignored until a payment popup has been stored.
        if (indexEvent != null && controller != null)
            controller.onPayResult(indexEvent.index);
    }

    /**
     * 处理RangeEvent通知
     */
    public void onEventMainThread(RangeEvent rangeEvent) {
        if (rangeEvent != null) {
            // Only a range with start 1 and end 1 triggers a refresh; any other range is ignored.
            if (rangeEvent.end == 1 && rangeEvent.start == 1)
                refreshDelayed();
        }
    }

    /**
     * 支付回调
     * @param controller PayPopupWindow
     */
    @Override
    public void onPaymentRequested(PayPopupWindow controller) {
        // A null popup leaves the previously stored one in place.
        if (controller != null)
            this.controller = controller;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the stored popup is asked to check the payment result
        // again.
        if (controller != null)
            controller.checkPayResult();
    }

    public abstract int getRole();

    /**
     * Applies one loaded page to the adapter. With reset set, the existing items are cleared
     * first, so a forced refresh replaces the list and any later page is appended.
     */
    protected static class RefreshRunnable implements Runnable {
        private boolean reset;
        private OrderListAdapter adapter;
        private OrderListEntity entity;

        public RefreshRunnable(boolean reset, OrderListAdapter adapter, OrderListEntity entity) {
            this.reset = reset;
            this.adapter = adapter;
            this.entity = entity;
        }

        @Override
        public void run() {
            if (reset)
                adapter.clearItems();
            adapter.addAll(entity.getData());
            adapter.notifyDataSetChanged();
        }
    }
}
