/*
 * Backs an ExpandableListView of two-level categories from one of three parallel data sets, picked
 * by the mode passed to the constructor: 1 uses the "all" lists, 2 the maintain lists and 3 the
 * article lists. Any other mode makes the adapter report no groups. Callers load the matching set
 * through the setter for that mode, and every count, get and view method then branches on mode the
 * same way. The adapter also answers MExListView's pinned-header callbacks. For these it reads
 * expansion state from the list it was given and keeps a per-group state map that the list writes
 * and reads back.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.CategoryAllOneBean;
import com.teldefen.db.CategoryAllTwoBean_11;
import com.teldefen.db.CategoryArticlesOneBean;
import com.teldefen.db.CategoryArticlesTwoBean;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.image.ImageHelper;
import com.teldefen.view.MExListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter implements MExListView.ExpandableGroupCallback {
	private Context context;
	protected final ArrayList<CategoryAllOneBean> allGroups;
	protected final ArrayList<CategoryMaintainOneBean_11> maintainGroups;
	protected final ArrayList<CategoryArticlesOneBean> articleGroups;
	/**
	 * Each inner list holds the children of the group at the same index in the matching group
	 * list, so the outer list needs at least one entry per group.
	 */
	private final ArrayList<ArrayList<CategoryAllTwoBean_11>> allChildren ;
	private final ArrayList<ArrayList<CategoryMaintainTwoBean_11>> maintainChildren ;
	private final ArrayList<ArrayList<CategoryArticlesTwoBean>> articleChildren ;
	private ExpandableListView listView;
	private int mode;
	/**
	 * Maps group position to state and is filled only by setGroupState; keys that were never put
	 * read back as 0, the SparseIntArray default.
	 */
	private SparseIntArray childStates = new SparseIntArray();

	public CategoryExpandableAdapter(Context context, ExpandableListView listView,int mode) {
		this.context = context;
		this.listView = listView;
		allGroups = new ArrayList<CategoryAllOneBean>();
		maintainGroups = new ArrayList<CategoryMaintainOneBean_11>();
		articleGroups = new ArrayList<CategoryArticlesOneBean>();
		allChildren = new ArrayList<ArrayList<CategoryAllTwoBean_11>>();
		maintainChildren = new ArrayList<ArrayList<CategoryMaintainTwoBean_11>>();
		articleChildren = new ArrayList<ArrayList<CategoryArticlesTwoBean>>();
		this.mode = mode;
		
	}

	@Override
	public int getGroupCount() {
		// Stays 0 when mode is none of 1, 2 or 3, so an unknown mode shows an empty list.
		int count = 0;
		if(this.mode == 1){
			count = allGroups.size();
		}else if(this.mode == 2){
			count = maintainGroups.size();
		}else if(this.mode == 3){
			count = articleGroups.size();
		}
		return count;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		if(this.mode == 1){
			// Indexes the child lists by group position, so it throws IndexOutOfBoundsException
			// when fewer child lists than groups were set.
			count = allChildren.get(groupPosition).size();
		}else if(this.mode == 2){
			count = maintainChildren.get(groupPosition).size();
		}else if(this.mode == 3){
			count = articleChildren.get(groupPosition).size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		if(this.mode == 1){
			result = allGroups.get(groupPosition);
		}else if(this.mode == 2){
			result = maintainGroups.get(groupPosition);
		}else if(this.mode == 3){
			result = articleGroups.get(groupPosition);
		}
		return result;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object result = null;
		if(this.mode == 1){
			result = allChildren.get(groupPosition).get(childPosition);
		}else if(this.mode == 2){
			result = maintainChildren.get(groupPosition).get(childPosition);
		}else if(this.mode == 3){
			result = articleChildren.get(groupPosition).get(childPosition);
		}
		return result;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Clears the adapter's own lists and copies the given ones into them, so later changes to the
	 * caller's lists are not seen. It does not notify the list, so call notifyDataSetChanged
	 * afterwards for the rows to redraw. Passing null makes addAll throw NullPointerException.
	 */
	public void setAllData(ArrayList<CategoryAllOneBean> groups,ArrayList<ArrayList<CategoryAllTwoBean_11>> children){
		this.allGroups.clear();
		this.allChildren.clear();
		this.allGroups.addAll(groups);
		this.allChildren.addAll(children);
	}
	

	/**
	 * Same replace-by-copy as setAllData, for the mode 2 lists; children must line up with groups
	 * by index.
	 */
	public void setMaintainData(ArrayList<CategoryMaintainOneBean_11> groups,ArrayList<ArrayList<CategoryMaintainTwoBean_11>> children){
		this.maintainGroups.clear();
		this.maintainChildren.clear();
		this.maintainGroups.addAll(groups);
		this.maintainChildren.addAll(children);
	}
	
	/**
	 * Same replace-by-copy as setAllData, for the mode 3 lists; children must line up with groups
	 * by index.
	 */
	public void setArticleData(ArrayList<CategoryArticlesOneBean> groups,ArrayList<ArrayList<CategoryArticlesTwoBean>> children){
		this.articleGroups.clear();
		this.articleChildren.clear();
		this.articleGroups.addAll(groups);
		this.articleChildren.addAll(children);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder=null;
		// Inflates only when the list offers no recycled row; otherwise it reuses the holder kept
		// in the tag, so the view lookups are not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.parts_group_listview, null);
			groupViewHolder = new GroupViewHolder(convertView);
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder=(GroupViewHolder) convertView.getTag();
		}
		if(this.mode == 1){
			CategoryAllOneBean categoryAllOneBean = (CategoryAllOneBean) getGroup(groupPosition);
			groupViewHolder.getNameView().setText(categoryAllOneBean.categoryName);
			// A null or empty logo clears the icon instead of loading one; without this, a
			// recycled row would keep the previous group's logo.
			if (categoryAllOneBean.categoryLogo != null && !"".equals(categoryAllOneBean.categoryLogo)) {
				ImageHelper.loadImage(groupViewHolder.getIconView(), categoryAllOneBean.getCategoryLogoUrl());
			} else {
				groupViewHolder.getIconView().setImageURI((Uri) null);
			}
		}else if(this.mode == 2){
			CategoryMaintainOneBean_11 categoryMaintainOneBean = (CategoryMaintainOneBean_11) getGroup(groupPosition);
			groupViewHolder.getNameView().setText(categoryMaintainOneBean.categoryName);
			if (categoryMaintainOneBean.categoryLogo != null && !"".equals(categoryMaintainOneBean.categoryLogo)) {
				ImageHelper.loadImage(groupViewHolder.getIconView(), categoryMaintainOneBean.getCategoryLogoUrl());
			} else {
				groupViewHolder.getIconView().setImageURI((Uri) null);
			}
		}else if(this.mode == 3){
			CategoryArticlesOneBean categoryArticlesOneBean = (CategoryArticlesOneBean) getGroup(groupPosition);
			groupViewHolder.getNameView().setText(categoryArticlesOneBean.categoryName);
			if (categoryArticlesOneBean.categoryLogo != null && !"".equals(categoryArticlesOneBean.categoryLogo)) {
				ImageHelper.loadImage(groupViewHolder.getIconView(), categoryArticlesOneBean.getCategoryLogoUrl());
			} else {
				groupViewHolder.getIconView().setImageURI((Uri) null);
			}
		}
		// The arrow is set on every bind because rows are recycled: up drawable for an expanded
		// group, down drawable for a collapsed one.
		if(isExpanded){
			groupViewHolder.getArrowView().setBackgroundResource(R.drawable.arrow_blue_up);
		}else{
			groupViewHolder.getArrowView().setBackgroundResource(R.drawable.arrow_grey_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder=null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.parts_child_listview, null);
			// The check view is hidden once, at inflation, and nothing in this adapter shows it
			// again.
			convertView.findViewById(R.id.check_expend_child).setVisibility(View.INVISIBLE);
			childViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder=(ChildViewHolder) convertView.getTag();
		}
		
		// Shows the divider under every child but the last: with 3 children, positions 0 and 1 get
		// the line and position 2 hides it.
		if(childPosition < getChildrenCount(groupPosition)-1){
			convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.line).setVisibility(View.GONE);
		}
		
		if(this.mode == 1){
			CategoryAllTwoBean_11 categoryAllTwoBean =(CategoryAllTwoBean_11) getChild(groupPosition, childPosition);
			childViewHolder.getNameView().setText(categoryAllTwoBean.categoryName);
		}else if(this.mode == 2){
			CategoryMaintainTwoBean_11 categorMaintainTwoBean = (CategoryMaintainTwoBean_11) getChild(groupPosition, childPosition);
			childViewHolder.getNameView().setText(categorMaintainTwoBean.categoryName);
		}else if(this.mode == 3){
			CategoryArticlesTwoBean categoryArticlesTwoBean = (CategoryArticlesTwoBean) getChild(groupPosition, childPosition);
			childViewHolder.getNameView().setText(categoryArticlesTwoBean.categoryName);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Tells the pinned header how to draw. It returns 2 for a group's last child, 0 for the group
	 * row itself (childPosition -1) when that group is collapsed, and 1 otherwise. For a group
	 * with 4 children, child 3 gives 2, child 1 gives 1, and the group row gives 0 collapsed or 1
	 * expanded. A group with no children gives 2 even for its own row, since -1 equals its count
	 * minus one.
	 */
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		if (childPosition == (getChildrenCount(groupPosition) - 1)) {
			return 2;
		} else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public void bindGroupView(View view, int groupPosition, int position1, int position2) {
		// Writes only the group name into the pinned header view, and an unknown mode leaves it
		// empty; the last two position arguments are not read.
		String groupName = "";
		if(this.mode == 1){
			groupName = allGroups.get(groupPosition).categoryName;
		}else if(this.mode == 2){
			groupName = maintainGroups.get(groupPosition).categoryName;
		}else if(this.mode == 3){
			groupName = articleGroups.get(groupPosition).categoryName;
		}
		((TextView) view.findViewById(R.id.groupName)).setText(groupName);
	}
	

	@Override
	public void setGroupState(int groupPosition, int state) {
		childStates.put(groupPosition, state);
	}

	@Override
	public int getGroupState(int groupPosition) {
		// A stored negative state reads back as 0, and so does a group that was never set.
		return childStates.get(groupPosition) >= 0 ? childStates.get(groupPosition) : 0;
	}

	/**
	 * Finds each view on first use and keeps it, so a recycled row runs findViewById at most once
	 * per view.
	 */
	private class GroupViewHolder{
		private View root;
		private TextView nameView;
		private SimpleDraweeView iconView;
		private ImageView arrowView;
		
		public GroupViewHolder(View root){
			this.root = root;
		}
		
		public TextView getNameView(){
			if(nameView == null){
				nameView = (TextView) root.findViewById(R.id.groupName);
			}
			return nameView;
		}
		
		public SimpleDraweeView getIconView(){
			if(iconView == null){
				iconView = (SimpleDraweeView) root.findViewById(R.id.ImageView01);
			}
			return iconView;
		}
		
		public ImageView getArrowView(){
			if(arrowView == null){
				arrowView = (ImageView) root.findViewById(R.id.my_arrow);
			}
			return arrowView;
		}
	}
	
	/**
	 * Same lazy lookup as GroupViewHolder, for the child row's name.
	 */
	private class ChildViewHolder{
		private View root;
		private TextView nameView;
		
		public ChildViewHolder(View root){
			this.root = root;
		}
		
		public TextView getNameView(){
			if(nameView == null){
				nameView = (TextView) root.findViewById(R.id.tv_child_name);
			}
			return nameView;
		}
	}
}
