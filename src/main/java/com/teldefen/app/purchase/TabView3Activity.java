/*
 * Hosts a two-page contacts tab group built from FindContactListActivity and
 * MyContactListActivity, with a count shown on the tab bar. Tab intents go through buildTabIntent,
 * which starts a page once and later refreshes it when the current tab is selected again. The
 * count is redrawn on every resume and on every PhotoController event. Each redraw also calls
 * onAddToCart on the hosting MainActivity.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldefen.MainActivity;
import com.teldefen.R;
import com.teldefen.constant.FindContactListActivity;
import com.teldefen.constant.MyContactListActivity;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.util.AnalyticsUtils;

import main.com.bellatro.client.android.app.AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup;

/**
 * 同行
 */
public class TabView3Activity extends AbstractViewPagerOrangeOrderParentStyleTabViewActivityGroup {

    private TextView countView;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_view_3);
        super.onCreate(savedInstanceState);
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
        countView = (TextView) findViewById(R.id.text_tabbar2_number);
        initTabs();
    }


    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public void selectTab(int position, boolean isSelectTab) {
        super.selectTab(position, isSelectTab);
        // Set after super.selectTab returns, so the base class still sees the previous position
        // while it handles the selection.
        currentTab = position;
        // The analytics event fires only when the position equals 2.
        if (position == 2) {
            AnalyticsUtils.onEvent(getActivity(), "v1_CounterpartMine", "v1_151203_同行_我的人脉");
        }
    }

    @Override
    protected Intent createTab1Intent(boolean selected) {
        Intent intent = buildTabIntent(FindContactListActivity.class, selected);
        return intent;

    }

    @Override
    protected Intent createTab2Intent(boolean selected) {
        Intent intent = buildTabIntent(MyContactListActivity.class, selected);
        return intent;
    }

    /**
     * Same rule as the purchase tab group: start the page once, then call refreshDelayed only on
     * an AbstractListActivity, and only when refresh is true and currentTab equals selectedTab.
     */
    private Intent buildTabIntent(Class<?> cls, boolean refresh) {
        Intent intent = new Intent(this, cls);
        if (hasTabActivity(intent)) {
            String activityId = intent.getComponent().getClassName();
            Activity activity = getLocalActivityManager().getActivity(activityId);
            // re-selecting the current tab refreshes its list
            if (refresh && currentTab == selectedTab) {
                if (activity instanceof AbstractListActivity) {
                    AbstractListActivity cacheActivity = (AbstractListActivity) activity;
                    cacheActivity.refreshDelayed();
                }
            }
        } else {
            startTab(intent);
        }
        return intent;
    }

    @Override
    protected Activity getActivity() {
        // The group is itself hosted, so analytics and other callers receive the parent activity.
        return getParent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBadge();
    }

    public void onEventMainThread(final PhotoController event) {
        if (event != null) {
            updateBadge();
        }
    }

    /**
     * Precondition: the parent must be a MainActivity, or the cast throws ClassCastException. The
     * label shows the size of the message centre's muted unread collection and is hidden at zero.
     */
    public final void updateBadge() {
        ((MainActivity) getParent()).onAddToCart();
        // The new contacts that the contacts page keeps in the centre, as the main tab 3 badge counts them.
        int count = getMessageCentre().getMutedUnreadCounts().size();
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
