/*
 * Hosts the buyer and seller order tabs, shows a badge per tab with the number of stored order
 * notices, and opens an order detail screen when launched from a push. Switching to a tab clears
 * that side's notices, hides its badge, starts the child activity if it is not yet hosted, asks
 * the child's static presenter to reload counts and posts a RefreshTab event. Intent extras read
 * in onCreate and onNewIntent set childTabIndex, which is forwarded to every tab intent.
 */
package main.com.bellatro.order_lib.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.bellatro.client.android.photo.PhotoController;

import main.com.bellatro.client.android.app.AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup;
import main.com.bellatro.order_lib.activity.order.OrderDetailActivity;
import main.com.bellatro.order_lib.activity.order.RefundOrderDetailActivity;
import main.com.bellatro.order_lib.adapter.bean.RefreshTab;

/**
 * 订单主页标签页
 */
public class TabParentOrderList_Activity extends AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup {
    private ImageView navLeftButton, navRightButton;// 导航标题栏左侧和右侧按钮, 搜索按钮

    /**
     * Set to 0 by buildAllIntent and to 1 by buildBuyerIntent and read by the search button; it is
     * a field of this class, separate from the super.currentTab written in onNewIntent.
     */
    private int currentTab; // 当前标签页(0: 买家标签页; 1: 卖家标签页)

