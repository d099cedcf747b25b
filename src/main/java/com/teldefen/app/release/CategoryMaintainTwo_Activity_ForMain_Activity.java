/*
 * Shows a grid of second-level categories for the main entry, loaded from a car category
 * ("Car_Main_ID") or a maintenance category ("Main_ID"). onAddToCart fills items, and initData
 * sets the title and click listener. A tap opens ModelSearchActivity with category_id and
 * category_name in most cases. When only Main_ID is set and the title equals the 油品 literal, it
 * opens ReleaseDemandActivity with purchase_category_name and purchase_category_id instead. Each
 * navigation registers this screen with SaveActivity.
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
public class CategoryMaintainTwo_Activity_ForMain_Activity extends BaseSimpleGridViewActivity implements AdapterView.OnItemClickListener{
	private String string_Submain;
	private String string_Mainid;
	private String titleName;
	@Override
	protected void updateEmptyState(boolean autoRefresh) {
		finishLoad(true, true);
	}
	@Override
	protected List<BaseGridViewForDataBean> onAddToCart() {
		// Car_Main_ID is checked first, so it wins when both extras are present.
		string_Submain=getIntent().getStringExtra("Car_Main_ID");
		string_Mainid = getIntent().getStringExtra("Main_ID");
		if(StringUtils.isNotEmpty(string_Submain)){
			items=loadByCarMain(string_Submain);
		}else if(StringUtils.isNotEmpty(string_Mainid)){
			items=loadByMain(string_Mainid);
		}
		return items;
	}	
	@Override
	protected String getListKey() {
		return "";
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		titleName = getIntent().getStringExtra("TItle_name");
		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(titleName==null?"":titleName);
		getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
		getGridView().setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(); //传递
		// A non-empty CacheBean.brandId_Main sends every tap to ModelSearchActivity, whatever the
		// intent extras were.
		if(StringUtils.isNotEmpty(CacheBean.brandId_Main)){
			intent.setClass(CategoryMaintainTwo_Activity_ForMain_Activity.this, ModelSearchActivity.class);
			intent.putExtra("category_id", items.get(position).id);
			intent.putExtra("category_name", items.get(position).name);
		}else if(StringUtils.isNotEmpty(string_Submain)){
			intent.setClass(CategoryMaintainTwo_Activity_ForMain_Activity.this, ModelSearchActivity.class);
			intent.putExtra("category_id", items.get(position).id);
			intent.putExtra("category_name", items.get(position).name);
		}else{
			if(StringUtils.isNotEmpty(string_Mainid)){
				// The title from "TItle_name" decides the target, so a screen opened from Main_ID
				// with that exact title leads to ReleaseDemandActivity.
				if("油品".equals(titleName)){
					intent.setClass(CategoryMaintainTwo_Activity_ForMain_Activity.this, ReleaseDemandActivity.class);
					intent.putExtra("purchase_category_name", items.get(position).name);
					intent.putExtra("purchase_category_id", items.get(position).id);
				}else{
					intent.setClass(CategoryMaintainTwo_Activity_ForMain_Activity.this, ModelSearchActivity.class);
					intent.putExtra("category_id", items.get(position).id);
					intent.putExtra("category_name", items.get(position).name);
				}
			}
		}
        startActivity(intent);
        SaveActivity.getInstance().saveTempActivitys(this);
	}
	/**
	 * 查询二级分类
	 * @param string_mainid
	 */
	private List<BaseGridViewForDataBean> loadByMain(String string_mainid) {
		// Reads maintenance subcategories by parent code and appends them to items.
		List<CategoryMaintainTwoBean_11> lts=CategoryDbPresenter.loadMaintainTwoByParent(string_mainid);
		for (CategoryMaintainTwoBean_11 categoryitem : lts) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=categoryitem.categoryCode;
			temp.logo=categoryitem.getCategoryLogoUrl();
			temp.name=categoryitem.categoryName;
			items.add(temp);
		}
		return items;
	}
	
	/**
	 * 查询二级分类根据车联系
	 * @param categoryOneCode
	 */
	private List<BaseGridViewForDataBean> loadByCarMain(String categoryOneCode) {
		// Reads car-model subcategories by parent code, using the same source as the Car_ID path
		// of CategoryMaintainTwo_Activity.
		List<CategoryAllTwoBean_11> lts=CategoryDbPresenter.loadAllTwoByParent(categoryOneCode);
		for (CategoryAllTwoBean_11 categoryAllTwoBean_11 : lts) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=categoryAllTwoBean_11.categoryCode;
			temp.logo=categoryAllTwoBean_11.getCategoryLogoUrl();
			temp.name=categoryAllTwoBean_11.categoryName;
			items.add(temp);	
		}
		// Only the Car_Main_ID path sets ReleaseDemandActivity.pendingCategoryType to 1.
		ReleaseDemandActivity.pendingCategoryType = 1;
		return items;
	}
}
