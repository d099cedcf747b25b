package com.bellatro.client.android.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs whose activities are the pages of a ViewPager (id view_pager): each tab's activity runs in
 * the local activity manager under its class name and its window is the page. Tapping a tab or
 * swiping to its page selects it. Tabs are numbered 1 to getTabCount().
 */
public abstract class AbstractViewPagerTabViewActivityGroup extends AbstractTabViewActivityGroup {

    /**
     * The text of each tab: the tab view itself when it is a TextView, else the first TextView
     * inside it. Set by initTabs.
     */
    protected TextView tab1Text, tab2Text, tab3Text, tab4Text, tab5Text;

    protected ViewPager viewPager;

    /**
     * The tab being shown. selectTab sets it before the tab's intent is built, so a tab intent
     * builder that finds it equal to the tab it showed last knows the same tab was tapped again.
     */
    protected int currentPosition = 1;

    private final List<View> pages = new ArrayList<View>();

    /** The intent each tab's activity was started with, by tab (index 0 is tab 1). */
    private final List<Intent> tabIntents = new ArrayList<Intent>();

    private final PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // A swipe selects the page's tab; a page shown by selectTab is already selected.
            if (position + 1 != currentTab) {
                selectTab(position + 1, false);
            }
        }
    };

    /**
     * By default, the number of tab views that are set.
     */
    protected int getTabCount() {
        int count = 0;
        for (View tabView : new View[] { tabView1, tabView2, tabView3, tabView4, tabView5 }) {
            if (tabView != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Called once the tab views are assigned: finds the tab titles, starts every tab's activity
     * through its intent builder and shows their windows as the pages of the ViewPager.
     */
    protected void initTabs() {
        tab1Text = findTitleView(tabView1);
        tab2Text = findTitleView(tabView2);
        tab3Text = findTitleView(tabView3);
        tab4Text = findTitleView(tabView4);
        tab5Text = findTitleView(tabView5);

        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }
        pages.clear();
        tabIntents.clear();
        final int count = getTabCount();
        for (int tabIndex = 1; tabIndex <= count; tabIndex++) {
            View page = null;
            Intent intent = createTabIntent(tabIndex, false);
            if (intent != null) {
                prepareTabIntent(intent);
                Activity activity = getLocalActivityManager().getActivity(getIntentClassName(intent));
                if (activity != null) {
                    page = activity.getWindow().getDecorView();
                }
            }
            pages.add(page != null ? page : new View(this));
            tabIntents.add(intent);
        }
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.removeOnPageChangeListener(pageChangeListener);
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    private static TextView findTitleView(View tabView) {
        if (tabView instanceof TextView) {
            return (TextView) tabView;
        }
        if (tabView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) tabView;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView title = findTitleView(group.getChildAt(i));
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    private Intent createTabIntent(int tabIndex, boolean refresh) {
        switch (tabIndex) {
            case 1:
                return createTab1Intent(refresh);
            case 2:
                return createTab2Intent(refresh);
            case 3:
                return createTab3Intent(refresh);
            case 4:
                return createTab4Intent(refresh);
            case 5:
                return createTab5Intent(refresh);
            default:
                return null;
        }
    }

    @Override
    protected void selectTab(int tabIndex, boolean refresh) {
        currentPosition = tabIndex;
        super.selectTab(tabIndex, refresh);
        // The selected tab's activity becomes the group's current one, the one that is resumed.
        Intent tabIntent = tabIndex >= 1 && tabIndex <= tabIntents.size() ? tabIntents.get(tabIndex - 1) : null;
        if (tabIntent != null && hasTabActivity(tabIntent)) {
            getLocalActivityManager().startActivity(getIntentClassName(tabIntent), tabIntent);
        }
        if (viewPager != null && tabIndex >= 1 && tabIndex <= pagerAdapter.getCount()
                && viewPager.getCurrentItem() != tabIndex - 1) {
            viewPager.setCurrentItem(tabIndex - 1);
        }
        onTabSelected(tabIndex, refresh);
    }

    /**
     * Called after a tab was selected, by a tap (fromVisible true) or otherwise.
     */
    public void onTabSelected(int newTabIndex, boolean fromVisible) {
        currentPosition = newTabIndex;
    }

    /**
     * Whether the activity of the intent's class already runs in this group.
     */
    protected boolean hasTabActivity(Intent intent) {
        return getLocalActivityManager().getActivity(getIntentClassName(intent)) != null;
    }

    /**
     * Starts the intent's activity in this group, under its class name.
     */
    protected void startTab(Intent intent) {
        getLocalActivityManager().startActivity(getIntentClassName(intent), intent);
    }

    /**
     * Starts the intent's activity unless it already runs.
     */
    protected void prepareTabIntent(Intent intent) {
        if (!hasTabActivity(intent)) {
            startTab(intent);
        }
    }
}