    /**
     * Value of extra_childTabbarIndex (default 1); passed on as extra_tabbarIndex in each tab
     * intent and as tab_num to the order detail screen.
     */
    private int childTabIndex;
    private TextView sellerCountText, buyerCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_parent_order_list_act);
        super.onCreate(savedInstanceState);
        initViews();
        childTabIndex = getIntent().getIntExtra("extra_childTabbarIndex", 1);
        boolean ispushIn = getIntent().getBooleanExtra("ispush_come_in", false);
        openOrderFromPush(ispushIn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes the following getIntent calls, including those in
        // openOrderFromPush, read the new extras instead of the ones the activity was first
        // started with.
        this.setIntent(intent);
        childTabIndex = getIntent().getIntExtra("extra_childTabbarIndex", 1);
        super.currentTab = getIntent().getIntExtra("extra_tabbarIndex", 1);
        boolean ispushIn = getIntent().getBooleanExtra("ispush_come_in", false);
        openOrderFromPush(ispushIn);
    }

    // 从推送启动特定订单
    private void openOrderFromPush(boolean ispushIn) {
        if (ispushIn) {
            // With the extra absent the default 1 applies, so buyer is true; any other index opens
            // the detail as seller.
            int tabIndex = getIntent().getIntExtra("extra_tabbarIndex", 1);
            boolean buyer = tabIndex == 1;
            String orderKey = getIntent().getStringExtra("order_key");
            int tabNum = childTabIndex;
            boolean isrefund = getIntent().getBooleanExtra("isrefund", false);
            // Refund pushes send order_key as refund_id to RefundOrderDetailActivity without
            // tab_num; other pushes go to OrderDetailActivity with tab_num.
            if (isrefund) {
                Intent intent = new Intent();
                intent.setClass(this, RefundOrderDetailActivity.class);
                intent.putExtra("refund_id", orderKey);
                intent.putExtra("buyer", buyer);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, OrderDetailActivity.class);
                intent.putExtra("order_key", orderKey);
                intent.putExtra("buyer", buyer);
                intent.putExtra("tab_num", tabNum);
                startActivity(intent);
            }
        }
    }

    // 初始化界面
    private void initViews() {
        navLeftButton = (ImageView) findViewById(R.id.img_nav_left);
        navLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navRightButton = (ImageView) findViewById(R.id.img_nav_right);
        // The search screen follows the last built tab: buyer search when currentTab is 0, seller
        // search otherwise.
        navRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabParentOrderList_Activity.this,
                        currentTab == 0 ? SearchTabOrderBuyerActivity.class : SearchTabOrderSellerActivity.class));
            }
        });
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        sellerCountText = (TextView) findViewById(R.id.text_tabbar2_number);
        buyerCountText = (TextView) findViewById(R.id.text_tabbar1_number);
        initTabs();
        refreshBadgeCounts();
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public void onTabSelected(int index, boolean animated) {
        super.onTabSelected(index, animated);
    }

    @Override
    protected Intent buildAllIntent(boolean animated) {
        currentTab = 0;
        return createTabIntent(TabOrderBuyer_Activity.class, animated);
    }

    @Override
    protected Intent buildBuyerIntent(boolean animated) {
        currentTab = 1;
        return createTabIntent(TabOrderSeller_Activity.class, animated);
    }


    /**
     * Clears every notice category of the chosen side (five for buyer, six for seller including
     * comments) and hides its badge before building the intent, so the next refreshBadgeCounts
     * sums that side to 0.
     */
    private Intent createTabIntent(Class<?> clazz, boolean refresh) {
        if (clazz.equals(TabOrderBuyer_Activity.class)) {
            buyerCountText.setVisibility(View.INVISIBLE);
            getOrderNoticeStore().clearBuyerNoPayNotices(null);
            getOrderNoticeStore().clearBuyerWaitDeliveryNotices(null);
            getOrderNoticeStore().clearBuyerWaitReceiptNotices(null);
            getOrderNoticeStore().clearBuyerAfterSaleNotices(null);
            getOrderNoticeStore().clearBuyerRefundNotices(null);
        }
        if (clazz.equals(TabOrderSeller_Activity.class)) {
            sellerCountText.setVisibility(View.INVISIBLE);
            getOrderNoticeStore().clearSellerNoPayNotices(null);
            getOrderNoticeStore().clearSellerWaitDeliveryNotices(null);
            getOrderNoticeStore().clearSellerWaitReceiptNotices(null);
            getOrderNoticeStore().clearSellerAfterSaleNotices(null);
            getOrderNoticeStore().clearSellerRefundNotices(null);
            getOrderNoticeStore().clearSellerCommentNotices(null);
        }

        Intent intent = new Intent(this, clazz);
        intent.putExtra("extra_tabbarIndex", childTabIndex);
        if (!hasTabActivity(intent)) {
            startTab(intent);
        }
        // When the child has not run onCreate yet its static presenter is null and no reload is
        // requested here; the child's onCreate loads its own count. Any class other than the buyer
        // tab falls to the seller branch.
        if (clazz.equals(TabOrderBuyer_Activity.class) && TabOrderBuyer_Activity.orderTabLoader != null) {
            TabOrderBuyer_Activity.orderTabLoader.loadOrderCount(0);
        } else if (!clazz.equals(TabOrderBuyer_Activity.class) && TabOrderSeller_Activity.orderTabLoader != null) {
            TabOrderSeller_Activity.orderTabLoader.loadOrderCount(1);
        }
        EventBus.getDefault().post(new RefreshTab(0));

        return intent;
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Sums the stored notices per side, buyer over five lists and seller over six including
     * comments; for example 2 unpaid plus 1 refund buyer notice shows "3", and a total of 0 makes
     * the badge INVISIBLE, which keeps its layout space unlike GONE.
     */
    private void refreshBadgeCounts() {
        int buyerCount = 0;
        buyerCount += getOrderNoticeStore().getBuyerNoPayNotices().size()
                + getOrderNoticeStore().getBuyerWaitDeliveryNotices().size()
                + getOrderNoticeStore().getBuyerWaitReceiptNotices().size()
                + getOrderNoticeStore().getBuyerAfterSaleNotices().size();
        buyerCount += getOrderNoticeStore().getBuyerRefundNotices().size();
        buyerCountText.setVisibility(buyerCount > 0 ? View.VISIBLE : View.INVISIBLE);
        buyerCountText.setText(String.valueOf(buyerCount));

        int sellerCount = getOrderNoticeStore().getSellerNoPayNotices().size()
                + getOrderNoticeStore().getSellerWaitDeliveryNotices().size()
                + getOrderNoticeStore().getSellerWaitReceiptNotices().size()
                + getOrderNoticeStore().getSellerAfterSaleNotices().size()
                + getOrderNoticeStore().getSellerRefundNotices().size()
                + getOrderNoticeStore().getSellerCommentNotices().size();
        sellerCountText.setVisibility(sellerCount > 0 ? View.VISIBLE : View.INVISIBLE);
        sellerCountText.setText(String.valueOf(sellerCount));
    }

    // 收到事件后刷新标签页上的数量
    public void onEventMainThread(PhotoController PC) {
        if (PC != null) {
            refreshBadgeCounts();
        }
    }
}
