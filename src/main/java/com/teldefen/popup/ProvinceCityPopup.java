/*
 * Province-then-city dropdown: a province list on the left and, on the right, the cities of the
 * chosen province, with the content area fixed to two-thirds of the screen height. setProvinces
 * loads the provinces and simulates a tap on the first row, so the province listener checks it and
 * fills the city list. Picking a city checks it, closes the popup and then reports it through
 * OnCitySelectListener. Both inner adapters keep their rows in the base adapter's items list and
 * draw checked rows in the app colour on grey, unchecked rows in black on white. Tapping the root
 * layout closes the popup.
 */
package com.teldefen.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldefen.R;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.client.android.adapter.bean.ProvinceCityBean;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.util.List;

/**
 * 省份/城市下拉选择弹出式菜单
 */
public class ProvinceCityPopup extends PopupWindow implements View.OnClickListener {
    /** 城市选择回调接口 */
    public interface OnCitySelectListener {
        /**
         * 城市选择回调
         * 
         * @param city
         *            所选城市实体对象
         */
        void onCitySelected(ProvinceCityBean.CityBean city);
    }

    /** 引用上下文Activity对象 */
    private AbstractBaseActivity activity;
    /** 加载事件的锚点view */
    private View anchorView;

    /** 所有省份、城市ListView */
    public ListView provinceListView;
    /**
     * Provinces shown on the left; each one's cityList feeds cityAdapter when it is picked.
     */
    private ProvinceAdapter provinceAdapter;
    /** 所有省份、城市ListView */
    public ListView cityListView;
    /**
     * Holds only the cities of the last province picked that had any cities.
     */
    private CityAdapter cityAdapter;

    private LinearLayout rootLayout;
    private LinearLayout contentLayout;

    /** 城市选择回调 */
    private OnCitySelectListener listener;

