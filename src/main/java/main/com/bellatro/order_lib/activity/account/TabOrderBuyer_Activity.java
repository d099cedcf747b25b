/*
 * Buyer tab of the order list, role 0: onCreate builds an OrderCountPresenter and publishes it in
 * the static orderTabLoader so the parent tab activity and FlagEvent handling can trigger reloads,
 * and each successful count response is written into the badge views inherited from
 * AbstractTabOrder_Activity.
 */
package main.com.bellatro.order_lib.activity.account;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.event.FlagEvent;
import main.com.bellatro.order_lib.presenter.OrderCountPresenter;

/**
 * 买家
 */
public class TabOrderBuyer_Activity extends AbstractTabOrder_Activity {
    /**
     * Static so the parent tab activity can ask for a fresh count when the tab is switched. It
     * holds the presenter of the most recently created buyer tab and is null before onCreate has
     * run and after that tab is destroyed.
     */
    public static OrderCountPresenter orderTabLoader;

    /**
     * Presenter created by this instance, compared in onDestroy against the shared static slot.
     */
    private OrderCountPresenter ownLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化订单数量的显示
        orderTabLoader = new OrderCountPresenter(this, this);
        ownLoader = orderTabLoader;
        orderTabLoader.loadOrderCount(getRole());
    }

    /**
     * Clears the static slot only if it still holds this instance's presenter, so destroying an
     * older buyer tab leaves a newer tab's presenter in place.
     */
    @Override
    protected void onDestroy() {
        if (orderTabLoader == ownLoader) {
            orderTabLoader = null;
        }
        ownLoader = null;
        super.onDestroy();
    }

    @Override
    public int getRole() {
        return 0;
    }

    /**
     * Does nothing for a null event, a false flag, or while no presenter is published.
     */
    public void onEventMainThread(FlagEvent event) {
        if (event != null && event.flag && orderTabLoader != null) {
            // 收到刷新事件后重新获取买家订单的数量
            orderTabLoader.loadOrderCount(0);
        }
    }

    /**
     * Each count defaults to -1 when its key is missing; the view updates run inside a Runnable
     * posted to mainHandler, and a failed response changes nothing.
     */
    @Override
    public void onMessageStatus(final ImApiResponse response, boolean success) {
        if (success) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int noPayCount = JSONUtils.getInt(response.dataObject, "noPayCount", -1);
                    int payWaitDeliveryCount = JSONUtils.getInt(response.dataObject, "payWaitDeliveryCount", -1);
                    int waitGoodsReceiptCount = JSONUtils.getInt(response.dataObject, "waitGoodsReceiptCount", -1);
                    int saleAfterCount = JSONUtils.getInt(response.dataObject, "saleAfterCount", -1);

                    // A badge shows only for a count above zero: 3 displays "3", while 0 or a
                    // missing key (-1) hides it even though its text is still set.
                    waitPayCount.setVisibility(noPayCount > 0 ? View.VISIBLE : View.GONE);
                    waitPushCount.setVisibility(payWaitDeliveryCount > 0 ? View.VISIBLE : View.GONE);
                    waitGetCount.setVisibility(waitGoodsReceiptCount > 0 ? View.VISIBLE : View.GONE);

                    waitPayCount.setText(String.valueOf(noPayCount));
                    waitPushCount.setText(String.valueOf(payWaitDeliveryCount));
                    waitGetCount.setText(String.valueOf(waitGoodsReceiptCount));
                    finishedCount.setText(String.valueOf(saleAfterCount));
                    finishedCount.setVisibility(saleAfterCount <= 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
    }
}
