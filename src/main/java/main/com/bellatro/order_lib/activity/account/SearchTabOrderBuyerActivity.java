/*
 * Buyer version of the search tab screen. It reports role 0 and labels the three tabs product
 * name, order id and seller name. Each label is set only if its view exists.
 */
package main.com.bellatro.order_lib.activity.account;

import android.os.Bundle;

import com.teldefen.R;

/**
 * 搜索订单 - 买家
 */
public class SearchTabOrderBuyerActivity extends AbstractSearchOrderTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getRole() {
        return 0;
    }

    @Override
    protected void setupTabLabels() {
        // Each label is set only when its view has been created.
        if (tab1Text != null) {
            tab1Text.setText(R.string.product_name);
        }

        if (tab2Text != null) {
            tab2Text.setText(R.string.order_id);
        }

        if (tab3Text != null) {
            tab3Text.setText(R.string.seller_name);
        }
    }
}
