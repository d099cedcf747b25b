/*
 * Hosts a two-page purchase tab group with a nav-bar city filter and two unread indicators. The
 * city list is fetched through getUserService().updateData at start and again each time the popup
 * is opened. CityListCallback parses that list and hands it to ProvinceCityPopup on mainHandler. A
 * picked city is stored in the static selectedCityId, shown on the left button and posted on
 * EventBus for other subscribers. Tab intents come from buildTabIntent, which starts a tab page
 * once and afterwards only refreshes it when the already-current tab is selected again.
 */
package com.teldefen.app.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.popup.ProvinceCityPopup;
import com.teldefen.util.GsonProvider;
import com.google.gson.reflect.TypeToken;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.adapter.bean.ProvinceCityBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSStyleTabViewActivityGroup;
import com.bellatro.client.android.photo.PhotoController;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import java.util.List;

public class TabView2Activity extends AbstractViewPagerIOSStyleTabViewActivityGroup {

    private ProvinceCityPopup cityPicker;
    private LinearLayout rightLayout;
    private TextView numberView;
    private TextView badgeView;
    private TextView allButton;

    private int currentTab;

    /**
     * Static, so it can be read without a reference to this activity; it keeps the default 0 until
     * a city is picked.
     */
    public static int selectedCityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tab_view_1_ios_style);
        super.onCreate(savedInstanceState);
        initViews();
        // Created before the left button, so the button's click handler always finds the popup; it
        // is anchored to the nav bar.
        cityPicker = new ProvinceCityPopup(this, getDialogHelper().navBar);
        cityPicker.setOnCitySelectListener(cityPickedListener);
        // The left button toggles the city popup, and each opening requests the city list again so
        // the popup is refilled when the answer arrives. The returned view is kept so that a
        // picked city's name can replace the initial label.
        allButton = getDialogHelper().showLeftText("全部", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cityPicker.isShowing()) {
                    cityPicker.hide();
                } else {
                    getUserService().updateData(new CityListCallback());
                    cityPicker.show();
                }
            }
        });
        // First fetch, so the popup already has provinces if the answer comes back before it is
        // first opened.
        getUserService().updateData(new CityListCallback());
        refreshCounts();
        initTabs();
        // The purchase badge is switched on here and in refreshCounts, and switched off when the
        // second tab's intent is built.
        if (getMessageCentre().getPurchaseCount() > 0) {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        getDialogHelper().titleView.setText(R.string.text_tabbar_grab_one);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        rightLayout.setOnClickListener(myBidsClickListener);
        findViewById(R.id.search_layout).setOnClickListener(searchClickListener);
        numberView = (TextView) findViewById(R.id.text_number);
        badgeView = (TextView) findViewById(R.id.tab2_circle);
        tabView1 = findViewById(R.id.tab1);
        tabView2 = findViewById(R.id.tab2);
    }

    private View.OnClickListener myBidsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(TabView2Activity.this, MyBidsListActivity.class));
        }
    };

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityFromBottom(new Intent(TabView2Activity.this, PurchaseSearchListActivity.class));
        }
    };

    /**
     * Shows the number of bid messages on the right-hand button and hides the number when it is
     * zero. The purchase badge is only switched on here, never off.
     */
    private void refreshCounts() {
        int nb = getMessageCentre().getBidMessages()
                .size();
        numberView.setVisibility(nb > 0 ? View.VISIBLE : View.GONE);
        numberView.setText(String.valueOf(nb));
        if (getMessageCentre().getPurchaseCount() > 0) {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Under EventBus naming, this runs on the main thread for each PhotoController event delivered
     * to this activity; any non-null event just redraws the counts.
     */
    public void onEventMainThread(PhotoController event) {
        if (event != null) {
            refreshCounts();
        }
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    public void selectTab(int position, boolean isSelectTab) {
        super.selectTab(position, isSelectTab);
        // Recorded after super.selectTab returns, so anything the base class runs during the
        // selection still sees the previous position in currentTab.
        currentTab = position;
    }

    @Override
    protected Intent createTab1Intent(boolean selected) {
        Intent intent = buildTabIntent(PurchaseAllListActivity.class, selected);
        return intent;

    }

    @Override
    protected Intent createTab2Intent(boolean selected) {
        // Building the second tab's intent counts as viewing it: the badge is hidden and the
        // stored purchase count is reset to 0.
        badgeView.setVisibility(View.GONE);
        getMessageCentre().setPurchaseCount(0);
        Intent intent = buildTabIntent(PurchaseWithMeListActivity.class, selected);
        return intent;
    }

    /**
     * Starts the page for cls on first use. If the page already runs in the local activity
     * manager, refresh is true and currentTab equals selectedTab, its list reloads through
     * refreshDelayed. Pages that are not an AbstractListActivity are never refreshed. The intent
     * is returned either way.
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
        // The group is itself hosted, so its parent activity is handed out wherever an Activity is
        // asked for.
        return getParent();
    }

    private ProvinceCityPopup.OnCitySelectListener cityPickedListener = new ProvinceCityPopup.OnCitySelectListener() {
        @Override
        public void onCitySelected(ProvinceCityBean.CityBean city) {
            // The id is stored before the city is posted, so subscribers that read selectedCityId
            // while handling the event see the new city.
            selectedCityId = city.cityId;
            allButton.setText(city.cityName);
            EventBus.getDefault().post(city);
        }
    };

    private class CityListCallback extends ProxyCallback {

        @Override
        public void onFinish(Object rst, RequestCallback.ResponseData data) {
            handleResponse((ImApiResponse) rst, data);
        }

        /**
         * Only a successful response with a non-empty dataArray is parsed; otherwise the popup
         * keeps its current provinces. The JSON text becomes a List of ProvinceCityBean via Gson,
         * and that list is set on the popup through mainHandler.
         */
        public void handleResponse(ImApiResponse response, RequestCallback.ResponseData data) {
            if (response.isSuccess() && StringUtils.isNotEmpty(response.dataArray)) {
                final List<ProvinceCityBean> cities = GsonProvider.getGson().fromJson(response.dataArray.toString(),
                        new TypeToken<List<ProvinceCityBean>>() {
                        }.getType());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cityPicker.setProvinces(cities);

                    }
                });
            }
        }
    }

}
