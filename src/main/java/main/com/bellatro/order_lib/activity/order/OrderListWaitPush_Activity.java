/*
 * Shows the orders-in-progress tab, number 2, of the shared order list. getRole reads status_key
 * from the intent, 0 when absent, and a RefreshTab whose tabNum is 2 triggers a full reload.
 */
package main.com.bellatro.order_lib.activity.order;

import main.com.bellatro.order_lib.activity.account.AbstractOrderList_Activity;
import main.com.bellatro.order_lib.adapter.bean.RefreshTab;

/**
 * 正在处理中订单
 */
public class OrderListWaitPush_Activity extends AbstractOrderList_Activity {
    @Override
    public int getTabNum() {
        return 2;
    }

    @Override
    public int getRole() {
        return getIntent().getIntExtra("status_key", 0);
    }

    public void onEventMainThread(RefreshTab tabEntity) {
        if ((tabEntity != null) && (tabEntity.tabNum == 2)) {
            loadData(true);
        }
    }
}
