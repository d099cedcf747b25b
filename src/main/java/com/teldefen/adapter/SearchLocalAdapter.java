/*
 * Lists local search hits of three kinds: CategoryAllTwoBean_11, CategoryMaintainTwoBean_11 and
 * ChildCarBulerBean, read by position with the inherited getItemAt. With selectable set through
 * bindPresenter, tapping a row's check area toggles that item in the adapter's selection maps and
 * refreshes the list. Each bind then sets the checkbox from the maps, so the maps, not the views,
 * hold the selection. The context must be a SearchLocalActivity, which receives the number of
 * selected categories whenever a selectable category row is bound.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ChildCarBulerBean;
import com.teldefen.app.release.SearchLocalActivity;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class SearchLocalAdapter extends AbstractBaseAdapter {
    /**
     * Maps carModelId to the path string "car_one>car_two>car_three".
     */
    private Map<String, String> selectedCarModels = new HashMap<>();
    /**
     * Each key maps to a one-entry map of parentCode to categoryName; the key is the category
     * code, or the category name when the code is "-1000".
     */
    private Map<String, Map<String,String>> selectedCategories = new HashMap<>();
    /**
     * Uses the same keys as selectedCategories and maps each one to the category name.
     */
    private Map<String, String> selectedCategoryNames = new HashMap<>();
    private  CategoryDbPresenter presenter;
    /**
     * Read when a row is first inflated and on every bind, so bindPresenter must be called before
     * the list is shown.
     */
    private boolean selectable;
    private SearchLocalActivity activity;


    public SearchLocalAdapter(Context context, ViewGroup containerView) {
        super(context, containerView);
        // The cast throws ClassCastException when the context is any other kind.
        activity = (SearchLocalActivity) context;
    }

    public void bindPresenter(CategoryDbPresenter presenter, boolean selectable){
        this.presenter = presenter;
        this.selectable = selectable;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchLocalViewHolder holder;
        if(convertView == null){
            holder = new SearchLocalViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_local_item,null);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.keyword_subtitle);
            holder.titleView = (TextView) convertView.findViewById(R.id.keyword_title);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_car);
            holder.checkLayout = (LinearLayout) convertView.findViewById(R.id.layout_check);
            // In read-only mode the checkbox is hidden and can't take focus, so it does not take
            // focus away from the row.
            if(!selectable){
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setFocusable(false);
            }
            convertView.setTag(holder);
        }else {
            holder = (SearchLocalViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    /**
     * Copies the given entries in, replacing all earlier ones; selectedCategoryNames is left as it
     * is.
     */
    public void setSelectedCategories(Map<String, Map<String, String>> category){
        selectedCategories.clear();
        selectedCategories.putAll(category);
    }


    /**
     * These getters return the live maps, not copies.
     */
    public Map<String, String> getSelectedCarModels() {
        return selectedCarModels;
    }

    public Map<String, Map<String,String>> getSelectedCategories(){
        return selectedCategories;
    }

    public Map<String,String> getSelectedCategoryNames(){
        return selectedCategoryNames;
    }

    private class SearchLocalViewHolder{
        private TextView titleView,subtitleView;
        private CheckBox checkBox;
        private LinearLayout checkLayout;
        @SuppressLint("SetTextI18n")
        void bind(final int position){
            // The three type checks are independent, and each fills the title and subtitle for its
            // own kind.
            final AdapterBean adapterBean = getItemAt(position);
            if(adapterBean instanceof CategoryAllTwoBean_11){
                final CategoryAllTwoBean_11 twoBean = (CategoryAllTwoBean_11) adapterBean;
                titleView.setText(twoBean.categoryName +"");
                // The subtitle is a fixed resource prefix, ">", and the parent's name looked up
                // through the static CategoryDbPresenter.getAllOneName.
                subtitleView.setText(context.getResources().getString(R.string.text_search_all_part)+">"+ CategoryDbPresenter.getAllOneName(twoBean.parentCode));
            }
            if(adapterBean instanceof CategoryMaintainTwoBean_11){
                if(selectable){
                    final CategoryMaintainTwoBean_11 twoBean = (CategoryMaintainTwoBean_11) adapterBean;
                    titleView.setText(twoBean.categoryName +"");
                    subtitleView.setText(twoBean.categoryNameHead);
                    // The listener is replaced on every bind. It decides between add and remove
                    // from the checkbox's current state, then calls notifyDataSetChanged so every
                    // row is bound again from the maps.
                    checkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!checkBox.isChecked()){
                                // Example: code "-1000" with name "X" stores
                                // selectedCategories["X"] = {"-1000": "X"}; code "A1" with parent
                                // "P" stores selectedCategories["A1"] = {"P": name}.
                                if ("-1000".equals(twoBean.categoryCode)) {//编码为 -1000 的项以名称为键
                                    Map<String,String> map = new HashMap<>();
                                    map.put("-1000",twoBean.categoryName);
                                    selectedCategories.put(twoBean.categoryName,map);
                                }else {
                                    Map<String,String> map = new HashMap<>();
                                    map.put(twoBean.parentCode,twoBean.categoryName);
                                    selectedCategories.put(twoBean.categoryCode,map);
                                }
                                // Uses the same key rule as above, so both maps gain and lose the
                                // same keys.
                                selectedCategoryNames.put("-1000".equals(twoBean.categoryCode) ? twoBean.categoryName : twoBean.categoryCode,twoBean.categoryName);
                                checkBox.setChecked(true);
                            }else if(checkBox.isChecked()){
                                // Removal uses the key chosen when the entry was added: the name
                                // for code "-1000", the code for all others.
                                if ("-1000".equals(twoBean.categoryCode)) {
                                    selectedCategories.remove(twoBean.categoryName);
                                } else {
                                    selectedCategories.remove(twoBean.categoryCode);
                                }
                                selectedCategoryNames.remove("-1000".equals(twoBean.categoryCode) ? twoBean.categoryName : twoBean.categoryCode);
                                checkBox.setChecked(false);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // The check is rebuilt from the map with the same key rule, so a reused row
                    // never keeps another item's check mark.
                    if(selectedCategories.get(twoBean.categoryCode) != null && !"-1000".equals(twoBean.categoryCode)){
                        checkBox.setChecked(true);
                    }else if (selectedCategories.get(twoBean.categoryName) != null && "-1000".equals(twoBean.categoryCode)){
                        checkBox.setChecked(true);
                    }else {
                        checkBox.setChecked(false);
                    }
                    // Passes the current number of selected categories to the activity.
                    activity.setSelectedCount(selectedCategories.size());
                }else {
                    final CategoryMaintainTwoBean_11 twoBean = (CategoryMaintainTwoBean_11) adapterBean;
                    titleView.setText(twoBean.categoryName +"");

                    // Only in this branch is the bound presenter instance used, so it must be set
                    // before rows of this kind are bound.
                    subtitleView.setText(context.getResources().getString(R.string.text_search_fragile)+">"+presenter.getMaintainOneName(twoBean.parentCode));
                }
            }
            // For car models, the title is the third level and the subtitle joins the first two
            // levels with ">".
            if(adapterBean instanceof ChildCarBulerBean){
                final ChildCarBulerBean carBulerBean = (ChildCarBulerBean) adapterBean;
                titleView.setText(carBulerBean.car_three +"");
                subtitleView.setText(carBulerBean.car_one+">"+carBulerBean.car_two);
                if(selectable){
                    checkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!checkBox.isChecked()){
                                // The value stored is the full three-level path, keyed by
                                // carModelId.
                                selectedCarModels.put(carBulerBean.carModelId,carBulerBean.car_one+">"+carBulerBean.car_two+">"+carBulerBean.car_three);
                                checkBox.setChecked(true);
                            }else if(checkBox.isChecked()){
                                selectedCarModels.remove(carBulerBean.carModelId);
                                checkBox.setChecked(false);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    // Rebuilt from the map on every bind for the same reason as the category rows.
                    if(selectedCarModels.get(carBulerBean.carModelId) != null){
                        checkBox.setChecked(true);
                    }else {
                        checkBox.setChecked(false);
                    }
                }
            }
        }
    }


    public void setKeyword(String keyword){
        this.keyword = keyword;
    }
    private String keyword;
}
