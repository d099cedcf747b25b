/*
 * Seller version of the search tab screen. It reports role 1 and labels the three tabs product
 * name, order id and buyer name. Each label is set only if its view exists.
 */
package main.com.bellatro.order_lib.activity.account;

import android.os.Bundle;

import com.teldefen.R;

/**
 * 搜索订单 - 卖家
 */
public class SearchTabOrderSellerActivity extends AbstractSearchOrderTabActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getRole() {
        return 1;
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
            tab3Text.setText(R.string.buyer_name);
        }
    }
}
