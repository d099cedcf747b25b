/*
 * Shows the reasons for cancelling an order in a checkable list, then sends the selected reason
 * with the order key through CancelOrderPresenter. loadData fetches the reasons with
 * getUserService().removeItem and parses the whole raw JSON into CancelEntity. The list gets a
 * header and a footer, and the footer's button is bound through the presenter. Pull-to-refresh is
 * off, and onStatusChanged ignores the cancel result.
 */
package main.com.bellatro.order_lib.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.teldefen.R;
import com.google.gson.Gson;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import main.com.bellatro.order_lib.adapter.CheckableCancelAdapter;
import main.com.bellatro.order_lib.adapter.bean.CancelEntity;
import main.com.bellatro.order_lib.listener.SendListeners;
import main.com.bellatro.order_lib.presenter.CancelOrderPresenter;

/**
 * 取消订单页面
 */
public class CancelOrderActivity extends AbstractListActivity implements View.OnClickListener, SendListeners.SendCallback {

    View headerView;
    /**
     * Injected from the footer layout by ViewUtils.inject in createFooterView, not from the
     * content view.
     */
    @ViewInject(R.id.order_btn_up)
    Button btnUp;
    View footerView;
    private CancelOrderPresenter mPresenter;

    private String orderKey;

    CheckableCancelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.cancel_order_act);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText(R.string.order_cancel_order_title);
        getDialogHelper().showBackButton();
        orderKey = getIntent().getStringExtra("order_key");
        // The presenter must exist before createFooterView runs, because that method binds btnUp
        // through it.
        mPresenter = new CancelOrderPresenter(this, this);
        adapter = new CheckableCancelAdapter(this, getListView());
        // The header and footer are added before setAdapter, which older ListView versions
        // require.
        getListView().addHeaderView(createHeaderView());
        getListView().addFooterView(createFooterView());
        setAdapter(adapter);
    }

    @Override
    public void loadData(final boolean refresh) {
        showLoading(refresh);

        getUserService().removeItem(new ProxyCallback() {

            @Override
            public void onFinish(Object result, RequestCallback.ResponseData responseData) {
                handleResponse((ImApiResponse) result, responseData);
            }

            public void handleResponse(ImApiResponse result, RequestCallback.ResponseData responseData) {
                if (result.isSuccess()) {
                    Gson gson = new Gson();
                    // Parses the raw response JSON, not the data field, into CancelEntity.
                    CancelEntity cancelEntity = gson.fromJson(result.rawJson.toString(), CancelEntity.class);
                    // Appends the reasons to whatever the adapter already holds.
                    adapter.addItems(cancelEntity.getData());
                } else {
                    getPhotoHelper().showResponseError(result, "获取取消原因失败");
                }
                // Ends the loading state after both success and server failure.
                onLoadSuccess(refresh, true);
            }

            @Override
            public void onError(Exception error) {
                onLoadError(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_btn_up:
                // Sends nothing when no reasons are loaded; otherwise sends the reason at the
                // adapter's selectedIndex.
                if (adapter.getCancelReasons().size() > 0) {
                    mPresenter.cancelOrder(orderKey, (String) adapter.getCancelReasons().get(adapter.selectedIndex));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStatusChanged(ImApiResponse response, boolean isSuccess) {

    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        // Pull-to-refresh is off, so the reasons are not reloaded by pulling.
        return false;
    }

    public View createHeaderView() {
        // Inflated without a parent; inject fills only the annotated fields whose ids exist in
        // this view.
        headerView = LayoutInflater.from(this).inflate(R.layout.cancel_order_header, null);
        ViewUtils.inject(this, headerView);
        return headerView;
    }

    public View createFooterView() {
        footerView = LayoutInflater.from(this).inflate(R.layout.cancel_order_footer, null);
        ViewUtils.inject(this, footerView);
        // Runs after inject so that btnUp is already set when it is bound.
        mPresenter.bindClickListeners(btnUp);
        return footerView;
    }
}
