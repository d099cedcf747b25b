/*
 * Backs a two-level expandable list of groups, each with child entries, showing a letter header
 * above the first group of each initial and optional checkboxes. Selection lives in each bean's
 * flag field. Checking a group sets every child's flag, checking a child recomputes its group's
 * flag, and getCheckedChildren gathers the checked children. Every inflated checkbox is also kept
 * in checkBoxes, so setSelectAll can uncheck and lock, or unlock, them all at once.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.db.ChildListTwoBean_11;
import com.teldefen.view.PinnedHeaderExpandableListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView的适配器
 */
public class GroupedExpandableAdapter extends BaseExpandableListAdapter implements SectionIndexer{
	private Context context;
	/**
	 * Index i of groups pairs with index i of children; getChildrenCount and getChildItem look up
	 * children by group position, so a shorter children list makes them throw for the extra
	 * groups.
	 */
	protected final List<ChildListOneBean>groups;
	private final List<List<ChildListTwoBean_11>>children;
	private LayoutInflater inflater;
	private boolean showCheckBox;
	private PinnedHeaderExpandableListView listView;
	private final List<ChildListTwoBean_11>selectedChildren=new ArrayList<ChildListTwoBean_11>();//已选二级数据集合
	/**
	 * Grows by one for each group or child row view inflated and is never trimmed; it holds views,
	 * not items, so it covers only rows created so far.
	 */
	private List<CheckBox>checkBoxes=new ArrayList<CheckBox>();//复选框集合
	/**
	 * While true, each group view bind calls updateCheckBoxes(true), which unchecks and disables
	 * all tracked boxes.
	 */
	public boolean selectAll=false;
	public GroupedExpandableAdapter(Context context,PinnedHeaderExpandableListView listView,boolean show){
		this.context=context;
		this.showCheckBox=show;
		this.listView=listView;
		this.groups=new ArrayList<ChildListOneBean>();
		this.children=new ArrayList<List<ChildListTwoBean_11>>();
		inflater=LayoutInflater.from(this.context);
	}
	@Override
	public int getGroupCount() {
		return groups.size()==0? 0: groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}
	
