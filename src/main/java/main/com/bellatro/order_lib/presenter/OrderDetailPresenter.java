/*
 * Backs the order detail screen: it changes order status, builds time labels, and routes the
 * prompt actions to the inherited OrderActionPresenter methods using its own activity and
 * RecallCallback. bindClickListeners casts the activity, so it must be an OrderDetailActivity. The
 * RecallCallback is passed where a StatusCallback is expected.
 */
package main.com.bellatro.order_lib.presenter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.listener.RecallListeners.RecallCallback;

public class OrderDetailPresenter extends OrderActionPresenter {

    private AbstractListActivity activity;
    private RecallCallback view;

    public OrderDetailPresenter(AbstractListActivity activity, RecallCallback view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Sends the action code as its decimal string together with the key to editData; for example,
     * action 3 is sent as "3". Every response, successful or not, goes to onRecallChanged together
     * with callbackEmpty. Exceptions go to the activity's onLoadError.
     */
    public void changeOrderStatus(final int action, String randomKey, final boolean callbackEmpty) {
        activity.getUserService().editData(String.valueOf(action), randomKey, new com.bellatro.client.android.service.ProxyCallback<ImApiResponse>() {
            @Override
            public void onFinish(ImApiResponse data,
                          com.bellatro.client.android.service.RequestCallback.ResponseData responseData) {

                view.onRecallChanged(data, callbackEmpty);

            }

            @Override
            public void onError(Exception e) {
                activity.onLoadError(e);
            }

        });
    }

    public void bindClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener((OrderDetailActivity) activity);
        }
    }

    @SuppressLint("SetTextI18n")
    public TextView createTimeLabel(int status, String time) {
        TextView textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.teldefen_text_color));
        textView.setTextSize(14);

        switch (status) {
            case 1:
                textView.setText("下单时间:" + time);
                break;
            case 2:
                textView.setText("付款时间:" + time);
                break;
            case 3:
                textView.setText("发货时间:" + time);
                break;
            case 4:
                textView.setText("收货时间:" + time);
                break;
            case 5:
                textView.setText("取消时间:" + time);
                break;
            case 6:
                textView.setText("关闭时间:" + time);
                break;
        }
        return textView;
    }

    /**
     * The prompt methods pass this presenter's activity and view into the inherited actions, so
     * their results reach the same RecallCallback.
     */
    public void promptShipment(String orderFormId) {
        super.remindShipment(activity, orderFormId, view);
    }

    public void promptRefund(String orderFormId) {
        super.agreeRefund(activity, orderFormId, view);
    }

    public void promptCancel(String orderFormId) {
        super.cancelOrder(activity, orderFormId, view);
    }

    public void promptDelete(boolean isBuyer, String orderFormId) {
        super.deleteOrder(activity, isBuyer, orderFormId, view);
    }
}
