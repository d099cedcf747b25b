/*
 * Shows a two-level category list in an expandable list and turns a child pick into either a
 * CategorySelectEvent or a launch of GoodsDatabaseActivity. categoryType chooses which of three
 * category sets is loaded. onCreate reads the "part" and "nonstandard" extras, and then setupList
 * builds the adapter, may add a header row, and posts LoadCategoriesTask. That task loads the
 * top-level rows and gives each one a sort letter from its pinyin. It sorts them with the matching
 * comparator, then loads each parent's children in sorted order so that child lists share the
 * parent indices. onChildClick and the header listener read categoryType and partSource to decide
 * what to send or open.
 */
package com.teldefen.app.release;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import cn.jpush.im.android.eventbus.EventBus;

import com.teldefen.R;
import com.teldefen.adapter.CategoryExpandableAdapter;
import com.teldefen.event.CategorySelectEvent;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryArticlesOneBean;
import com.teldefen.db.CategoryArticlesTwoBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.presenter.CategoryDbPresenter;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.app.AbstractExpandListActivity;
import com.bellatro.client.android.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseClassficationTable extends AbstractExpandListActivity implements ExpandableListView.OnChildClickListener{
	private final String className = getClass().getName();
	/**
	 * Chooses the dataset: 1 uses the All beans, 2 the Maintain beans and 3 the Articles beans,
	 * while any other value loads nothing. It is assigned only in setCategoryType and is read when
	 * setupList builds the adapter, so it needs its value before onCreate reaches setupList.
	 */
	private int categoryType;
	
	private ArrayList<CategoryAllOneBean> allOneList;
	private ArrayList<CategoryMaintainOneBean_11> maintainOneList;
	private ArrayList<CategoryArticlesOneBean> articlesOneList;
	
	/**
	 * Each inner list holds the children of the parent at the same index in the sorted parent
	 * list, and onChildClick relies on that alignment when it looks up groupPosition and then
	 * childPosition.
	 */
	private ArrayList<ArrayList<CategoryAllTwoBean_11>> childAllList;
	private ArrayList<ArrayList<CategoryMaintainTwoBean_11>> childMaintainList;
	private ArrayList<ArrayList<CategoryArticlesTwoBean>> childArticleList;
	
	private AllComparator allComparator;
	private MaintainComparator maintainComparator;
	private ArticlesComparator articleComparator;
	private CategoryDbPresenter presenter;
	
	//用于判断此页面是从买配件还是发布界面进来
	private int partSource;
	private CategoryExpandableAdapter adapter;
	//用户判断是从哪个界面进入此页面的参数
	private String nonstandardSource = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.base_classfication_table);
		super.onCreate(savedInstanceState);
		getDialogHelper().titleView.setText(R.string.text_purchase_parts_type);
		// Defaults to 0 when the extra is absent. Values 1, 4 and 5 make a child pick send back an
		// event, 5 also adds the header row, and 1 sets the shared transitionMode to 1.
		partSource = getIntent().getIntExtra("part", 0);
		if(partSource==1){
			AbstractBaseActivity.transitionMode = 1;
		}
		getDialogHelper().showBackButton();
		// Null when the extra is absent, which is why setupList checks for null before comparing.
		nonstandardSource = getIntent().getStringExtra("nonstandard");
		
		presenter = new CategoryDbPresenter();
	
		setupList();
	}


	private void setupList() {
				//如果是发布非常规件，则添加头部
				if((nonstandardSource!=null&&nonstandardSource.equals("ReleaseNonStandardGoodsActivity"))||partSource==5){
					View  headView  = LayoutInflater.from(this).inflate(R.layout.part_head_view, null);
					listView.addHeaderView(headView);
					headView.setOnClickListener(headerClickListener);
				}
				adapter= new CategoryExpandableAdapter(this,listView,categoryType);
				setAdapter(adapter);
		
				// 去掉默认的分组指示图标
				listView.setGroupIndicator(null);
				allComparator = new AllComparator();
				maintainComparator = new MaintainComparator();
				articleComparator = new ArticlesComparator();
				// Posted to mainHandler rather than run inline, so the load runs later from the
				// handler's queue and not inside setupList.
				mainHandler.post(new LoadCategoriesTask());
				listView.setOnChildClickListener(this);
				listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					
					@Override
					public void onGroupExpand(int position) {
						// Collapsing every other group keeps at most one group open: expanding
						// group 2 of 5 collapses groups 0, 1, 3 and 4.
						int count =listView.getExpandableListAdapter().getGroupCount();
						for (int i=0;i<count ; i++) {
							if(position!=i){
								listView.collapseGroup(i);
							}
						}
					}
				});

	}
	
	
	
	
	 /**
	  * Maps categoryType to the event's type code (1 gives 2, 2 gives 1, 3 gives 3), sends no code
	  * or name, and sets the last flag to true. The screen closes even when categoryType matches
	  * none of these.
	  */
	 View.OnClickListener headerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(categoryType==1){
				EventBus.getDefault().post(new CategorySelectEvent(null, null, 1, 2, true));
			}
			else if(categoryType==2){
				EventBus.getDefault().post(new CategorySelectEvent(null, null, 1, 1, true));
			}
			else if(categoryType==3){
				EventBus.getDefault().post(new CategorySelectEvent(null, null, 1, 3, true));
			}
				finish();
		}
	};
	
	class AllComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// 根据拼音排序
			return compareByIndex((CategoryAllOneBean) o1,
					(CategoryAllOneBean) o2);

		}

		/**
		 * Orders by sort letter with "@" ahead of everything and "#" after everything, while other
		 * letters compare as strings. For example, "B" against "#" returns -1, "#" against "A"
		 * returns 1, and "C" against "A" returns 2 from compareTo.
		 */
		public int compareByIndex(CategoryAllOneBean sourceOne,
				CategoryAllOneBean targetOne) {
			if (sourceOne.getSortLetters().equals(targetOne.getSortLetters())) {
				return 0;
			}
			if ("@".equals(sourceOne.getSortLetters())
					|| "#".equals(targetOne.getSortLetters())) {
				return -1;
			} else if ("#".equals(sourceOne.getSortLetters())
					|| "@".equals(targetOne.getSortLetters())) {
				return 1;
			} else {
				return sourceOne.getSortLetters().compareTo(
						targetOne.getSortLetters());
			}
		}
	}
	class MaintainComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// 根据拼音排序
			return compareByIndex((CategoryMaintainOneBean_11) o1,
					(CategoryMaintainOneBean_11) o2);

		}

		/**
		 * Same ordering as AllComparator.compareByIndex, applied to maintain beans.
		 */
		public int compareByIndex(CategoryMaintainOneBean_11 sourceOne,
				CategoryMaintainOneBean_11 targetOne) {
			if (sourceOne.getSortLetters().equals(targetOne.getSortLetters())) {
				return 0;
			}
			if ("@".equals(sourceOne.getSortLetters())
					|| "#".equals(targetOne.getSortLetters())) {
				return -1;
			} else if ("#".equals(sourceOne.getSortLetters())
					|| "@".equals(targetOne.getSortLetters())) {
				return 1;
			} else {
				return sourceOne.getSortLetters().compareTo(
						targetOne.getSortLetters());
			}
		}
	}
	class ArticlesComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			// 根据拼音排序
			return compareByIndex((CategoryArticlesOneBean) o1,
					(CategoryArticlesOneBean) o2);

		}

		/**
		 * Same ordering as AllComparator.compareByIndex, applied to article beans.
		 */
		public int compareByIndex(CategoryArticlesOneBean sourceOne,
				CategoryArticlesOneBean targetOne) {
			if (sourceOne.getSortLetters().equals(targetOne.getSortLetters())) {
				return 0;
			}
			if ("@".equals(sourceOne.getSortLetters())
					|| "#".equals(targetOne.getSortLetters())) {
				return -1;
			} else if ("#".equals(sourceOne.getSortLetters())
					|| "@".equals(targetOne.getSortLetters())) {
				return 1;
			} else {
				return sourceOne.getSortLetters().compareTo(
						targetOne.getSortLetters());
			}
		}
	}
	
	// 加载分类数据
	private class LoadCategoriesTask implements Runnable{
		@Override
		public void run() {
			// Each branch loads the parents, replaces them with indexed copies, sorts them, loads
			// children by each parent's categoryCode in sorted order, and hands both lists to the
			// adapter.
			if(categoryType==1){
				childAllList = new ArrayList<ArrayList<CategoryAllTwoBean_11>>();
				allOneList = (ArrayList<CategoryAllOneBean>) CategoryDbPresenter.loadAllOneCategories();
				allOneList = (ArrayList<CategoryAllOneBean>) buildAllIndex(allOneList);
				// Sorting has to come before the child loop, because loading children first would
				// pair child lists with the wrong parents once the sort moved them.
				Collections.sort(allOneList, allComparator);
				for (int i = 0; i < allOneList.size(); i++) {
					ArrayList<CategoryAllTwoBean_11> temp = new ArrayList<CategoryAllTwoBean_11>();
					temp = (ArrayList<CategoryAllTwoBean_11>) CategoryDbPresenter.loadAllTwoByParent(allOneList.get(i).categoryCode);
					childAllList.add(temp);
				}
				adapter.setAllData(allOneList,childAllList);
			}else if(categoryType ==2){
				childMaintainList = new ArrayList<ArrayList<CategoryMaintainTwoBean_11>>();
				maintainOneList = (ArrayList<CategoryMaintainOneBean_11>) CategoryDbPresenter.loadMaintainOneCategories();
				maintainOneList = (ArrayList<CategoryMaintainOneBean_11>) buildMaintainIndex(maintainOneList);
				Collections.sort(maintainOneList, maintainComparator);
				for (int i = 0; i < maintainOneList.size(); i++) {
					ArrayList<CategoryMaintainTwoBean_11> temp = new ArrayList<CategoryMaintainTwoBean_11>();
					temp = (ArrayList<CategoryMaintainTwoBean_11>) CategoryDbPresenter.loadMaintainTwoByParent(maintainOneList.get(i).categoryCode);
					childMaintainList.add(temp);
				}
				adapter.setMaintainData(maintainOneList,childMaintainList);

			}else if(categoryType ==3){
				childArticleList = new ArrayList<ArrayList<CategoryArticlesTwoBean>>();
				articlesOneList = (ArrayList<CategoryArticlesOneBean>) presenter.loadArticleOneCategories();
				articlesOneList = (ArrayList<CategoryArticlesOneBean>) buildArticlesIndex(articlesOneList);
				Collections.sort(articlesOneList, articleComparator);
				for (int i = 0; i < articlesOneList.size(); i++) {
					ArrayList<CategoryArticlesTwoBean> temp = new ArrayList<CategoryArticlesTwoBean>();
					temp = (ArrayList<CategoryArticlesTwoBean>) presenter.loadArticleTwoByParent(articlesOneList.get(i).categoryCode);
					childArticleList.add(temp);
				}
				adapter.setArticleData(articlesOneList,childArticleList);

			}
			// Called after every branch, including when categoryType matches none and no data was
			// handed to the adapter.
			onDataLoaded(true, true);

		}

	}
	
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if(categoryType == 1){
			// groupPosition and childPosition index straight into the child list built by
			// LoadCategoriesTask.
			CategoryAllTwoBean_11 bean = childAllList.get(groupPosition).get(childPosition);
			// partSource 1, 4 or 5 sends the pick back as an event carrying the code and name. For
			// this type the fourth value is 2 when the bean's own categoryType is 1, otherwise 0.
			if(partSource==1||partSource==4||partSource==5){
				EventBus.getDefault().post(new CategorySelectEvent(bean.categoryCode,bean.categoryName,1,bean.categoryType==1?2:0,false));
				finish();
			}
			else{
				// For any other partSource, the pick opens GoodsDatabaseActivity for this
				// category, and isAllCar is added only for beans whose categoryType is 1.
				Intent intent = new Intent();
				intent.setClass(this, GoodsDatabaseActivity.class);
				intent.putExtra("categotyId",bean.categoryCode);
				if(bean.categoryType == 1){
					intent.putExtra("isAllCar", 1);
				}
				intent.putExtra("category_search_info",bean.categoryName);
				intent.putExtra("extra_from_type", 1);
				startActivity(intent);
			}
			
		}
		else if(categoryType ==2){
			CategoryMaintainTwoBean_11 bean = childMaintainList.get(groupPosition).get(childPosition);
			if(partSource==1||partSource==4||partSource==5){
			   EventBus.getDefault().post(new CategorySelectEvent(bean.categoryCode,bean.categoryName,1,1,false));
				finish();
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this, GoodsDatabaseActivity.class);
				intent.putExtra("categotyId",bean.categoryCode);
				intent.putExtra("category_search_info",bean.categoryName);
				intent.putExtra("extra_from_type", 1);
				startActivity(intent);
			}
			
		}
		else if(categoryType ==3){
			CategoryArticlesTwoBean bean = childArticleList.get(groupPosition).get(childPosition);
			if(partSource==1||partSource==4||partSource==5){
				EventBus.getDefault().post(new CategorySelectEvent(bean.categoryCode,bean.categoryName,1,3,false));
				finish();
			}
			else{
				Intent intent = new Intent();
				intent.setClass(this, GoodsDatabaseActivity.class);
				intent.putExtra("categotyId",bean.categoryCode);
				intent.putExtra("category_search_info",bean.categoryName);
				intent.putExtra("extra_from_type", 1);
				startActivity(intent);
			}

		}
		// Returns true for every categoryType, marking the click as handled even when no branch
		// ran.
		return true;
	}
	
	
	@Override
	public void loadPage(boolean forced) {
		// Reports loading as finished straight away, since the data comes only from
		// LoadCategoriesTask.
		onDataLoaded(true, true);


	}
	
	
	/**
	 * Returns new beans that copy only the name, logo and code, each tagged with the upper-cased
	 * first character of its name's pinyin, or "#" when that character is not A to Z. For example,
	 * pinyin starting with "m" gives "M", and pinyin starting with a digit gives "#". The pinyin
	 * must be non-empty, since substring(0, 1) throws on an empty string.
	 */
	private List<CategoryAllOneBean> buildAllIndex(List<CategoryAllOneBean> newlist) {

		List<CategoryAllOneBean> mList = new ArrayList<CategoryAllOneBean>();
		for (int i = 0; i < newlist.size(); i++) {
			CategoryAllOneBean oneBean = new CategoryAllOneBean();
			oneBean.categoryName = newlist.get(i).categoryName;
			oneBean.categoryLogo =newlist.get(i).categoryLogo ;
			oneBean.categoryCode = newlist.get(i).categoryCode;

			String pinyin = PinyinUtils.toPinyin(newlist.get(i).categoryName);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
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
	/**
	 * Same indexing as buildAllIndex, applied to maintain beans.
	 */
	private List<CategoryMaintainOneBean_11> buildMaintainIndex(List<CategoryMaintainOneBean_11> newlist) {

		List<CategoryMaintainOneBean_11> mList = new ArrayList<CategoryMaintainOneBean_11>();
		for (int i = 0; i < newlist.size(); i++) {
			CategoryMaintainOneBean_11 oneBean = new CategoryMaintainOneBean_11();
			oneBean.categoryName = newlist.get(i).categoryName;
			oneBean.categoryLogo =newlist.get(i).categoryLogo ;
			oneBean.categoryCode = newlist.get(i).categoryCode;

			String pinyin = PinyinUtils.toPinyin(newlist.get(i).categoryName);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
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
	/**
	 * Same indexing as buildAllIndex, applied to article beans.
	 */
	private List<CategoryArticlesOneBean> buildArticlesIndex(List<CategoryArticlesOneBean> newlist) {

		List<CategoryArticlesOneBean> mList = new ArrayList<CategoryArticlesOneBean>();
		for (int i = 0; i < newlist.size(); i++) {
			CategoryArticlesOneBean oneBean = new CategoryArticlesOneBean();
			oneBean.categoryName = newlist.get(i).categoryName;
			oneBean.categoryLogo =newlist.get(i).categoryLogo ;
			oneBean.categoryCode = newlist.get(i).categoryCode;

			String pinyin = PinyinUtils.toPinyin(newlist.get(i).categoryName);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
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


	/**
	 * 列表数据为空时显示的页面
	 */
	@Override
	protected View createEmptyView() {
		View view = getLayoutInflater().inflate(R.layout.store_list_is_empty,
				null);
		Log.e(getClass().getName(), "ddd==" + categoryType);
		return view;
	}

	
	/**
	 * The adapter sees the new value only if it is set before setupList runs, while the load task
	 * and click handling read it whenever they run.
	 */
	public void setCategoryType(int cate){
		this.categoryType = cate;
	}

}
