/*
 * Shows a contact list filtered by three top-bar drop-downs: a city list, a two-level account-type
 * list and a multi-select category grid. Each popup's listener stores its choice in
 * selectedCityId, selectedAccountId or filterCondition, hides the popup and calls refresh().
 * loadData runs a fresh location lookup and then sends those three fields, plus the location if
 * one was found, to the user service. Tapping a tab hides the other two popups, and any dismissal
 * resets all three tab labels to the normal text colour. updateHeader adds or removes a
 * complete-your-profile header whenever data loads or a profile-save event arrives.
 */
package com.teldefen.constant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.FirstClassAdapter;
import com.teldefen.adapter.SimpleTextAdapter;
import com.teldefen.adapter.bean.BusInformationSaveEvent;
import com.teldefen.adapter.bean.CategoryListBean;
import com.teldefen.adapter.bean.CityListBean;
import com.teldefen.adapter.bean.SecondClassItem;
import com.teldefen.app.me.PerfectProfileActivity;
import com.teldefen.event.StatusBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.image.LocationHelper;
import com.teldefen.popup.DoubleListPopup;
import com.teldefen.popup.GridPopup;
import com.teldefen.popup.ListPopup;
import com.teldefen.presenter.CityCategoryPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.b.a.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FindContactListActivity extends AbstractContactListActivity
        implements View.OnClickListener, PopupWindow.OnDismissListener {

    @ViewInject(R.id.ln_top_search_city)
    LinearLayout cityLayout;
    @ViewInject(R.id.tx_top_search_city)
    TextView cityText;
    @ViewInject(R.id.ln_top_search_account)
    LinearLayout accountLayout;
    @ViewInject(R.id.tx_top_search_account)
    TextView accountText;
    @ViewInject(R.id.ln_top_search_industry)
    LinearLayout industryLayout;
    @ViewInject(R.id.tx_top_search_industry)
    TextView industryText;
    @ViewInject(R.id.empty_layout)
    TextView emptyView3;

    public ListPopup cityPopup;
    public DoubleListPopup accountPopup;
    public GridPopup industryPopup;

    public SimpleTextAdapter cityAdapter;
    private LocationHelper locationHelper;
    private CityCategoryPresenter cityCategoryPresenter;

    /**
     * Result of the last LocationHelper lookup; when it is null, the request sends "0" for both
     * position strings.
     */
    private c_2 currentLocation;

    /**
     * Account filter sent with every request. It starts at -3, the same id that the right-hand
     * listener shows as 配件商 when its 全部 row is picked; choosing left group 0 sets it to -1.
     */
    private int selectedAccountId = -3;
    /**
     * Stays 0 until a city row is tapped.
     */
    private int selectedCityId;
    /**
     * Null until the category grid's confirm button turns the selection into JSON.
     */
    private String filterCondition;

    /**
     * cityClickListener indexes this list by the tapped row's position, so it must hold cities in
     * the same order as cityAdapter's rows.
     */
    public List<CityListBean> cityList = new ArrayList<CityListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.same_industry);
        super.onCreate(savedInstanceState);
        cityCategoryPresenter = new CityCategoryPresenter(this);
        emptyView3 = (TextView) findViewById(R.id.empty_layout);
        // Runs before initViews; updateHeader needs only the list view and user info, not the
        // popups.
        updateHeader();
        initViews();
    }

    @Override
    protected void onPause() {
        // Closes any open popup before leaving the foreground. This relies on initViews having
        // created all three popups in onCreate.
        if (cityPopup.isShowing()) {
            cityPopup.hide();
        }

        if (accountPopup.isShowing()) {
            accountPopup.hide();
        }

        if (industryPopup.isShowing()) {
            industryPopup.hide();
        }
        super.onPause();
    }

    private void initViews() {
        cityPopup = new ListPopup(this, cityLayout);
        cityAdapter = new SimpleTextAdapter(this, getListView());
        cityAdapter.setItemClickListener(cityClickListener);
        cityPopup.setAdapter(cityAdapter);
        cityLayout.setOnClickListener(this);

        accountPopup = new DoubleListPopup(this, accountLayout);
        accountPopup.setRightItemClickListener(accountItemListener);
        accountPopup.setLeftItemClickListener(categoryClickListener);
        accountLayout.setOnClickListener(this);

        industryPopup = new GridPopup(this, industryLayout);
        industryPopup.setConfirmListener(industryClickListener);
        industryLayout.setOnClickListener(this);

        // All three popups report dismissal to onDismiss, which undoes the tab highlight set in
        // onClick.
        industryPopup.setOnDismissListener(this);
        cityPopup.setOnDismissListener(this);
        accountPopup.setOnDismissListener(this);

        // The presenter fills the city adapter and the category grid.
        cityCategoryPresenter.loadCities(cityAdapter);
        cityCategoryPresenter.loadCategories(industryPopup);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onDataLoaded(List<String> aryDatas, int updateDataIndex) {
        // aryDatas and updateDataIndex are not used here; the empty label depends only on the
        // adapter's list being null or empty.
        if (userAdapter.getUserList() == null || userAdapter.getUserList().size() <= 0) {
            emptyView3.setVisibility(View.VISIBLE);
        } else {
            emptyView3.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener industryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The grid's selections are keyed by integer. categoriesToJson converts them into the
            // filter string that loadData passes on unchanged.
            Map<Integer, CategoryListBean> selected = industryPopup.getSelected();
            filterCondition = cityCategoryPresenter.categoriesToJson(selected);
            industryPopup.hide();
            refresh();
        }
    };

    /**
     * Right-hand list tap: marks the row and uses its id as the account filter. A 全部 row with id
     * -2 puts 汽修店 on the tab and one with id -3 puts 配件商, so the tab names the group whose
     * everything was chosen; for example, a 全部 row with id -2 sets selectedAccountId to -2 and the
     * tab to 汽修店. Any other row shows its own name.
     */
    private AdapterView.OnItemClickListener accountItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            accountPopup.selectSecond(position);
            SecondClassItem item = accountPopup.getSecondItems().get(position);
            selectedAccountId = item.id;
            if ("全部".equals(item.name) && item.id == -2) {
                accountText.setText("汽修店");
            } else if ("全部".equals(item.name) && item.id == -3) {
                accountText.setText("配件商");
            } else {
                accountText.setText(item.name);
            }
            accountPopup.hide();
            refresh();
        }
    };

    /**
     * Left-hand list tap. A group with no sub-items closes the popup and leaves the filter
     * unchanged, and re-tapping the selected group does nothing. Otherwise the group becomes
     * selected and its sub-items fill the right-hand list, waiting for a right-hand tap.
     */
    private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            List<SecondClassItem> secondList = accountPopup.firstItems.get(position).secondList;
            if (secondList == null || secondList.size() == 0) {
                accountPopup.dismiss();
                return;
            }

            FirstClassAdapter adapter = (FirstClassAdapter) parent.getAdapter();
            if (adapter.getSelectedPosition() == position) {
                return;
            }

            accountPopup.selectedFirst = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
            accountPopup.setSecondItems(secondList);
            // Group 0 applies at once as the no-filter choice: account id -1, label 全部, first
            // sub-item marked, with no right-hand tap needed.
            if (position == 0) {
                selectedAccountId = -1;
                accountPopup.selectSecond(0);
                accountText.setText("全部");
                refresh();
                accountPopup.hide();
            }
        }
    };

    private View.OnClickListener cityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read as the row index. A missing tag or one that is not an Integer makes
            // this unboxing or cast throw.
            int position = (Integer) v.getTag();
            selectedCityId = cityList.get(position).cityId;
            cityText.setText(cityList.get(position).cityName);
            cityPopup.hide();
            refresh();
        }
    };

    /**
     * Removes the header when the profile is complete: name and store title are non-empty, areaID
     * is positive, and for identity 1, 4 or 5 getCategoryText(this, 0) is non-empty as well. For
     * example, identity 4 with empty category text keeps the header. Otherwise a header is
     * inflated only when the list has none, so repeated calls from loadData do not stack copies.
     */
    public void updateHeader() {
        if (!StringUtils.isEmpty(getUserInfo().name)
                && !StringUtils.isEmpty(getUserInfo().storeTitle)
                && getUserInfo().areaID > 0
                && (!(getUserInfo().identity == 1
                || getUserInfo().identity == 4 || getUserInfo().identity == 5) || !StringUtils
                .isEmpty(getUserInfo().getCategoryText(this, 0)))) {
            getListView().removeHeaderView(nameHeaderView);
        } else if (getListView().getHeaderViewsCount() == 0) {
            nameHeaderView = LayoutInflater.from(this).inflate(
                    R.layout.find_industry_header_with_name, null);
            SimpleDraweeView userIcon = (SimpleDraweeView) nameHeaderView.findViewById(R.id.user_icon);
            TextView userText = (TextView) nameHeaderView.findViewById(R.id.user_name);
            TextView perfectText = (TextView) nameHeaderView.findViewById(R.id.text_perfect_information);
            userText.setText(getUserInfo().name);
            ImageHelper.loadImage(userIcon, getUserInfo().avatar);
            perfectText.setOnClickListener(perfectProfileClickListener);
            // Added with no data and as non-selectable, so tapping the header row does not count
            // as a list item click.
            getListView().addHeaderView(nameHeaderView, null, false);
        }
    }

    private View.OnClickListener perfectProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FindContactListActivity.this, PerfectProfileActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected boolean onAddToCart() {
        return false;
    }

    @Override
    public void loadData(final boolean bFirstPage) {
        // editMode holds whether this is the first page and decides how the loading indicator is
        // shown.
        editMode = bFirstPage;
        showLoading(editMode);
        updateHeader();

        // Each load creates a new LocationHelper, and the request is sent only from its callback,
        // so every page waits for the lookup to finish.
        locationHelper = new LocationHelper(this);
        locationHelper.locate(new Runnable() {
            @Override
            public void run() {
                FindContactListActivity.this.currentLocation = locationHelper.getLocator();

                if (currentLocation != null) {
                    // Page size is 10; the two location values are turned into strings by
                    // concatenating them with "".
                    getUserService().requestData(nextPage(bFirstPage), 10,
                            selectedAccountId, selectedCityId,
                            currentLocation.c() + "", currentLocation.b() + "", filterCondition, dataCallback);
                } else {
                    getUserService().requestData(nextPage(bFirstPage), 10,
                            selectedAccountId, selectedCityId, "0", "0", filterCondition, dataCallback);
                }
            }
        });
    }

    @Override
    public int getListMode() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Highlights the tapped tab, shows its popup and hides the other two. The highlight lasts
        // until onDismiss.
        switch (v.getId()) {
            case R.id.ln_top_search_city:
                cityText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
                cityPopup.show();
                if (accountPopup.isShowing()) {
                    accountPopup.hide();
                }
                if (industryPopup.isShowing()) {
                    industryPopup.hide();
                }
                break;
            case R.id.ln_top_search_account:
                accountText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
                accountPopup.show();
                if (cityPopup.isShowing()) {
                    cityPopup.hide();
                }
                if (industryPopup.isShowing()) {
                    industryPopup.hide();
                }
                break;
            case R.id.ln_top_search_industry:
                industryText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_app_color));
                industryPopup.show();
                if (cityPopup.isShowing()) {
                    cityPopup.hide();
                }
                if (accountPopup.isShowing()) {
                    accountPopup.hide();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // No argument tells which popup closed, so all three labels are reset.
        cityText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_text_color));
        accountText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_text_color));
        industryText.setTextColor(ContextCompat.getColor(this, R.color.teldefen_text_color));
    }

    public void onEventMainThread(BusInformationSaveEvent event) {
        if (event == null || !event.isSaveSuccess) {
            return;
        }
        // Removing the header first brings the header count to zero, so updateHeader can inflate a
        // fresh header with the saved name if the profile is still incomplete.
        getListView().removeHeaderView(nameHeaderView);
        updateHeader();
    }

    public void onEventMainThread(StatusBean event) {
        if (event == null || !event.enabled) {
            return;
        }
        // Code 1 hides the add-contact button inside clickedView, if one has been recorded.
        if (event.code == 1 && clickedView != null) {
            clickedView.findViewById(R.id.text_add_contact).setVisibility(View.GONE);
        }
    }
}
