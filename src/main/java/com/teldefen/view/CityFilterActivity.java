/*
 * Shows a city-picker screen with a header above a list of cities read from a raw text resource,
 * and a pinyin letter side bar for jumping through the list. The header holds hot-city buttons and
 * the current located city. Picking a list row, a hot city or a non-empty located city posts a
 * CateGory_Bean carrying the city name on the EventBus and closes the activity. onCreate passes
 * ConstantCache.itemNames to setupViews as the hot-city list. setupViews builds the header and
 * list, then loadCities fills the adapter through ApiServiceImpl.post2 and a Handler. The located
 * city comes from ZhaoqipeiApp.deviceToken; when it is empty, tapping the location text asks
 * LocationHelper to locate again.
 */
package com.teldefen.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.ZhaoqipeiApp;
import com.teldefen.adapter.CityAdapter;
import com.teldefen.adapter.bean.CateGory_Bean;
import com.teldefen.adapter.bean.CityNamesAdapterBean;
import com.teldefen.constant.ConstantCache;
import com.teldefen.image.LocationHelper;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 城市选择
 */
public  class CityFilterActivity extends AbstractBaseActivity {

    LocationHelper executor;
    private Context context;
    private PinyinSideBar sideBar;
    private ListView listView;
    private CityAdapter adapter;
    private View headerView;
    private LinearLayout hotCityContainer;
    private TextView locationText;
    private Handler handler;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> paret, View view, int position, long id) {
            // A tap on the header row gives a null item here, so the null check keeps it from
            // posting an event.
            CityNamesAdapterBean item = (CityNamesAdapterBean) paret.getItemAtPosition(position);
            if (item != null) {
                EventBus.getDefault().post(new CateGory_Bean("",item.mName,4));
                finish();
            }
        }
    };

    private final View.OnClickListener hotCityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String item = (String) v.getTag();
            EventBus.getDefault().post(new CateGory_Bean("",item,4));
            finish();
        }
    };

    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set only by showLocation with a non-empty name, so an empty tag means no
            // city is known yet and a tap starts a new location attempt.
            String citiy = (String) v.getTag();
            if (StringUtils.isNotEmpty(citiy)) {
                EventBus.getDefault().post(new CateGory_Bean("",citiy,4));
                finish();
            } else {
                onAddToCart();
            }
        }
    };
    int visibility = View.GONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.city_filter_popmenu);
        super.onCreate(savedInstanceState);
        getDialogHelper().titleView.setText(R.string.text_city);
        getDialogHelper().showBackButton();
        setupViews(ConstantCache.itemNames);
    }

    public void setupViews(ArrayList<String> filters) {
        this.context =this;
        // The no-argument Handler is bound to the thread running setupViews (the main thread when
        // called from onCreate); loadCities uses it to touch views.
        handler = new Handler();
        executor = new LocationHelper(context);

        // 热门城市
        headerView = getLayoutInflater().inflate(R.layout.same_industry_headerview, null);
        hotCityContainer = (LinearLayout) headerView.findViewById(R.id.content_layout1);

        // 当前城市gps定位
        locationText = (TextView) (headerView.findViewById(R.id.text_location_city));
        locationText.setOnClickListener(locationClickListener);

        // 城市选择列表
        listView = (ListView) (findViewById(R.id.city_list));
        sideBar = (PinyinSideBar) (findViewById(R.id.city_side_bar));

        // A null or empty list leaves the header without hot-city rows.
        if (filters != null && !filters.isEmpty()) {
            addHotCityViews(filters, context);
        }

        // The header is added before setAdapter, the order older ListView versions require; it
        // takes list position 0, which the side-bar jump offsets by.
        listView.addHeaderView(headerView);
        adapter = new CityAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The side bar stays hidden until loadCities posts a non-empty list.
        sideBar.setVisibility(View.GONE);
        // 加载城市列表数据
        loadCities();
        showLocation();
    }

    // 重新定位当前城市
    public void onAddToCart() {
        executor.locate(new Runnable() {
            @Override
            public void run() {
                // Runs when locating finishes and re-reads deviceToken into the header.
                showLocation();
            }
        });
    }

    // 显示当前定位的城市
    public void showLocation() {
        String locationName = ZhaoqipeiApp.deviceToken;
        // An empty name leaves the previous text and tag unchanged.
        if (StringUtils.isNotEmpty(locationName)) {
            locationText.setTag(locationName);
            locationText.setText(locationName);
        }
    }

    // 加载城市列表数据
    public void loadCities() {
        ApiServiceImpl.getInstance(context).post2(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CityNamesAdapterBean> names = new ArrayList<CityNamesAdapterBean>();
                BufferedReader reader = null;
                // Any read or decode exception is swallowed, so the list keeps the lines parsed
                // before it, and the finally block closes the reader either way.
                try {
                    reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.city),
                            "utf-8"));
                    String readLine = null;
                    while ((readLine = reader.readLine()) != null) {
                        String trim = readLine.trim();
                        // Blank lines and lines starting with "//" are skipped.
                        if (StringUtils.isNotEmpty(trim) && !trim.startsWith("//")) {
                            // 纯字母行为分组标题
                            if (trim.matches("[a-zA-Z]+")) {
                                // A line of Latin letters only becomes an upper-cased group header
                                // of type 1, e.g. "b" gives "B"; any city written only in Latin
                                // letters is also taken as a header.
                                names.add(new CityNamesAdapterBean(trim.toUpperCase(Locale.ENGLISH), 1));
                            } else {
                                names.add(new CityNamesAdapterBean(trim));
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore it
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            // ignore it
                        }
                    }
                }

                final ArrayList<CityNamesAdapterBean> copy = new ArrayList<CityNamesAdapterBean>(names);
                // With nothing parsed no UI update is posted, so the side bar stays hidden and the
                // list shows only the header.
                if (copy.isEmpty()) {
                    return;
                }

                // The adapter and side bar are changed only inside this posted runnable, on the
                // Handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<String> items = new ArrayList<String>();
                        for (CityNamesAdapterBean item : names) {
                            items.add(item.mName);
                        }

                        adapter.addCities(copy);
                        adapter.notifyDataSetChanged();
                        sideBar.setVisibility(copy.isEmpty() ? View.GONE : View.VISIBLE);
                        // The letter index is built after the cities are added, since
                        // getLetterPosition reads it.
                        adapter.buildLetterIndex();

                        sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
                            @Override
                            public void onTouchingLetterChanged(String letter) {
                                int position = adapter.getLetterPosition(letter);
                                // Adds the header count to the adapter position: letter position
                                // 10 with one header selects list row 11.
                                listView.setSelection(position + listView.getHeaderViewsCount());
                            }
                        });
                    }
                });
            }
        });
    }

    // 添加热门城市
    private final void addHotCityViews(ArrayList<String> cities, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int spanIndex = 0;
        View rowView = null;

        // spanIndex always equals i, so cities fill rows of three; 7 cities give rows of 3, 3 and
        // 1.
        for (int i = 0; i < cities.size(); i++, spanIndex++) {
            String item = cities.get(i);

            TextView textView = null;
            if (spanIndex % 3 == 0) {
                rowView = inflater.inflate(R.layout.same_industry_hot_item, null);
                TextView text1 = (TextView) rowView.findViewById(R.id.text_1);
                TextView text2 = (TextView) rowView.findViewById(R.id.text_2);
                TextView text3 = (TextView) rowView.findViewById(R.id.text_3);

                // INVISIBLE keeps the slot's space, so a short last row stays aligned with the
                // rows above, with its unused slots blank.
                text1.setVisibility(View.INVISIBLE);
                text2.setVisibility(View.INVISIBLE);
                text3.setVisibility(View.INVISIBLE);

                hotCityContainer.addView(rowView);
                textView = (TextView) rowView.findViewById(R.id.text_1);
            }

            if (spanIndex % 3 == 1) {
                textView = (TextView) rowView.findViewById(R.id.text_2);
            }

            if (spanIndex % 3 == 2) {
                textView = (TextView) rowView.findViewById(R.id.text_3);
            }

            textView.setVisibility(View.VISIBLE);
            // The tag carries the city name that hotCityClickListener reads back.
            textView.setTag(item);
            textView.setText(item);
            textView.setOnClickListener(hotCityClickListener);
        }
    }
}