    /**
     * Constructor
     * 
     * @param activity
     *            上下文Activity对象
     * @param anchorView 加载事件的锚点view
     */
    public ProvinceCityPopup(AbstractBaseActivity activity,View anchorView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        View view = View.inflate(activity, R.layout.pop_province_city_choose, null);

        // 获得省份、城市列表框UI对象
        provinceListView = (ListView) view.findViewById(R.id.province_listview);
        cityListView = (ListView) view.findViewById(R.id.city_listview);

        // 获得根布局和列表内容布局
        rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        // E.g. a 1920 px tall display gives a content height of 1280 px.
        int window_height = activity.getWindowManager().getDefaultDisplay().getHeight(); //得到屏幕高度
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, window_height*2/3));    //设置布局高度为屏幕的2／3
        rootLayout.setOnClickListener(this);

        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(view);

        // Adapters are created last, after the content view is set, and start with no data.
        initAdapters();
    }

    /**
     * 初始化省份、城市列表框Adapter
     */
    private void initAdapters() {
        // The adapters are given no list view; their rows arrive later through setProvinces and
        // the province click.
        provinceAdapter = new ProvinceAdapter(activity, null);
        provinceListView.setAdapter(provinceAdapter);
        provinceListView.setOnItemClickListener(provinceClickListener);
        cityAdapter = new CityAdapter(activity, null);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(cityClickListener);
    }

    /**
     * 设置省份集合
     * 
     * @param provinces
     *            省份城市集合
     */
    public void setProvinces(List<ProvinceCityBean> provinces) {
        // A null or empty list leaves the current provinces and cities unchanged.
        if (provinces != null && !provinces.isEmpty()) {
            provinceAdapter.setProvinces(provinces);
            provinceAdapter.notifyDataSetChanged();
            // Simulates a tap on row 0, which runs provinceClickListener directly, checking the
            // first province and loading its cities. If that province has no cities, nothing is
            // checked and the city list stays as it was.
            provinceListView.performItemClick(null, 0, 0);
        }
    }

    /**
     * 设置选择回调
     * 
     * @param listener
     *            回调接口
     */
    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * 省份集合单击事件监听
     */
    private final AdapterView.OnItemClickListener provinceClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProvinceCityBean province = provinceAdapter.getProvince(position);
            // A province without cities is ignored: the previous check marks and city list stay as
            // they were.
            if (province.cityList == null || province.cityList.isEmpty()) return;
            // Check marks are set by comparing provinceId, so every province sharing the clicked
            // id is checked and all others are cleared.
            for (ProvinceCityBean p : (List<ProvinceCityBean>) (List) provinceAdapter.getItems()) {
                if (p.provinceId == province.provinceId) p.isCheck = true;
                else p.isCheck = false;
            }
            provinceAdapter.notifyDataSetChanged();
            // Replaces the city rows with the chosen province's cities; no city carries over a
            // check mark from this step.
            cityAdapter.setCities(province.cityList);
            cityAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 城市集合单击事件监听
     */
    private final AdapterView.OnItemClickListener cityClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProvinceCityBean.CityBean city = cityAdapter.getCity(position);
            // As with provinces, the check is matched by cityId and cleared on every other city.
            for (ProvinceCityBean.CityBean c : (List<ProvinceCityBean.CityBean>) (List) cityAdapter.getItems()) {
                if (c.cityId == city.cityId) c.isCheck = true;
                else c.isCheck = false;
            }
            cityAdapter.notifyDataSetChanged();
            // The popup is closed before the listener runs, so the callback sees it already
            // dismissed; it receives the city at the clicked position.
            ProvinceCityPopup.this.hide();
            if (listener != null) listener.onCitySelected(cityAdapter.getCity(position));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.root_layout:
            ProvinceCityPopup.this.hide();
            break;
        }
    }

    /**
     * 显示提示窗口
     */
    public void show() {
        // Same height rule as the other dropdowns, e.g. anchor bottom 250 on a 1920 px screen
        // gives 1670.
        if (Build.VERSION.SDK_INT >= 24) { // Android 7.0（API 24）及以上：高度限制为锚点下方区域
            Rect visibleRect = new Rect();
            anchorView.getGlobalVisibleRect(visibleRect);
            int height = anchorView.getResources().getDisplayMetrics().heightPixels - visibleRect.bottom;
            setHeight(height);
        }
        showAsDropDown(anchorView);
    }

    /**
     * 关闭提示窗口
     */
    public void hide() {
        if (isShowing()) dismiss();
    }

    /**
     * 省份列表框Adapter定义
     */
    public class ProvinceAdapter extends AbstractBaseAdapter {
        /**
         * Constructor
         * 
         * @param context
         *            上下文对象
         * @param listView
         *            列表框
         */
        public ProvinceAdapter(Context context, ViewGroup listView) {
            super(context, listView);
        }

        @Override
        public AdapterBean getItemAt(int position) {
            // Both accessors go through getProvince, so every row is cast to ProvinceCityBean.
            return getProvince(position);
        }

        @Override
        public Object getItem(int position) {
            return getProvince(position);
        }

        /**
         * 获得所选省份
         * 
         * @param pos
         *            位置索引
         * @return 省份城市实体对象
         */
        public ProvinceCityBean getProvince(int pos) {
            // Reads the base adapter's items list; a position outside it throws.
            return (ProvinceCityBean) items.get(pos);
        }

        /**
         * 设置省份集合数据
         * 
         * @param provinces
         *            省份集合数据
         */
        public void setProvinces(List<ProvinceCityBean> provinces) {
            // Replaces the contents of the shared items list in place; the caller notifies
            // afterwards.
            items.clear();
            items.addAll(provinces);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProvinceViewHolder viewHolder;
            // A row view is inflated only when no recycled view is given. Its holder is stored as
            // the tag and reused on later calls, and bind refreshes the text and colours for the
            // new position.
            if (convertView == null) {
                viewHolder = new ProvinceViewHolder();
                convertView = inflater.inflate(R.layout.item_simple, parent, false);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_item);
                convertView.setTag(viewHolder);
            }
            else viewHolder = (ProvinceViewHolder) convertView.getTag();
            viewHolder.bind(position);

            return convertView;
        }

        private class ProvinceViewHolder {
            TextView nameView;

            @SuppressLint("SetTextI18n")
            void bind(int position) {
                ProvinceCityBean province = getProvince(position);
                nameView.setText(province.provinceName);
                // Checked rows use the app colour on a grey background; the rest use black on
                // white, so each recycled row is fully repainted.
                int textColor = getColorValue(province.isCheck ? R.color.teldefen_app_color : R.color.black);
                nameView.setTextColor(textColor);
                nameView.setBackgroundResource(province.isCheck ? R.color.grey : R.color.white);
            }
        }
    }

    /**
     * 城市列表框Adapter定义
     */
    public class CityAdapter extends AbstractBaseAdapter {

        /**
         * Constructor
         * 
         * @param context
         *            上下文对象
         * @param listView
         *            列表框
         */
        public CityAdapter(Context context, ViewGroup listView) {
            super(context, listView);
        }

        @Override
        public AdapterBean getItemAt(int position) {
            // Both accessors go through getCity, so every row is cast to
            // ProvinceCityBean.CityBean.
            return getCity(position);
        }

        @Override
        public Object getItem(int position) {
            return getCity(position);
        }

        /**
         * 设置城市集合数据
         * 
         * @param cities
         *            城市集合数据
         */
        public void setCities(List<ProvinceCityBean.CityBean> cities) {
            items.clear();
            // Called with a province's cityList, which the click handler has already checked is
            // non-empty.
            items.addAll(cities);
        }

        /**
         * 获得所选城市
         * 
         * @param pos
         *            位置索引
         * @return 城市集合数据
         */
        public ProvinceCityBean.CityBean getCity(int pos) {
            return (ProvinceCityBean.CityBean) items.get(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder viewHolder;
            // Same recycling pattern as the province adapter: inflate once, keep the holder in the
            // tag, rebind on every call.
            if (convertView == null) {
                viewHolder = new CityViewHolder();
                convertView = inflater.inflate(R.layout.item_simple, parent, false);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_item);
                convertView.setTag(viewHolder);
            }
            else viewHolder = (CityViewHolder) convertView.getTag();
            viewHolder.bind(position);

            return convertView;
        }

        private class CityViewHolder {
            TextView nameView;

            @SuppressLint("SetTextI18n")
            void bind(int position) {
                ProvinceCityBean.CityBean city = getCity(position);
                nameView.setText(city.cityName);
                // A checked city is drawn in the app colour on grey, any other in black on white.
                int textColor = getColorValue(city.isCheck ? R.color.teldefen_app_color : R.color.black);
                nameView.setTextColor(textColor);
                nameView.setBackgroundResource(city.isCheck ? R.color.grey : R.color.white);
            }
        }
    }
}