	public ChildListOneBean getGroupItem(int groupPosition){
		return groups.get(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	public ChildListTwoBean_11 getChildItem(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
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
		// Ids are just positions, so an id names a slot, not an item, and stable ids are not claimed.
		return false;
	}
	/**一级集合，二级集合的数据*/
	public void setData(List<ChildListOneBean>groups2,List<List<ChildListTwoBean_11>>children2){
		// Copies into the existing final lists, replacing previous contents; no
		// notifyDataSetChanged is called here.
		this.groups.clear();
		this.children.clear();
		this.groups.addAll(groups2);
		this.children.addAll(children2);
	}
	/**ExpandableListView一级布局视图的绑定*/
	@Override
	public View getGroupView(final int groupPosition,  boolean isExpanded,  View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null){
			convertView=LayoutInflater.from(context).inflate(R.layout.model_group_listview, null);
			holder=new GroupViewHolder(convertView);
			holder.catalogView=(TextView) convertView.findViewById(R.id.catalog);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.check_expend);
			holder.checkBox.setFocusable(false);
			holder.checkBox.setClickable(true);
			checkBoxes.add(holder.checkBox);
			convertView.setTag(holder);
		}else{
			holder=(GroupViewHolder) convertView.getTag();
		}
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		}else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		int section=getSectionForPosition(groupPosition);
		// The header shows only for the first group with a given initial. With sort letters A, A,
		// B, group 1 has section 'A', whose first position is 0, so group 1's header is hidden.
		if (groupPosition==getPositionForSection(section)) {
			holder.catalogView.setVisibility(View.VISIBLE);
			holder.catalogView.setText(this.groups.get(groupPosition).getSortLetters());
		}else {
			holder.catalogView.setVisibility(View.GONE);
		}
         //一级checkbox的点击事件
		holder.checkBox.setOnCheckedChangeListener(null);
		applyGroupChecked(groupPosition, holder);
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setGroupChecked(isChecked, groupPosition);
				notifyDataSetChanged();
			}
		});
		applyGroupChecked(groupPosition, holder);
		// With selectAll true this unchecks tracked boxes; if this box was checked, the listener
		// just attached fires and clears the flags of this group and all its children.
		updateCheckBoxes(selectAll);
		holder.getNameView().setText(getGroupItem(groupPosition).logoName);
     	// A non-null, non-empty logo is loaded from its URL; otherwise the image is cleared so a
     	// recycled row does not keep the previous group's logo.
     	if ((getGroupItem(groupPosition).logo!=null)&&(!"".equals(this.getGroupItem(groupPosition).logo))) {
     		String logoUrl = getGroupItem(groupPosition).getLogoUrl();
    		com.teldefen.image.ImageHelper.loadImage(holder.getIconView(), logoUrl);
			  } else {
			holder.getIconView().setImageURI((Uri) null);
		}
		// The arrow is only updated when checkboxes are hidden; in checkbox mode it keeps whatever
		// resource the layout or an earlier bind gave it.
		if (isExpanded&&(!showCheckBox)) {
			holder.getArrowView().setBackgroundResource(R.drawable.arrow_blue_up); //展开了，箭头朝上
			applyGroupChecked(groupPosition, holder);
		}else if(!showCheckBox){
			applyGroupChecked(groupPosition, holder);
			holder.getArrowView().setBackgroundResource(R.drawable.arrow_grey_down);
		}
		return convertView;
	}
	
	
	
	
	/**当checkbox全被选择时禁止checkbox的单击功能*/
	public void updateCheckBoxes(boolean selectALL){    
		// In this branch each box is unchecked before being made unclickable, which runs any
		// attached change listener on boxes that were checked.
		if (selectALL) {
			for (int i = 0; i < checkBoxes.size(); i++) {
    			checkBoxes.get(i).setChecked(false);
    			checkBoxes.get(i).setClickable(false);
    			checkBoxes.get(i).setFocusable(false);
    			checkBoxes.get(i).setClickable(false);
    		}
		}else {
			 for (int i = 0; i < checkBoxes.size(); i++) {
				 checkBoxes.get(i).setFocusable(false);
                checkBoxes.get(i).setClickable(true);
			 }
			
		}
	}
	/**一级checkbox的单击判断*/
	private void setGroupChecked(boolean isChecked, int groupPosition) {
		// Writes the same value to the group and all of its children, so checking a group selects
		// every child and unchecking clears every child.
		if (isChecked) {
			groups.get(groupPosition).flag = true;
			int count = getChildrenCount(groupPosition);
			for (int i = 0; i < count; i++) {
				getChildItem(groupPosition, i).flag = true;
			}
		} else  {
			groups.get(groupPosition).flag = false;
			int count = getChildrenCount(groupPosition);
			for (int i = 0; i < count; i++) {
				getChildItem(groupPosition, i).flag = false;
			}
		}
	}
	/**设置全选状态*/
	public void setSelectAll(boolean selectAll){
		this.selectAll=selectAll;
		// This loop clears only group flags; child flags are not touched by it.
		int groupCount=groups.size();
		for (int i = 0; i < groupCount; i++) {
			groups.get(i).flag = false;
		}
		updateCheckBoxes(this.selectAll);	
	}
	/**一级checkbox的刷新*/
	private void applyGroupChecked(final int groupPosition,  GroupViewHolder holder) {
		if (groups.get(groupPosition).flag) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
	}
	/**视图ViewHolder*/
	private class GroupViewHolder {
		private View itemView;
		private TextView catalogView;//首字母
		private TextView nameView;//文字
		private CheckBox checkBox;//复选框
		private  SimpleDraweeView iconView;//图标
		private ImageView arrowView;//三角箭头
		public GroupViewHolder(View itemView){
			this.itemView=itemView;
		}
		public TextView getNameView(){
			if (nameView==null) {
				nameView=(TextView) itemView.findViewById(R.id.groupName);
			}
			return nameView;
		}
		public SimpleDraweeView getIconView(){
			if (iconView==null) {
				iconView=(SimpleDraweeView) itemView.findViewById(R.id.img_icon);
			}
			return iconView;
		}
		public ImageView getArrowView(){
			if (arrowView==null) {
				arrowView=(ImageView) itemView.findViewById(R.id.arrow);
			}
			return arrowView;
		}
	}
	/**二级布局视图的绑定*/
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,  View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {  
		    convertView = View.inflate(context, R.layout.parts_child_listview,  null);
		    holder = new ChildViewHolder(convertView);
		    holder.checkBox=(CheckBox) convertView.findViewById(R.id.check_expend_child);
		    holder.checkBox.setClickable(true);
			// Child boxes are tracked too, so select-all handling covers them as well.
			checkBoxes.add(holder.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		}else {
			holder.checkBox.setVisibility(View.INVISIBLE);
		}
		String childName = getChildItem(groupPosition, childPosition).seriesName;
		holder.getNameView().setText(childName);
		// The divider line shows under every child except the last one in its group.
		if (childPosition < getChildrenCount(groupPosition)-1) {
			View viewA = convertView.findViewById(R.id.line);
			viewA.setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.line).setVisibility(View.GONE);
		}
     //二级checkbox的点击事件
		final ChildViewHolder viewHolder=holder;
		// The listener is attached before the checked state is restored below. A setChecked that
		// changes the value therefore runs it, which writes the same flag back and recomputes the
		// group flag.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				viewHolder.checkBox.setChecked(isChecked);
				getChildItem(groupPosition, childPosition).flag = isChecked;//更新二级选择的结果
    			updateGroupFromChildren(groupPosition);
			}
		});
		if (getChildItem(groupPosition, childPosition).flag) {
			holder.checkBox.setChecked(true);
		} else if(!getChildItem(groupPosition, childPosition).flag){
			holder.checkBox.setChecked(false);
		} 
		return convertView;
	}
	/**二级checkbox影响一级checkbox的点击事件*/
	private void updateGroupFromChildren(int groupPosition) {
		// Only the all-checked and none-checked cases change the group flag: with 3 children and 2
		// checked, the group keeps its old flag. With no children both branches run, so the flag
		// ends false.
		int childTrueCount = 0;
		for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
			if (getChildItem(groupPosition, childPosition).flag) {
				childTrueCount++;
			}
		}
		if (childTrueCount == getChildrenCount(groupPosition)) {
			groups.get(groupPosition).flag = true;
			notifyDataSetChanged();
		} 
		if(childTrueCount==0){
			groups.get(groupPosition).flag = false;
			notifyDataSetChanged();
		}
	}
	/**二级ViewHolder*/
	private class ChildViewHolder{
		private View itemView;
		private TextView nameView;
		private CheckBox checkBox;
		public ChildViewHolder(View itemView){
			this.itemView=itemView;
		}
		public TextView getNameView(){
			if (nameView==null) {
				nameView=(TextView) itemView.findViewById(R.id.tv_child_name);
			}
			return nameView;
		}
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	

	/**首字母排列赋值*/
	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character of the sort letters as its char code, with no case folding,
		// so 'A' gives 65.
		return groups.get(position).getSortLetters().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan comparing each group's upper-cased first letter with the section; the first
		// match wins, and -1 means no group starts with that letter.
		for (int i = 0; i < getGroupCount(); i++) {
			String sortStr = groups.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {

		return null;
	}
	/**返回全部选中的二级数据*/
public List<ChildListTwoBean_11> getCheckedChildren(){
	// The same list object is cleared and refilled on each call, so a list returned earlier
	// changes when this is called again.
	selectedChildren.clear();
	for (int i = 0; i < children.size(); i++) {
		for (int j = 0; j < children.get(i).size(); j++) {
			if (children.get(i).get(j).flag) {
				selectedChildren.add(children.get(i).get(j));
			}
		}
	}
	return selectedChildren;
}



}
