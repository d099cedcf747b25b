/*
 * Five-tab order screen whose tabs host the all, wait-pay, wait-push, wait-get and finished order
 * lists. onCreate looks up the five tab views, a fifth-tab label and a count view for each tab,
 * then calls initTabs. Every tab intent carries the role in status_key. Activity results are
 * passed on to the current child when it is an order list. Subclasses supply getRole.
 */
package main.com.bellatro.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;

import main.com.bellatro.client.android.app.AbstractViewPagerOrangeOrderStyleTabViewActivityGroup;
import main.com.bellatro.order_lib.activity.order.OrderListAll_Activity;
import main.com.bellatro.order_lib.activity.order.OrderListFinished_Activity;
import main.com.bellatro.order_lib.activity.order.OrderListWaitGet_Activity;
import main.com.bellatro.order_lib.activity.order.OrderListWaitPay_Activity;
import main.com.bellatro.order_lib.activity.order.OrderListWaitPush_Activity;
import main.com.bellatro.order_lib.listener.MessageListeners;

public abstract class AbstractTabOrder_Activity extends AbstractViewPagerOrangeOrderStyleTabViewActivityGroup
        implements MessageListeners.MessageStatusCallback {

    protected TextView tab5Label;

    protected TextView allCount;
    protected TextView waitPayCount;
    protected TextView waitPushCount;
    protected TextView waitGetCount;
    protected TextView finishedCount;

    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and all views are looked up from it afterwards.
        setContentView(R.layout.tab_order_act);
        super.onCreate(savedInstanceState);
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        tabView3 = findViewById(R.id.tab3);
        tabView4 = findViewById(R.id.tab4);
        tabView5 = findViewById(R.id.tab5);
        tab5Label = (TextView) findViewById(R.id.tab5_text);
        allCount = (TextView) findViewById(R.id.text_tabbar11_number);
        waitPayCount = (TextView) findViewById(R.id.text_tabbar22_number);
        waitPushCount = (TextView) findViewById(R.id.text_tabbar33_number);
        waitGetCount = (TextView) findViewById(R.id.text_tabbar44_number);
        finishedCount = (TextView) findViewById(R.id.text_tabbar55_number);

        // initTabs runs only after all five tab views have been assigned.
        initTabs();
    }

    @Override
    protected int getTabCount() {
        // Five tabs match the createTab1Intent to createTab5Intent methods below.
        return 5;
    }

    @Override
    public void onTabSelected(int index, boolean forwardDirection) {
        super.onTabSelected(index, forwardDirection);
        currentTab = index;
    }

    @Override
    protected Intent createTab1Intent(boolean forwardDirection) {
        return buildIntent(OrderListAll_Activity.class, forwardDirection);
    }

    @Override
    protected Intent createTab2Intent(boolean forwardDirection) {
        return buildIntent(OrderListWaitPay_Activity.class, forwardDirection);
    }

    @Override
    protected Intent createTab3Intent(boolean forwardDirection) {
        return buildIntent(OrderListWaitPush_Activity.class, forwardDirection);
    }

    @Override
    protected Intent createTab4Intent(boolean forwardDirection) {
        return buildIntent(OrderListWaitGet_Activity.class, forwardDirection);
    }

    @Override
    protected Intent createTab5Intent(boolean forwardDirection) {
        return buildIntent(OrderListFinished_Activity.class, forwardDirection);
    }

    private Intent buildIntent(Class<?> cls, boolean forwardDirection) {
        Intent lIntent = new Intent(this, cls);
        // The role is passed as status_key, and the order lists receive it under that name.
        lIntent.putExtra("status_key", getRole());
        // prepareTabIntent is applied only when no tab activity exists yet for this intent.
        if (!hasTabActivity(lIntent))
            prepareTabIntent(lIntent);
        return lIntent;
    }

    @Override
    protected Activity getActivity() {
        return getParent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when the current child is an order list, so its payment
        // popup can react.
        if (getCurrentActivity() instanceof AbstractOrderList_Activity)
            ((AbstractOrderList_Activity) getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
    }

    public abstract int getRole();

    @Override
    public void onStatusChanged(ImApiResponse response, boolean isBuyer) {}
}
