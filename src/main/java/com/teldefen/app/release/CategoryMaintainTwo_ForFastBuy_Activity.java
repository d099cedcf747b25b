/*
 * Reuses the second-level grid for quick purchase: it loads children of "fast_buy_id" from either
 * the car-model or the maintenance table, chosen by "fast_buy_type". Instead of opening another
 * screen, a tap posts a CateGory_Bean on the default EventBus, finishes this activity and clears
 * the SaveActivity registry.
 */
package com.teldefen.app.release;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.adapter.bean.BaseGridViewForDataBean;
import com.teldefen.adapter.bean.CateGory_Bean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.CategoryDbPresenter;

import java.util.List;

/**
 * 选择品类跳转2级框架——————快速求购
 *
 */
public class CategoryMaintainTwo_ForFastBuy_Activity extends CategoryMaintainTwo_Activity implements AdapterView.OnItemClickListener{
	
	private String fastBuyCategoryName;
	private String fastBuyCategoryId;
	private String fastBuyCategoryType;

	@Override
	protected void updateEmptyState(boolean autoRefresh) {
		finishLoad(true, true);
	}
	@Override
	protected List<BaseGridViewForDataBean> onAddToCart() {
		fastBuyCategoryName = getIntent().getStringExtra("fast_buy_name");
		fastBuyCategoryId = getIntent().getStringExtra("fast_buy_id");
		fastBuyCategoryType = getIntent().getStringExtra("fast_buy_type");
		// fast_buy_type must be a numeric string, because a missing or non-numeric extra makes
		// parseInt throw. "1" loads car-model children, and any other number, such as "2", loads
		// maintenance children.
		items = Integer.parseInt(fastBuyCategoryType) == 1 ? loadAllCategories() : loadMaintainCategories();
		return items;
		
	}
	@Override
	protected String getListKey() {
		return "";
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		// The title comes from "TItle_name" and is stored in the same field that onAddToCart fills
		// from "fast_buy_name".
		fastBuyCategoryName = getIntent().getStringExtra("TItle_name");
		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(fastBuyCategoryName == null ? "" : fastBuyCategoryName);
		getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);
		getGridView().setOnItemClickListener(CategoryMaintainTwo_ForFastBuy_Activity.this);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		CateGory_Bean bean=new CateGory_Bean();
		// categoryType is 1 for car-model items and is left unset by loadMaintainCategories, so
		// subscribers can tell the two apart.
		bean.categoryType = items.get(position).categoryType;
		bean.id = items.get(position).id;
		bean.name = items.get(position).name;
		EventBus.getDefault().post(bean);
		finish();
		// Registered screens are cleared after finish, so the earlier steps that called
		// saveTempActivitys go with this one.
		SaveActivity.getInstance().clearActivitys();
	}
	
	/**
	 * 加载车型二级分类
	 */
	private List<BaseGridViewForDataBean> loadAllCategories() {
		List<CategoryAllTwoBean_11> categoryAllList = CategoryDbPresenter.loadAllTwoByParent(fastBuyCategoryId);
		for (CategoryAllTwoBean_11 categoryBean : categoryAllList) {
			BaseGridViewForDataBean bean = new BaseGridViewForDataBean();
			bean.id = categoryBean.categoryCode;
			bean.logo = categoryBean.getCategoryLogoUrl();
			bean.name = categoryBean.categoryName;
			//分为车型和保养，车型类型为1
			bean.categoryType = 1;
			items.add(bean);
		}
		return items;
	}
	
	/**
	 * 加载保养二级分类
	 */
	private List<BaseGridViewForDataBean> loadMaintainCategories() {
		// Maintenance children are added without a categoryType.
		List<CategoryMaintainTwoBean_11> mainCategory = CategoryDbPresenter.loadMaintainTwoByParent(fastBuyCategoryId);
		for (CategoryMaintainTwoBean_11 categoryBean : mainCategory) {
			BaseGridViewForDataBean bean = new BaseGridViewForDataBean();
			bean.id = categoryBean.categoryCode;
			bean.logo = categoryBean.getCategoryLogoUrl();
			bean.name = categoryBean.categoryName;
			items.add(bean);
		}
		return items;
	}
	
}
