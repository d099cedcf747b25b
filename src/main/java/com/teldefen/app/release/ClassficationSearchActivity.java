/*
 * Hosts the first-level category search as three tabs, backed by ClassFicationTable1,
 * ClassFicationTable2 and ClassFicationTable3, which are started inside this group. onCreate reads
 * the "part" and "nonstandard" extras, binds the three tab views and calls initTabs. The
 * createTab1Intent to createTab3Intent overrides all route through createTabIntent, which forwards
 * those extras to the tab activity. The page closes itself when a non-null RecordBean or
 * BrandChosenEvent arrives.
 */
package com.teldefen.app.release;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teldefen.R;
import com.teldefen.event.BrandChosenEvent;
import com.teldefen.event.RecordBean;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.app.AbstractViewPagerIOSStyleTabViewActivityGroup;

/**
 * 展开分类(搜索) 第一级页面
 */
public class ClassficationSearchActivity extends AbstractViewPagerIOSStyleTabViewActivityGroup {

    private int currentTab;
    private int partType;
    private String nonStandardSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.classfication_search);
        super.onCreate(savedInstanceState);
        partType=getIntent().getIntExtra("part", 0);
        nonStandardSource=getIntent().getStringExtra("nonstandard");
        getDialogHelper().titleView.setText(R.string.text_purchase_parts_type);
        getDialogHelper().showBackButton();
        tabView1=findViewById(R.id.tab_1);
        tabView2=findViewById(R.id.tab_2);
        tabView3=findViewById(R.id.tab_3);
        initTabs();
    }

    @Override
    public void onTabSelected(int newTabIndex, boolean fromVisible) {
        super.onTabSelected(newTabIndex, fromVisible);
        // Compared with currentPosition in createTabIntent to tell a repeat selection of the tab
        // already shown from a switch to another tab.
        this.currentTab = newTabIndex;
    }

    @Override
    protected Intent createTab1Intent(boolean fromVisible) {
        return createTabIntent(ClassFicationTable1.class, fromVisible);
    }

    @Override
    protected Intent createTab2Intent(boolean fromVisible) {
        return createTabIntent(ClassFicationTable2.class, fromVisible);
    }

    @Override
    protected Intent createTab3Intent(boolean fromVisible) {
        return createTabIntent(ClassFicationTable3.class, fromVisible);
    }
    private Intent createTabIntent(Class<?> cls, boolean fromUser) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("part", partType);
        // Only the exact source "ReleaseNonStandardGoodsActivity" is forwarded; any other value is
        // dropped.
        if(nonStandardSource!=null&&nonStandardSource.equals("ReleaseNonStandardGoodsActivity")){
            intent.putExtra("nonstandard","ReleaseNonStandardGoodsActivity");
        }
        // The tab activity is started only the first time. Afterwards, a user-driven call while
        // currentTab equals currentPosition calls refreshDelayed on an existing list activity
        // instead of starting it again.
        if (!hasTabActivity(intent)) {
            startTab(intent);
        }else {
            String tag = intent.getComponent().getClassName();
            Activity activity = getLocalActivityManager().getActivity(tag);
            if (fromUser && currentTab == currentPosition && activity instanceof AbstractListActivity) {
                ((AbstractListActivity) activity).refreshDelayed();
            }
        }
        return intent;
    }

    @Override
    protected int getTabCount() {
        return 3;
    }

    public void onEventMainThread(RecordBean event){
        if (event != null) {
            finish();
        }
    }
    public void onEventMainThread(BrandChosenEvent event){
        if (event != null) {
            finish();
        }
    }
    @Override
    protected int getDefaultTransitionMode() {
        // Part type 4 selects transition mode 3; every other part type uses the base default.
        return partType==4?3:super.getDefaultTransitionMode();
    }

}
