/*
 * Shows a grid of second-level categories for a brand ("Brand_ID") or a car category ("Car_ID")
 * picked on the first-level screen. onAddToCart reads the intent and fills the inherited items
 * list from CategoryDbPresenter, and initData sets the title from "TItle_name" and wires the grid
 * clicks. A tap stores the chosen id and name in static CacheBean fields (byj fields on the brand
 * path, qcj fields on the car path) or in extras, opens ModelSearchActivity and registers this
 * screen with SaveActivity.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.adapter.bean.BaseGridViewForDataBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.entity.CacheBean;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.BaseSimpleGridViewActivity;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.android.util.StringUtils;

import java.util.List;

/**
 * Gridview类型的小类选择
 *
 */
public class CategoryMaintainTwo_Activity extends BaseSimpleGridViewActivity implements AdapterView.OnItemClickListener{
	/**
	 * Read from the intent and forwarded to ModelSearchActivity under the same extra key on the
	 * brand path.
	 */
	private String activityType;
	private String string_brand;
	private String titleName;
	private String string_car;
	@Override
	protected void updateEmptyState(boolean autoRefresh) {
		finishLoad(true, true);
	}
	@Override
	protected List<BaseGridViewForDataBean> onAddToCart() {
		string_brand = getIntent().getStringExtra("Brand_ID");
		string_car = getIntent().getStringExtra("Car_ID");
		activityType=getIntent().getStringExtra("");
		// Brand wins if both extras are set. If neither is set, items is returned unchanged.
		if(StringUtils.isNotEmpty(string_brand)){
			items=loadByBrand(string_brand);
		}else if(StringUtils.isNotEmpty(string_car)){
			items=loadByCar(string_car);
		}
		return items;
	}	
	@Override
	protected String getListKey() {
		// This screen supplies an empty list key.
		return "";
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		titleName = getIntent().getStringExtra("TItle_name");
		getDialogHelper().showBackButton();
		// A missing title shows as blank text, not "null".
		getDialogHelper().titleView.setText(titleName==null?"":titleName);
		// Hides the header's right-side area.
		getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
		getGridView().setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(); //传递
		// The brand path also needs CacheBean.brandId to be set. Otherwise a brand tap falls
		// through the car check to the last branch, which passes category_id and category_name as
		// extras.
		if(StringUtils.isNotEmpty(string_brand)&&StringUtils.isNotEmpty(CacheBean.brandId)){
			// The grid position indexes items directly, so items must match what the grid shows.
			CacheBean.byjCode=items.get(position).id;
			CacheBean.byjName=items.get(position).name;
			intent.setClass(CategoryMaintainTwo_Activity.this, ModelSearchActivity.class);
			intent.putExtra("", activityType);
			intent.putExtra("activi_header", true);
		}else if(StringUtils.isNotEmpty(string_car)){
			CacheBean.qcjCode=items.get(position).id;
			CacheBean.qcjName=items.get(position).name;
			intent.putExtra("activi_header", true);
			intent.setClass(CategoryMaintainTwo_Activity.this, ModelSearchActivity.class);
		}else{
			intent.setClass(CategoryMaintainTwo_Activity.this, ModelSearchActivity.class);
			intent.putExtra("category_id", items.get(position).id);
			intent.putExtra("category_name", items.get(position).name);
		}
        startActivity(intent);
        // This screen is registered with SaveActivity after the next one starts, so a later
        // clearActivitys call (as in the fast-buy subclass) can act on it.
        SaveActivity.getInstance().saveTempActivitys(this);
	}
	/**
	 * 查询二级分类根据兼容品牌
	 * @param string_brand
	 */
	private List<BaseGridViewForDataBean> loadByBrand(String string_brand) {
		// Appends to the same items list that onAddToCart assigns back, so each call adds rows and
		// does not replace them.
		List<CategoryMaintainTwoBean_11> lts=CategoryDbPresenter.loadMaintainTwoByCodes(string_brand);
		for (CategoryMaintainTwoBean_11 categoryAllTwoBean_11 : lts) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=categoryAllTwoBean_11.categoryCode;
			temp.logo=categoryAllTwoBean_11.getCategoryLogoUrl();
			temp.name=categoryAllTwoBean_11.categoryName;
			items.add(temp);	
		}
		return items;
	}
	
	/**
	 * 查询二级分类根据车联系
	 * @param categoryOneCode
	 */
	private List<BaseGridViewForDataBean> loadByCar(String categoryOneCode) {
		List<CategoryAllTwoBean_11> lts=CategoryDbPresenter.loadAllTwoByParent(categoryOneCode);
		for (CategoryAllTwoBean_11 categoryAllTwoBean_11 : lts) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=categoryAllTwoBean_11.categoryCode;
			temp.logo=categoryAllTwoBean_11.getCategoryLogoUrl();
			temp.name=categoryAllTwoBean_11.categoryName;
			items.add(temp);	
		}
		// Only the car path sets ReleaseDemandActivity.pendingCategoryType to 1.
		ReleaseDemandActivity.pendingCategoryType = 1;
		return items;
	}
}
