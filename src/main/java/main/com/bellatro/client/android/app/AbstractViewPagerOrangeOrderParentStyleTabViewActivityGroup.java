package main.com.bellatro.client.android.app;

import android.content.Intent;

import com.bellatro.client.android.app.AbstractViewPagerTabViewActivityGroup;

import main.com.bellatro.order_lib.store.OrderNoticeStore;

/**
 * Two parent tabs over a ViewPager (the order centre's buyer and seller tabs, the peers tab):
 * tab 1 is built by buildAllIntent, tab 2 by buildBuyerIntent. Subclasses that override the tab
 * intents themselves need neither.
 */
public abstract class AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Intent createTab1Intent(boolean refresh) {
        return buildAllIntent(refresh);
    }

    @Override
    protected Intent createTab2Intent(boolean refresh) {
        return buildBuyerIntent(refresh);
    }

    /** The intent of tab 1. */
    protected Intent buildAllIntent(boolean refresh) {
        return null;
    }

    /** The intent of tab 2. */
    protected Intent buildBuyerIntent(boolean refresh) {
        return null;
    }

    /** The order notices not yet seen, which the tab badges count. */
    public OrderNoticeStore getOrderNoticeStore() {
        return OrderNoticeStore.getInstance();
    }
}
