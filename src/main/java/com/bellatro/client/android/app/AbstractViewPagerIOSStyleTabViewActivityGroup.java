/*
 * Restyles the inherited tab bar as a centered segmented control. onCreate gives subNavLayout a
 * white background, vertical padding of 6 dp and centered gravity. The overridden
 * resetTabBackgrounds and highlightTab, which selectTab calls in that order, set content-sized tab
 * widths, left and right segment shapes, text colours and a shared minimum width. The tab1Text to
 * tab5Text views come from the parent class.
 */
package com.bellatro.client.android.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldefen.R;
import com.bellatro.android.util.DisplayUtil;

public class AbstractViewPagerIOSStyleTabViewActivityGroup extends AbstractViewPagerTabViewActivityGroup {
	/**
	 * Stays 0 until a measurement gives a positive width; after that, the same value is reused on
	 * every selection.
	 */
	protected int tabMinWidth;
	protected int tabPadding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabMinWidth = 0;
		// The same 6 dp value pads the top and bottom of the bar.
		tabPadding = DisplayUtil.dip2px(6.0f, getResources().getDisplayMetrics().density);
		
		// 背景设置成白色
		if(subNavLayout!=null){
			subNavLayout.setBackgroundColor(Color.WHITE);
			subNavLayout.setPadding(0, tabPadding, 0, tabPadding);
			// Centers the bar for either LinearLayout or RelativeLayout params; for any other
			// parent type only the background and padding change.
			if (subNavLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
	            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) subNavLayout.getLayoutParams();
	            params.gravity = Gravity.CENTER;
	            subNavLayout.setLayoutParams(params);
	        }
			if (subNavLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subNavLayout.getLayoutParams();
	            params.alignWithParent = true;
	            subNavLayout.setLayoutParams(params);
	        }
			if(subNavLayout instanceof LinearLayout){
				LinearLayout linearLayout = (LinearLayout)subNavLayout;
				linearLayout.setGravity(Gravity.CENTER);
			}
		}
	}
	
	/**
	 * Casts each tab's params to LinearLayout.LayoutParams, so the tab views need a LinearLayout
	 * parent. Weight 0 with WRAP_CONTENT sizes tabs by content instead of sharing the width, and
	 * 16 dp is added on each side.
	 */
	public void adjustTabLayout(){
		int tabMargin = DisplayUtil.dip2px(16.0f, getResources().getDisplayMetrics().density);
		if (tabView1 != null) {
			tabView1.setPadding(tabMargin, tabView1.getPaddingTop(), tabMargin, tabView1.getPaddingBottom());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView1.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.weight = 0.0f;
            tabView1.setLayoutParams(params);
		}
		if (tabView2 != null) {
			tabView2.setPadding(tabMargin, tabView2.getPaddingTop(), tabMargin, tabView2.getPaddingBottom());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView2.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0.0f;
            tabView2.setLayoutParams(params);
		}
		if (tabView3 != null) {
			tabView3.setPadding(tabMargin, tabView3.getPaddingTop(), tabMargin, tabView3.getPaddingBottom());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView3.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0.0f;
            tabView3.setLayoutParams(params);
		}
		if (tabView4 != null) {
			tabView4.setPadding(tabMargin, tabView4.getPaddingTop(), tabMargin, tabView4.getPaddingBottom());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView4.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0.0f;
            tabView4.setLayoutParams(params);
		}
		if (tabView5 != null) {
			tabView5.setPadding(tabMargin, tabView5.getPaddingTop(), tabMargin, tabView5.getPaddingBottom());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView5.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0.0f;
            tabView5.setLayoutParams(params);
		}
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void resetTabBackgrounds() {
		// Runs on every selection, so the layout is reapplied each time a tab is chosen.
		adjustTabLayout();
		if (tabView1 != null) {
			// Only tab 1, and tab 2 in a two-tab bar, get segment shapes; with three or more tabs,
			// tabs 2 to 5 keep their earlier backgrounds.
			tabView1.setBackgroundResource(R.drawable.shape_nav_sub_title_left_tag_background);
		}
		if (tabView2 != null && tabView3==null) {
			tabView2.setBackgroundResource(R.drawable.shape_nav_sub_title_right_tag_background);
		}
		
		// The state-list colour is reapplied to every tab, and highlightTab then overrides the
		// selected one.
		ColorStateList colorList = ContextCompat.getColorStateList(this, R.color.shape_nav_sub_title_tag_text_color);
		if(tab1Text!=null){
			tab1Text.setTextColor(colorList);
			tab1Text.setTextSize(14.0f);
			
			// tab2Text must be non-null whenever tab1Text is.
			tab2Text.setTextColor(colorList);
			tab2Text.setTextSize(14.0f);
		}
		if(tab3Text!=null){
			tab3Text.setTextColor(colorList);
		}
		if(tab4Text!=null){
			tab4Text.setTextColor(colorList);
		}
		if(tab5Text!=null){
			tab5Text.setTextColor(colorList);
		}
		
		updateTabMinWidth();
	}
	
	protected void updateTabMinWidth(){
		// getWidth() is 0 before layout, so while every width is 0 the value stays 0 and is
		// measured again on the next selection. Example: widths of 120 and 96 give 120, which
		// becomes the minimum for all tabs.
		if ( tabMinWidth <= 0 ) {
			if ( tab1Text != null ) {
				tabMinWidth = Math.max( tab1Text.getWidth(), tabMinWidth );
			}
			if ( tab2Text != null ) {
				tabMinWidth = Math.max( tab2Text.getWidth(), tabMinWidth );
			}
			if ( tab3Text != null ) {
				tabMinWidth = Math.max( tab3Text.getWidth(), tabMinWidth );
			}
			if ( tab4Text != null ) {
				tabMinWidth = Math.max( tab4Text.getWidth(), tabMinWidth );
			}
			if ( tab5Text != null ) {
				tabMinWidth = Math.max( tab5Text.getWidth(), tabMinWidth );
			}
		}
		
		if ( tabMinWidth > 0 ) {
			if ( tab1Text != null ) {
				tab1Text.setMinWidth( tabMinWidth );
			}
			if ( tab2Text != null ) {
				tab2Text.setMinWidth( tabMinWidth );
			}
			if ( tab3Text != null ) {
				tab3Text.setMinWidth( tabMinWidth );
			}
			if ( tab4Text != null ) {
				tab4Text.setMinWidth( tabMinWidth );
			}
			if ( tab5Text != null ) {
				tab5Text.setMinWidth( tabMinWidth );
			}
		}		
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected void highlightTab(int tabIndex) {
		// Mirrors resetTabBackgrounds: only tab 1, and tab 2 in a two-tab bar, get a focused
		// shape.
		switch (tabIndex) {
			case 1:
				if (tabView1 != null) {
					tabView1.setBackgroundResource(R.drawable.shape_nav_sub_title_left_tag_focused);
				}
				break;
			case 2:
				if (tabView2 != null && tabView3==null) {
					tabView2.setBackgroundResource(R.drawable.shape_nav_sub_title_right_tag_focused);
				}
				break;
		}
		
		// The selected tab's text turns white on every selection, whether or not its background
		// changed.
		int tagTextColor = ContextCompat.getColor(this, R.color.white);
		switch (tabIndex) {
			case 1:
				if( tab1Text != null ){
					tab1Text.setTextColor(tagTextColor);
				}
				break;
			case 2:
				if( tab2Text != null ){
					tab2Text.setTextColor(tagTextColor);
				}
				break;
			case 3:
				if( tab3Text != null ){
					tab3Text.setTextColor(tagTextColor);
				}
				break;
			case 4:
				if( tab4Text != null ){
					tab4Text.setTextColor(tagTextColor);
				}
				break;
			case 5:
				if( tab5Text != null ){
					tab5Text.setTextColor(tagTextColor);
				}
				break;
		}
	}
}
