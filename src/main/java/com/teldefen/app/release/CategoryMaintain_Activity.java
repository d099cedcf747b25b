/*
 * Shows first-level categories as a grid and routes a tap to the matching second-level screen.
 * onAddToCart loads either every car-model first-level category, with an extra "all" entry at
 * position 0 when extra_category_car is 10, or the maintenance categories related to the brand in
 * extra_category_brand. getListKey reads the car and brand title extras that onItemClick later
 * uses to pick the route. openTwoLevel starts CategoryMaintainTwo_Activity_ForMain_Activity for
 * Main_ID keys and CategoryMaintainTwo_Activity for the others, forwarding the id, title and
 * pending extra.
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
import com.teldefen.db.Categorybrand_Maintain_relatin_Entity_Two_Bean_11;
import com.teldefen.entity.CacheBean;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.BaseSimpleGridViewActivity;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.android.util.StringUtils;

import java.util.List;

/**
 * Gridview类型的一级选择
 *
 */
public class CategoryMaintain_Activity extends BaseSimpleGridViewActivity implements AdapterView.OnItemClickListener{
	private String titleCar; //显示车
	private int car;//获取车查询
	private int fromtype;
	private String string_brand;//获取品牌
	private String brandPendingExtra; 
	private String titleBrand; //显示品牌
	/**
	 * Kept after loading so a brand tap can read categoryCodes from the relation at the tapped
	 * position.
	 */
	private List<Categorybrand_Maintain_relatin_Entity_Two_Bean_11> listes; //集合
	 @Override
	 protected void updateEmptyState(boolean autoRefresh) {
		 finishLoad(true, true);
	 }
	 @Override
	 protected String getListKey() {
		 titleCar = getIntent().getStringExtra("extra_category_titlecar");
		 titleBrand = getIntent().getStringExtra("extra_category_titlebrand");
		// Besides returning the key, this sets titleCar and titleBrand, which onItemClick depends
		// on. fromtype is set only in onAddToCart. For example, with no titles and fromtype 3 the
		// key is the full-car literal.
		return StringUtils.isNotEmpty(titleCar)?titleCar:StringUtils.isNotEmpty(titleBrand)?titleBrand:fromtype==3?"全车件":"";//空字符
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
		car =getIntent().getIntExtra("extra_category_car", 0);//选着车出差过来的值
		string_brand =getIntent().getStringExtra("extra_category_brand");//选着品牌出差过来的值
		fromtype=getIntent().getIntExtra("extra_from_type", 0);
		brandPendingExtra = getIntent().getStringExtra("");
		// 10 selects the full car-model list; otherwise a non-empty brand selects brand-related
		// maintenance categories, and if neither holds, items is returned unchanged.
		if(car==10){//全车件
			items=loadAllCars();
		}else if(StringUtils.isNotEmpty(string_brand)){
			items=loadBrandRelations(string_brand);
		}
		return items;
	}
	/**
	 * 获取关联品牌
	 * @param string_brand
	 */
	private List<BaseGridViewForDataBean> loadBrandRelations(String string_brand) {
		// The brand relations are loaded first and then turned into maintenance first-level
		// categories.
		listes = CategoryDbPresenter.loadBrandRelationsByBrand(string_brand);//得到列表品牌
		List<CategoryMaintainOneBean_11> listbean = CategoryDbPresenter.loadMaintainOneByRelations(listes);//根据品牌获取保养中间系列对象列表
		for (int i = 0; i < listbean.size(); i++) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id=listbean.get(i).categoryCode+"";
			temp.logo=listbean.get(i).getCategoryLogoUrl()+"";
			temp.name=listbean.get(i).categoryName+"";
			items.add(temp);	
		}
		return items;
	}
	
	/**
	 * 动态添加首个全车件，然后添加因车型一级分类
	 * 
	 */
	private List<BaseGridViewForDataBean> loadAllCars() {
		List<CategoryAllOneBean> alllist=CategoryDbPresenter.loadAllOneCategories();
		for (CategoryAllOneBean allbean : alllist) {
			BaseGridViewForDataBean temp = new BaseGridViewForDataBean();
			temp.id= allbean.categoryCode;//id
			temp.logo=allbean.getCategoryLogoUrl();//logo
			temp.name=allbean.categoryName;//name
			items.add(temp);
		}
		BaseGridViewForDataBean tempnote = new BaseGridViewForDataBean(); //全车件
		tempnote.id=1+"";//id
		tempnote.logo="";//logo
		tempnote.name=getResources().getString(R.string.text_all);//name
		// Inserted at index 0, so the real categories shift down by one; onItemClick treats
		// position 0 as this entry only when titleCar is set.
		items.add(0, tempnote);
		return items;	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The "all" tap skips the second-level screen and puts qcjCode "1" with its name into
		// CacheBean for ModelSearchActivity.
		if(position==0&&StringUtils.isNotEmpty(titleCar)){
			Intent intentName = new Intent(); //传递
			intentName.setClass(CategoryMaintain_Activity.this, ModelSearchActivity.class);
			CacheBean.qcjCode="1";
			CacheBean.qcjName="全车件";
			intentName.putExtra("activi_header", true);
			startActivity(intentName);
			 SaveActivity.getInstance().saveTempActivitys(this);
		}else{
			if(StringUtils.isNotEmpty(titleCar)){//第一次 是从车过来   启动中间 车型Car_ID
				// Car path: the grid item's id goes to the second level as Car_ID.
				openTwoLevel("Car_ID", "TItle_name", items.get(position).id, items.get(position).name);
			}else if(StringUtils.isNotEmpty(titleBrand)){//第一次 是从品牌过来  传入 通用品牌跳转到下级车
				// Brand path: the code comes from listes at the same position as the tapped grid
				// item, not from items.
				openTwoLevel("Brand_ID", "TItle_name", listes.get(position).categoryCodes, items.get(position).name);
			}else if(fromtype==5){
				openTwoLevel("Main_ID", "TItle_name", items.get(position).id, items.get(position).name);
			}else if(fromtype==3){
				openTwoLevel("Car_Main_ID", "TItle_name", items.get(position).id, items.get(position).name);
			}
		}
	}
	
	private void openTwoLevel(String key, String titleName, String string, String name) {
		Intent intent = new Intent(); //传递
		// Main_ID and Car_Main_ID are read by the maintenance two-level screen only.
		intent.setClass(CategoryMaintain_Activity.this, key.endsWith("Main_ID")
				? CategoryMaintainTwo_Activity_ForMain_Activity.class : CategoryMaintainTwo_Activity.class);
		// The code goes under the chosen key and the name under "TItle_name", which the
		// second-level screens use as their title.
		intent.putExtra(key, string);
		intent.putExtra(titleName, name);
		intent.putExtra("", brandPendingExtra);
        startActivity(intent);
        SaveActivity.getInstance().saveTempActivitys(this);
    }
}
