/*
 * Shows the delivery tracking entries for one order under a header that holds the delivery
 * address. onCreate reads the address and order ID extras and closes with a toast when the ID is
 * empty; otherwise initViews attaches the header and adapter. loadData fetches by order ID through
 * the user service and parses the response data with Gson into a LogisticsDetailEntity. Its
 * delivery list is posted to the adapter on mainHandler, and onComplete reports the load finished
 * whatever the outcome.
 */
package main.com.bellatro.order_lib.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.util.ToastUtil;
import com.google.gson.Gson;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import main.com.bellatro.order_lib.adapter.LogisticsDetailAdapter;
import main.com.bellatro.order_lib.adapter.bean.LogisticsDetailEntity;

/**
 * 查看物流详情
 */
public class LogisticsDetailActivity extends AbstractListActivity {
    //订单ID
    private String orderId;
    @ViewInject(R.id.text_address)
    private TextView addressView;
    private String address;
    private LogisticsDetailAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logistics_detail);
        super.onCreate(savedInstanceState);
        address = getIntent().getStringExtra("extra_string_address");
        // A missing address becomes an empty string, so the header text is never set to null.
        address = address == null ? "" : address;
        orderId = getIntent().getStringExtra("extra_string_order_id");
        if (StringUtils.isEmpty(orderId)) {
            ToastUtil.showToast(this, R.string.logistics_error);
            finish();
        } else {
            initViews();
        }
    }

    private void initViews() {
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.logistics_detail);
        adapter=new LogisticsDetailAdapter(this,getListView());
        // The header is added before setAdapter, the order that older ListView versions require
        // for header views.
        getListView().addHeaderView(createHeaderView());
        setAdapter(adapter);
        // addressView is bound only by the injection in createHeaderView, so this line must come
        // after that call.
        addressView.setText(address);
    }

    private View createHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.item_logistics_header, null);
        // Binds this activity's annotated fields by looking them up in the header view rather than
        // in the content layout, which is where text_address is found.
        ViewUtils.inject(this, headerView);
        return headerView;
    }

    @Override
    public void loadData(boolean refresh) {
        showLoading(refresh);
        getUserService().getData(orderId, new ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse imApiResponse, RequestCallback.ResponseData responseData) {
                if (imApiResponse.isSuccess()) {
                    Gson gson = new Gson();
                    // The response's dataObject is turned back into JSON text and mapped onto
                    // LogisticsDetailEntity; a null delivery list leaves the adapter unchanged.
                    final LogisticsDetailEntity entity = gson.fromJson(imApiResponse.dataObject.toString(), LogisticsDetailEntity.class);
                    final List items = entity.getDeliverList();
                    if (items != null) {
                        // Adapter changes and toasts are posted to mainHandler rather than run
                        // directly inside the callback.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                // Items are appended without clearing first, so each load adds to
                                // what is already shown.
                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(LogisticsDetailActivity.this, imApiResponse.message);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                getPhotoHelper().handleError(e);
            }

            @Override
            public void onComplete() {
                // Runs after both success and failure, so the loading state is reported finished
                // in either case.
                onLoadSuccess(refresh, true);
            }
        });
    }

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }
}
