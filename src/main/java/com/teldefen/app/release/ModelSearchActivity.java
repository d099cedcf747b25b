/*
 * Lists car brands with their series, read from the category database on a worker thread. The hot
 * brands from prefs "hotCar" come first, under "热", followed by every other brand sorted by the
 * first pinyin letter of its name, with "#" last. The pinyin side bar jumps to a letter's group.
 * The intent extras read in onCreate decide both the right-hand button and what a series tap does.
 * That tap either posts an EventBus bean and closes, opens ReleaseDemandActivity, or opens
 * SearchLocalActivity for request 20. SearchLocalActivity's "finish" answer closes this screen
 * too.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.GroupedExpandableAdapter;
import com.teldefen.adapter.bean.Car_All_Bean;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.db.ChildListThreeBean_11;
import com.teldefen.db.ChildListTwoBean_11;
import com.teldefen.entity.SaveActivity;
import com.teldefen.event.FilterBean;
import com.teldefen.presenter.CategoryDbPresenter;
import com.teldefen.presenter.ModelSearchPresenter;
import com.bellatro.client.android.util.PinyinUtils;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * 车型搜索: the brands (the hot ones of prefs "hotCar" first) and their series from the category
 * database, with the pinyin side bar. A series tap depends on the caller: "release_back_key" 15
 * posts a Car_All_Bean, "nonstandard" posts a FilterBean, "category_id" opens the single-part
 * demand, "activi_header" checks series for SubmitClickListener, and otherwise the series' models
 * are searched in SearchLocalActivity (a fast demand, unless the caller is the demand form itself).
 */
public class ModelSearchActivity extends ModelSearchPresenter {

