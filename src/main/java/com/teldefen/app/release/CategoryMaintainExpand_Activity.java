/*
 * Shows the maintenance top-level categories as expandable groups, each holding its subcategories
 * as checkable children, and returns the checked children to the caller. onCreate sets up the
 * header, adapter, pinyin side bar and a one-group-open rule, then onAddToCart starts a background
 * thread. That thread loads the top categories, copies them with pinyin initials, sorts them and
 * loads their subcategories, then posts back to mainHandler to fill the adapter and close the
 * loading dialog. The confirm button packs the checked children into an UpCategory and finishes
 * with result code 15 under the extra "codes".
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.teldefen.R;
import com.teldefen.adapter.ExpandableCategoryAdapter;
import com.teldefen.adapter.bean.DUpCategoryBean;
import com.teldefen.adapter.bean.UpCategory;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.client.android.app.AbstractHeaderExpandListActivity;
import com.bellatro.client.android.util.PinyinUtils;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryMaintainExpand_Activity extends AbstractHeaderExpandListActivity implements ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	
	/**
	 * Replaced by the sorted copy from fillPinyinInitials on the background thread, and read on
	 * the main thread once the posted runnable runs.
	 */
	private List<CategoryMaintainOneBean_11> categoryList;
	private PinyinSideBar sideBar;//侧边栏
	private List<List<CategoryMaintainTwoBean_11>> subCategoryList=new ArrayList<List<CategoryMaintainTwoBean_11>>();
	private ExpandableCategoryAdapter expandableCategoryAdapter;
	private PinyinComparator comparator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout already exists when the
		// base class's onCreate runs; keep this order.
		super.setContentView(R.layout.auto_type_search);
		super.onCreate(savedInstanceState);
		// This dialog is closed only by the runnable that onAddToCart posts after loading, so it
		// stays up for the whole database load.
		getPhotoHelper().showLoadingDialog(getResources().getString(R.string.text_loading));
		getDialogHelper().setRightButton(R.string.text_ok, new ConfirmClickListener());
		getDialogHelper().showBackButton();
		getDialogHelper().titleView.setText(R.string.text_protect_part);
		comparator=new PinyinComparator();
		expandableCategoryAdapter=new ExpandableCategoryAdapter(getActivity(),getListView(),true);
		setAdapter(expandableCategoryAdapter);
		// Returns at once; the adapter is empty until the background thread posts its result, so
		// the listeners below are attached before any data arrives.
		onAddToCart();
		getListView().setOnChildClickListener(this);
		getListView().setOnGroupClickListener(this);
		//领获侧边栏控件的引用 
		sideBar = (PinyinSideBar) findViewById(R.id.autoType_side_bar);
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(String s) {  
                //该字母首次出现的位置  
                int position = expandableCategoryAdapter.getPositionForSection(s.charAt(0));  
                // getPositionForSection gives -1 when no group starts with the touched letter, and
                // the list then stays where it is.
                if(position != -1){  
                	listView.setSelection(position);  
                }  
            }
        });  
        // Keeps at most one group open: expanding group 2 of 5 collapses groups 0, 1, 3 and 4.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        	/**
        	 * 展开一组时收起其他组
        	 */
			@Override
			public void onGroupExpand(int groupPosition) {
				// The group count is read from the adapter each time, so it follows whatever
				// setData last loaded.
				int groupCount = listView.getExpandableListAdapter().getGroupCount();
		        for(int i=0;i<groupCount;i++){
		             if(groupPosition != i){
		            	 listView.collapseGroup(i);
		             }
		         }
			}
		});
	}
	/**
	 * 后台加载大类及小类
	 */
	private void onAddToCart() {
    	// Database reads run off the UI thread, and every adapter and dialog change is posted to
    	// mainHandler.
    	new Thread(new Runnable() {
    		@Override
    		public void run() {
    			categoryList = CategoryDbPresenter.loadMaintainOneCategories(); //大类
				// Swaps in new beans that carry only name, logo, code and a sort letter, so the
				// comparator has a letter to read.
				categoryList=fillPinyinInitials(categoryList); //大类 添加进入首字母
				// The sort runs before the subcategory load, which is given the already sorted
				// list.
				Collections.sort(categoryList, comparator);
					subCategoryList = CategoryDbPresenter.loadMaintainSubCategories(categoryList);//加载小类
    			mainHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					// The adapter gets both lists together, then is notified, the base class's
    					// loading state is ended, and the dialog is closed.
    					expandableCategoryAdapter.setData(categoryList,subCategoryList);
    					expandableCategoryAdapter.notifyDataSetChanged();
    					finishLoad(true, true);
    					getPhotoHelper().dismissLoading();
    				}

    			});
    		}
    	}).start();
	}
	/**
	* 复制大类并设置拼音首字母
	*/
	private List<CategoryMaintainOneBean_11> fillPinyinInitials(List<CategoryMaintainOneBean_11> maintainList) {
		// Builds new beans and leaves the input list unchanged. A name whose pinyin starts with
		// "bao" gets "B", and one whose pinyin starts with a digit gets "#".
		List<CategoryMaintainOneBean_11> result = new ArrayList<CategoryMaintainOneBean_11>();
		for (int i = 0; i < maintainList.size(); i++) {
		CategoryMaintainOneBean_11 categoryBean = new CategoryMaintainOneBean_11();
		categoryBean.categoryName = maintainList.get(i).categoryName;
		categoryBean.categoryLogo = maintainList.get(i).categoryLogo;
		categoryBean.categoryCode = maintainList.get(i).categoryCode;
		String pinyin = PinyinUtils.toPinyin(maintainList.get(i).categoryName);//这里取变量pinyin
		String sortLetters = pinyin.substring(0, 1).toUpperCase();//取拼音的第一个字母大写
		// 设置首字母
		if (sortLetters.matches("[A-Z]")) {
			// Only a single letter A to Z is kept as the sort letter.
			categoryBean.setSortLetters(sortLetters.toUpperCase());//正则表达试匹配成功
		} else {
			// Anything else, such as "1", falls under "#", which the comparator puts after every
			// letter.
			categoryBean.setSortLetters("#");//失败显示
		}
		result.add(categoryBean);
		}

		return result;
	}
	@Override
	public void loadData(boolean autoRefresh) {
		// Ends the pull or refresh state straight away, because the real data comes from the
		// thread started in onAddToCart.
		finishLoad(true, true);
	}
	/**
	 * 确定
	 */
	private class ConfirmClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// If nothing is checked (null or empty list), the click does nothing and the screen
			// stays open.
			List<CategoryMaintainTwoBean_11> selectedData = expandableCategoryAdapter.getCheckedChildren();
			if (selectedData != null && selectedData.size() > 0) {  
	            UpCategory selectData = new UpCategory();
	            for (int i = 0; i < selectedData.size(); i++) {
					// Each checked subcategory becomes a DUpCategoryBean built from "0", its name
					// and its code.
					selectData.list_dup.add(new DUpCategoryBean("0", selectedData.get(i).categoryName, selectedData.get(i).categoryCode));
				}
	            Intent intent = new Intent();
				intent.putExtra("codes", selectData);
				// The caller must expect result code 15 and read the UpCategory from the "codes"
				// extra.
				setResult(15, intent);
	        	finish();
	        	
	        }
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
		// Returning false leaves the click unhandled, so ExpandableListView's default child
		// handling applies.
		return false;
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the group toggle open as usual, which in turn fires the
		// collapse-others listener.
		return false;
	}
	/**
	 * 按拼音升序排列
	 */
	class PinyinComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			// The Comparator is raw, so both arguments are cast; it must only sort lists of
			// CategoryMaintainOneBean_11.
			CategoryMaintainOneBean_11 maintainBean1 = (CategoryMaintainOneBean_11) o1;
			CategoryMaintainOneBean_11 maintainBean2 = (CategoryMaintainOneBean_11) o2;
			return comparePinyin(maintainBean1, maintainBean2);
		}

		public int comparePinyin(CategoryMaintainOneBean_11 maintainBean1, CategoryMaintainOneBean_11 maintainBean2) {
			// Equal letters compare as 0, and because Collections.sort is stable, categories
			// sharing a letter keep their loaded order.
			if (maintainBean1.getSortLetters().equals(maintainBean2.getSortLetters())) {
				return 0;
			} else if ("@".equals(maintainBean1.getSortLetters()) || "#".equals(maintainBean2.getSortLetters())) {
				// "@" goes before everything and "#" after everything. For example, "#" against
				// "A" misses this branch and returns 1 in the next one. fillPinyinInitials never
				// sets "@".
				return -1; // @ 放前面，# 放后面
			} else if ("#".equals(maintainBean1.getSortLetters()) || "@".equals(maintainBean2.getSortLetters())) {
				return 1;
			} else {
				// Two letters compare as plain strings, so "B" sorts before "C".
				return maintainBean1.getSortLetters().compareTo(maintainBean2.getSortLetters());
			}
		}

	}
}
