/*
 * Sets a GridView's height from the measured heights of its items, assuming four columns per row.
 */
package com.teldefen.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.bellatro.android.util.DisplayUtil;

public class GridViewUtils {
	//根据GridView的View和Item项自适应GridView高度
	public static void adjustHeight(Context mContex, GridView gridView) {
		
		
		ListAdapter mListAdapter = gridView.getAdapter();
		if (mListAdapter != null) {
			
			int height = 0;
			// The row count is the item count divided by four, rounded up. One item is measured
			// per row and its height is taken as that row's height. With 10 items there are 3
			// rows, so items 0 to 2 are measured and 3 × 10dp of spacing is added.
			for (int i = 0; i < (mListAdapter.getCount() / 4 + (mListAdapter
					.getCount() % 4 != 0 ? 1 : 0)); i++) {
				
				View childView = mListAdapter.getView(i, null, gridView);
				childView.measure(0, 0);
				height += childView.getMeasuredHeight(); // 获取子项的高度
			}
			
			android.view.ViewGroup.LayoutParams param = gridView.getLayoutParams();
			param.height = height
					+ (DisplayUtil.dip2px(10, mContex.getResources().getDisplayMetrics().density))
					* (mListAdapter.getCount() / 4 + (mListAdapter.getCount()
							% 4 != 0 ? 1 : 0)); // 控件的高度

			((ViewGroup.MarginLayoutParams) param).setMargins(10, 10, 10, 10); // 设置边距
			gridView.setLayoutParams(param);
		}
	}
	
}
