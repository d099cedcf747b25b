/*
 * Shows first-level categories for the main entry, chosen by extra_from_type: 5 loads maintenance
 * categories and 3 loads car-model categories. A tap opens
 * CategoryMaintainTwo_Activity_ForMain_Activity with the item's code under Main_ID (for 5) or
 * Car_Main_ID (for 3), plus its name under TItle_name, then registers this screen with
 * SaveActivity. getListKey picks a string resource from the same fromType.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.teldefen.R;
import com.teldefen.adapter.bean.BaseGridViewForDataBean;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.BaseSimpleGridViewActivity;
import com.teldefen.presenter.CategoryDbPresenter;

import java.util.List;

/**
 * Gridview类型的一级选择
 *
 */
public class CategoryMaintain_Activity_ForMain_Activity extends BaseSimpleGridViewActivity implements AdapterView.OnItemClickListener{
	private int fromType;
	private String brandName;
	 @Override
	 protected void updateEmptyState(boolean autoRefresh) {
		 finishLoad(true, true);
	 }
	 @Override
	 protected String getListKey() {
		// fromType is set in onAddToCart, so the resource chosen here depends on that having run;
		// any value other than 5 or 3 gives an empty key.
		return fromType==5?getResources().getString(R.string.text_protect_part):fromType==3?
				getResources().getString(R.string.text_product_brand):"";//空字符
	}
	 @Override
	 protected void initData(Bundle savedInstanceState) {
		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(R.string.text_Matain);
		getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
		getGridView().setOnItemClickListener(this);
	 }

	@Override
	protected List<BaseGridViewForDataBean> onAddToCart() {
		brandName =getIntent().getStringExtra("extra_category_brand");//选着品牌出差过来的值
		fromType=getIntent().getIntExtra("extra_from_type", 0);
		// Any other fromType leaves items unchanged, and taps then do nothing.
		if(fromType==5){
			items=loadMainCategories();
		}else if(fromType==3){
			items=loadAllCarCategories();
		}
		return items;
	}
	
	private List<BaseGridViewForDataBean> loadAllCarCategories() {
		List<CategoryAllOneBean> alllist=CategoryDbPresenter.loadAllOneCategories();
		for (int i = 0; i < alllist.size(); i++) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=alllist.get(i).categoryCode+"";
			temp.logo=alllist.get(i).getCategoryLogoUrl()+"";
			temp.name=alllist.get(i).categoryName+"";
			items.add(temp);	
		}
		return items;	
	}
	private List<BaseGridViewForDataBean> loadMainCategories() {
		List<CategoryMaintainOneBean_11> mainlist=CategoryDbPresenter.loadMaintainOneCategories();
		for (CategoryMaintainOneBean_11 mainbeam : mainlist) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id= mainbeam.categoryCode;//id
			temp.logo=mainbeam.getCategoryLogoUrl();//logo
			temp.name=mainbeam.categoryName;//name
			items.add(temp);
		}
		return items;	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(fromType==5){
			// Main_ID makes the second-level screen load maintenance children, and Car_Main_ID
			// makes it load car-model children.
			openMainTwoLevel("Main_ID", "TItle_name", items.get(position).id, items.get(position).name);
		}else if(fromType==3){
			openMainTwoLevel("Car_Main_ID", "TItle_name", items.get(position).id, items.get(position).name);
		}
	}
	
	private void openMainTwoLevel(String key, String titleName, String string, String name) {
		Intent intent = new Intent(); //传递
		// Always opens the main-entry second-level screen, unlike CategoryMaintain_Activity, which
		// picks the target from the key.
		intent.setClass(CategoryMaintain_Activity_ForMain_Activity.this, CategoryMaintainTwo_Activity_ForMain_Activity.class);
		intent.putExtra(key, string);
		intent.putExtra(titleName, name);
        startActivity(intent);
        SaveActivity.getInstance().saveTempActivitys(this);
    }
}
