/*
 * Lets the user tick car brands in a pinyin-sorted list and returns the ticked ones to the caller.
 * onCreate shows a loading dialog, adds an OK button, starts loadCarModels and wires the side
 * letter bar to jump within the list. The OK button packs each checked item's logo code and name
 * into an UpCategory, returns it under "codes" with result code 10, and closes the screen.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pinyin.text.convert.PinyinConverter;
import com.pinyin.text.convert.PinyinStyle;
import com.teldefen.R;
import com.teldefen.adapter.bean.DUpCategoryBean;
import com.teldefen.adapter.bean.UpCategory;
import com.teldefen.adapter.GroupListAdapter;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.client.android.app.AbstractListActivity;
import com.bellatro.client.android.widget.PinyinSideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 车型查询
 */
public class CarModelActivity extends AbstractListActivity{

	private GroupListAdapter adapter;
	private PinyinSideBar sideBar;
	private CarModelComparator comparator;
	
	private List<ChildListOneBean> childList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.car_mode_act);
		super.onCreate(savedInstanceState);
		getPhotoHelper().showLoadingDialog(getResources().getString(R.string.text_loading));
		getDialogHelper().setRightButton(R.string.text_ok, confirmListener);
		getDialogHelper().showRightButton();
		getDialogHelper().titleView.setText(R.string.text_product_style2);
		
		loadCarModels();
		comparator = new CarModelComparator();
		adapter = new GroupListAdapter(getActivity(),getListView());
		setAdapter(adapter);
		sideBar = (PinyinSideBar) findViewById(R.id.autoType_side_bar);
		sideBar.setOnTouchingLetterChangedListener(new PinyinSideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used, and -1 means the adapter
				// has no section for it, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					getListView().setSelection(position);
				}
			}
		});
	}	
	
	
	private void loadCarModels() {

		// Loading, indexing and sorting run on a new thread. The list is filled and the progress
		// dialog dismissed on the UI thread when done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CategoryDbPresenter dbPre = new CategoryDbPresenter(getActivity());
				childList = dbPre.loadCarBrands();
				// Indexing has to precede sorting, because the comparator reads the sort letters
				// that buildIndex sets.
				childList = buildIndex(childList);
				Collections.sort(childList, comparator);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter.setItems(childList);
						adapter.notifyDataSetChanged();
						onLoadSuccess(true, true);
						getPhotoHelper().dismissLoading();
					}
				});
			}
		}).start();

	}	
	class CarModelComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// 根据拼音排序
			return compareByIndex((ChildListOneBean) o1,  (ChildListOneBean) o2);

		}

		/**
		 * Puts "@" first and "#" last and compares other letters as strings, so "K" against "#"
		 * returns -1.
		 */
		public int compareByIndex(ChildListOneBean sourceOne, ChildListOneBean targetOne) {
			if (sourceOne.getSortLetters().equals(targetOne.getSortLetters())) {
				return 0;
			}
			if ("@".equals(sourceOne.getSortLetters()) || "#".equals(targetOne.getSortLetters())) {
				return -1;
			} else if ("#".equals(sourceOne.getSortLetters()) || "@".equals(targetOne.getSortLetters())) {
				return 1;
			} else {
				return sourceOne.getSortLetters().compareTo(targetOne.getSortLetters());
			}
		}
	}

	/**
	 * Builds new beans that copy the logo name, logo and code and get a sort letter from the first
	 * character of the plain pinyin string, built with "," passed as the separator. A name whose
	 * pinyin starts with "l" gets "L", and anything outside A to Z gets "#". An empty pinyin
	 * string would make substring throw.
	 */
	private List<ChildListOneBean> buildIndex(List<ChildListOneBean> list) {

		List<ChildListOneBean> mList = new ArrayList<ChildListOneBean>();
		for (int i = 0; i < list.size(); i++) {
			ChildListOneBean oneBean = new ChildListOneBean();
			oneBean.logoName = list.get(i).logoName;
			oneBean.logo = list.get(i).logo;
			oneBean.logoCode = list.get(i).logoCode;
			// 正则表达式，判断首字母是否是英文字母
			String pinyin = PinyinConverter.toPinyinString(list.get(i).logoName,",", PinyinStyle.PLAIN);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			
			if (sortString.matches("[A-Z]")) {
				oneBean.setSortLetters(sortString.toUpperCase());
			} else {
				// 非字母，归到#
				oneBean.setSortLetters("#");
			}
			mList.add(oneBean);
		}
		return mList;
	}	
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List<ChildListOneBean> lists = adapter.getCheckedItems();
			UpCategory category = new UpCategory();
			for(int i = 0 ;i<lists.size();i++){
				ChildListOneBean bean = lists.get(i);
				// Each checked brand becomes one entry with a fixed "0" as its third value, and
				// with nothing checked the list stays empty but the result is still returned.
				category.list_dup.add(new DUpCategoryBean(bean.logoCode, bean.logoName, "0"));
			}
			
	        Intent intent = new Intent();
	        intent.putExtra("codes", category);
	        setResult(10, intent);
	        finish();
		}
	};
	@Override
	public void loadData(boolean forced) {
		// Reports success at once, since items arrive only through loadCarModels.
		onLoadSuccess(true, true);

	}
}