    /**
     * The letter bar whose touches scroll the list to a brand group.
     */
    private PinyinSideBar sideBar;
    /**
     * 15 means a series tap posts a Car_All_Bean and closes.
     */
    private int releaseBackKey;
    /**
     * Any non-null value switches taps to FilterBean posts and adds the header row.
     */
    private String nonstandard;
    private String categoryId;
    private String categoryName;
    private boolean withHeader;
    /**
     * True unless the parent activity is ReleaseDemandNewActivity; passed on to
     * SearchLocalActivity as "fast_buy".
     */
    private boolean fastBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.auto_type_search);
        super.onCreate(savedInstanceState);
        releaseBackKey = getIntent().getIntExtra("release_back_key", 0);
        nonstandard = getIntent().getStringExtra("nonstandard");
        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");
        withHeader = getIntent().getBooleanExtra("activi_header", false);
        pageType = getIntent().getStringExtra("");
        fastBuy = !ReleaseDemandNewActivity.class.getName().equals(getParentActivityClassName());

        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_title_car_model);
        // Header mode gets an OK button. The plain mode (no 15, no "nonstandard", no
        // "category_id") gets a keyword search button. The other modes get no right button.
        if (withHeader) {
            getDialogHelper().setRightButton(R.string.text_ok, new SubmitClickListener());
        } else if (releaseBackKey != 15 && nonstandard == null && categoryId == null) {
            getDialogHelper().setRightButton(R.string.text_search, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A typed-keyword search: the hint string goes as the keyword, with no series
                    // code.
                    openModelSearch(getString(R.string.search_car_edit_hint_txt), null);
                }
            });
        }
        // The header row picks every series: all models for the non-standard demand, select-all
        // for the category tags.
        if (withHeader || nonstandard != null) {
            View header = getLayoutInflater().inflate(R.layout.part_head_view, null);
            header.setOnClickListener(headerClickListener);
            listView.addHeaderView(header);
        }
        seriesAdapter = new GroupedExpandableAdapter(this, listView, withHeader);
        setAdapter(seriesAdapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        sideBar = (PinyinSideBar) findViewById(R.id.autoType_side_bar);
        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives -1 when no group has that letter, and then the list
                // is not moved.
                int position = seriesAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelectedGroup(position);
                }
            }
        });
        // The loading state stays until the posted runnable in loadBrands calls finishLoad.
        getPhotoHelper().showLoading();
        loadBrands();
    }

    private void loadBrands() {
        // The database is read off the main thread, and the adapter is only touched inside the
        // runnable posted to mainHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CategoryDbPresenter db = new CategoryDbPresenter();
                final List<ChildListOneBean> groups = loadHotBrands();
                List<ChildListOneBean> brands = buildIndex(db.loadCarBrands());
                // Only the database brands are sorted. The hot list keeps its prefs order and
                // stays in front, since groups is the hot list with the rest appended.
                Collections.sort(brands, new BrandComparator());
                groups.addAll(brands);
                // Built from the combined list, so the hot groups get series too.
                final List<List<ChildListTwoBean_11>> children = db.loadSeriesByBrands(groups);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        seriesAdapter.setData(groups, children);
                        seriesAdapter.notifyDataSetChanged();
                        finishLoad(true, true);
                    }
                });
            }
        }).start();
    }

    /**
     * The hot brands that MainPresenter keeps in prefs "hotCar", headed "热".
     */
    private List<ChildListOneBean> loadHotBrands() {
        List<ChildListOneBean> hot = new ArrayList<ChildListOneBean>();
        try {
            // A missing pref reads as "[]", giving no hot brands.
            JSONArray array = new JSONArray(getSharedPreferences("hotCar", MODE_PRIVATE).getString("hotjson", "[]"));
            for (int i = 0; i < array.length(); i++) {
                ChildListOneBean bean = new ChildListOneBean(array.getJSONObject(i));
                bean.isHot = true;
                bean.setSortLetters("热");
                hot.add(bean);
            }
        } catch (Exception e) {
            // Any parse error empties the list rather than keeping half of it.
            hot.clear();
        }
        return hot;
    }

    private List<ChildListOneBean> buildIndex(List<ChildListOneBean> list) {
        for (ChildListOneBean bean : list) {
            // The first pinyin letter, upper-cased. A name whose letter is outside A–Z, such as
            // one starting with a digit, is indexed under "#".
            String letter = PinyinUtils.toPinyin(bean.logoName).substring(0, 1).toUpperCase();
            bean.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
        }
        return list;
    }

    /**
     * "#" last, otherwise by sort letter.
     */
    class BrandComparator implements Comparator<ChildListOneBean> {
        @Override
        public int compare(ChildListOneBean one, ChildListOneBean two) {
            // Letters sort before "#". For example "B" against "#" gives -1 and "#" against "B"
            // gives 1. Two "#" entries fall through to compareTo and compare equal.
            if ("#".equals(two.getSortLetters()) && !"#".equals(one.getSortLetters())) {
                return -1;
            } else if ("#".equals(one.getSortLetters()) && !"#".equals(two.getSortLetters())) {
                return 1;
            }
            return one.getSortLetters().compareTo(two.getSortLetters());
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the non-standard demand the header posts a FilterBean with onlyOnSale set and
            // closes. Otherwise it flips the adapter's select-all.
            if (nonstandard != null) {
                FilterBean bean = new FilterBean();
                bean.onlyOnSale = true;
                EventBus.getDefault().post(bean);
                finish();
            } else {
                seriesAdapter.setSelectAll(!seriesAdapter.selectAll);
                seriesAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves group expand and collapse to ExpandableListView.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In header mode a child tap is not handled here, so nothing is posted or opened.
        if (withHeader) {
            return false;
        }
        ChildListTwoBean_11 series = seriesAdapter.getChildItem(groupPosition, childPosition);
        // The modes are checked in order: 15 first, then "nonstandard", then "category_id", then
        // the plain model search.
        if (releaseBackKey == 15) {
            Car_All_Bean bean = new Car_All_Bean();
            // The series' carModelId goes into seriseId and its seriesCode into parentId.
            bean.seriseId = series.carModelId;
            bean.seriseName = series.seriesName;
            bean.parentId = series.seriesCode;
            EventBus.getDefault().post(bean);
            finish();
        } else if (nonstandard != null) {
            FilterBean bean = new FilterBean();
            bean.hasImage = true;
            bean.category = series.seriesName;
            bean.sortOrder = series.seriesCode;
            bean.tags = new ArrayList<String>();
            // The tags are the carModelIds of every model in the series, read on the main thread.
            for (ChildListThreeBean_11 model : CategoryDbPresenter.loadModelsBySeries(series.seriesCode)) {
                bean.tags.add(model.carModelId);
            }
            EventBus.getDefault().post(bean);
            finish();
        } else if (categoryId != null) {
            Intent intent = new Intent(this, ReleaseDemandActivity.class);
            intent.putExtra("purchase_name", series.seriesName);
            // purchase_id carries the series' carModelId, and purchase_parent_name its seriesCode.
            intent.putExtra("purchase_id", series.carModelId);
            intent.putExtra("purchase_parent_name", series.seriesCode);
            intent.putExtra("purchase_category_id", categoryId);
            intent.putExtra("purchase_category_name", categoryName);
            SaveActivity.getInstance().saveTempActivitys(this);
            startActivity(intent);
        } else {
            openModelSearch(series.seriesName, series.seriesCode);
        }
        // Every tap outside header mode is consumed.
        return true;
    }

    /**
     * The models of a series (or of a typed keyword when seriesCode is null), searched on the
     * server by SearchLocalActivity.
     */
    private void openModelSearch(String keyword, String seriesCode) {
        // Request 20, whose answer onActivityResult checks.
        Intent intent = new Intent(this, SearchLocalActivity.class);
        intent.putExtra("navigation_title", getString(R.string.text_title_car_model));
        intent.putExtra("edittext_hint_txt", keyword);
        intent.putExtra("parend_id", seriesCode);
        intent.putExtra("fast_buy", fastBuy);
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes only on result 20 carrying "finish" true; any other answer keeps this list open.
        if (resultCode == 20 && data != null && data.getBooleanExtra("finish", false)) {
            finish();
        }
    }

    @Override
    public void loadData(boolean reset) {
        // The brands come from loadBrands; a refresh only ends the loading state.
        finishLoad(true, true);
    }
}
