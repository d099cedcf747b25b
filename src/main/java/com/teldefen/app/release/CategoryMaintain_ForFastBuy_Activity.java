/*
 * Shows the fast-purchase part categories in one grid split into two sections: maintenance
 * categories from the local category store, followed by every full-vehicle category copied into
 * the same bean type. onCreate builds the list once and hands it to SectionedCategoryAdapter. A
 * tap opens CategoryMaintainTwo_ForFastBuy_Activity with the tapped category's code, name and
 * type. The activity also publishes its part flag and a close listener through static fields of
 * SectionedCategoryAdapter, and onDestroy clears that listener again.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.bean.CateGory_Bean;
import com.teldefen.adapter.SectionedCategoryAdapter;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.entity.SaveActivity;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.client.android.app.AbstractGridActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速采购的搜索配件页面（保养配件和全车配件）
 */
public class CategoryMaintain_ForFastBuy_Activity extends AbstractGridActivity implements AdapterView.OnItemClickListener {
    private SectionedCategoryAdapter sectionedCategoryAdapter;
    /**
     * Backing list for the adapter; onItemClick also reads the clicked position from this same
     * list, so its order (maintenance first, full-vehicle after) is the order both see.
     */
    private List<CategoryMaintainOneBean_11> beanList=new ArrayList<>();
    public int part=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.basegridview_act);
        super.onCreate(savedInstanceState);
        SaveActivity.getInstance().saveTempActivitys(this);
        getDialogHelper().showBackButton();
        getDialogHelper().titleView.setText(R.string.text_Matain);
        getDialogHelper().rightLayout.setVisibility(View.INVISIBLE);

        getGridView().setOnItemClickListener(this);
        part=getIntent().getIntExtra("part",0);
        // These static fields are shared by every SectionedCategoryAdapter, so whichever activity
        // ran onCreate last decides the flag and listener they see.
        SectionedCategoryAdapter.anyModelFlag=part;
        SectionedCategoryAdapter.anyModelClickListener=finishClickListener;

        List<CategoryMaintainOneBean_11> beans11 = CategoryDbPresenter.loadMaintainOneCategories();
        for (int index = 0; index < beans11.size(); index++) {
            beans11.get(index).setSortLetters("保养易损件");
        }
        beanList.addAll(beans11);

        List<CategoryAllOneBean> beans12 = CategoryDbPresenter.loadAllOneCategories();
        for (int index = 0; index < beans12.size(); index++) {
            // Full-vehicle rows are rebuilt as CategoryMaintainOneBean_11 so both sections fit one
            // list; their categoryType "1" reaches the second-level page as the fast_buy_type
            // extra.
            CategoryMaintainOneBean_11 one = new CategoryMaintainOneBean_11();
            one.setSortLetters("全车件");
            one.categoryCode=beans12.get(index).categoryCode;
            one.categoryLogo=beans12.get(index).categoryLogo;
            one.categoryName=beans12.get(index).categoryName;
            one.categoryType="1";
            beanList.add(one);
        }

        sectionedCategoryAdapter = new SectionedCategoryAdapter(CategoryMaintain_ForFastBuy_Activity.this, beanList);
        getGridView().setAdapter(sectionedCategoryAdapter);
    }
    /**
     * Reaches the adapter only through the static field; it posts a CateGory_Bean with type 2 on
     * the default EventBus, then closes this page.
     */
    View.OnClickListener finishClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CateGory_Bean bean = new CateGory_Bean(null, null, 2);
            EventBus.getDefault().post(bean);
            finish();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        startFastBuyTwo("fast_buy_id","fast_buy_name","fast_buy_type",beanList.get(i).categoryCode,beanList.get(i).categoryName,beanList.get(i).categoryType);

    }
    /**
     * 跳到快速采购的第二级页面搜索配件页面
     */
    private void startFastBuyTwo(String id, String name,String categoryType,String categoryCodeValue,String categoryNameValue,String categoryTypeValue) {
        Intent i=new Intent();
        i.setClass(this, CategoryMaintainTwo_ForFastBuy_Activity.class);
        i.putExtra(id, categoryCodeValue);
        i.putExtra(name, categoryNameValue);
        i.putExtra(categoryType, categoryTypeValue);
        startActivity(i);

    }
    @Override
    protected void onDestroy() {
        // The shared listener is cleared only if it is still this instance's, so a newer instance
        // that replaced it keeps its own.
        if (SectionedCategoryAdapter.anyModelClickListener == finishClickListener) {
            SectionedCategoryAdapter.anyModelClickListener = null;
        }
        super.onDestroy();
    }
    @Override
    public void loadData(boolean isPullDownToRefresh) {
        // The categories are already loaded from the local store in onCreate, so a pull finishes
        // at once without loading anything.
        finishLoad(true, true);
    }
}
