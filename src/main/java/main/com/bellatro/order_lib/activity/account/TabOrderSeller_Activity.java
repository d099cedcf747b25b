/*
 * Seller tab of the order list, role 1, built like the buyer tab: onCreate creates an
 * OrderCountPresenter, stores it in the static orderTabLoader for outside reloads, and fills the
 * inherited badge views from each successful count response.
 */
package main.com.bellatro.order_lib.activity.account;

import android.os.Bundle;
import android.view.View;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.order_lib.event.FlagEvent;
import main.com.bellatro.order_lib.presenter.OrderCountPresenter;

public class TabOrderSeller_Activity extends AbstractTabOrder_Activity {
    /**
     * Static so the parent tab activity can ask for a fresh count when the tab is switched. It
     * holds the presenter of the most recently created seller tab and stays null until onCreate
     * has run and again once that tab has been destroyed.
     */
    public static OrderCountPresenter orderTabLoader;

    /**
     * Remembers which presenter this instance made so onDestroy clears the shared static slot only
     * when that slot still points to it; a newer seller tab's presenter survives an older tab's
     * destruction.
     */
    private OrderCountPresenter ownTabLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化订单数量的显示
        orderTabLoader = new OrderCountPresenter(this, this);
        ownTabLoader = orderTabLoader;
        orderTabLoader.loadOrderCount(getRole());
    }

    @Override
    protected void onDestroy() {
        if (orderTabLoader == ownTabLoader) {
            orderTabLoader = null;
        }
        ownTabLoader = null;
        super.onDestroy();
    }

    // 收到刷新事件后重新获取卖家订单的数量
    public void onEventMainThread(FlagEvent event) {
        // Nothing is reloaded for a null or unflagged event, or while no seller presenter is
        // published.
        if (event != null && event.flag) {
            if (orderTabLoader != null) {
                orderTabLoader.loadOrderCount(1);
            }
        }
    }

    /**
     * Seller role code; the parent activity passes the same 1 when it asks this tab's presenter to
     * reload.
     */
    @Override
    public int getRole() {
        return 1;
    }

    @Override
    public void onMessageStatus(final ImApiResponse response, boolean success) {
        // Missing keys read as -1; the parsing and view updates are deferred to mainHandler, and
        // an unsuccessful response leaves the badges as they were.
        if (success) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int noPayCount = JSONUtils.getInt(response.dataObject, "noPayCount", -1);
                    int payWaitDeliveryCount = JSONUtils.getInt(response.dataObject, "payWaitDeliveryCount", -1);
                    int waitGoodsReceiptCount = JSONUtils.getInt(response.dataObject, "waitGoodsReceiptCount", -1);
                    int saleAfterCount = JSONUtils.getInt(response.dataObject, "saleAfterCount", -1);

                    // Counts of zero or below hide the badge: a count of 5 shows "5", while a
                    // missing key gives -1 and the badge is GONE with the text "-1" still set
                    // behind it.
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
