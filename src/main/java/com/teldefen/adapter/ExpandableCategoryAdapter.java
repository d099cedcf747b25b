/*
 * Drives a two-level expandable category list in which first-level categories are groups and
 * second-level ones are checkable children. setData fills two parallel lists, so children.get(g)
 * must hold the children of groups.get(g). Group rows show a letter heading on the first group of
 * each letter, plus a name, a logo and an up or down arrow. Child rows show a name and a check box
 * that writes the child's flag. After each child change, updateGroupCheck recomputes the group's
 * flag, and getCheckedChildren later gathers every flagged child across all groups.
 */
package com.teldefen.adapter;

import android.content.Context;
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
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.db.CategoryMaintainTwoBean_11;
import com.teldefen.image.ImageHelper;
import com.teldefen.view.PinnedHeaderExpandableListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableCategoryAdapter extends BaseExpandableListAdapter implements SectionIndexer {
    protected final List<CategoryMaintainOneBean_11> groups;
    private final List<List<CategoryMaintainTwoBean_11>> children;
    private LayoutInflater inflater;
    private final List<CategoryMaintainTwoBean_11> checkedChildren = new ArrayList<CategoryMaintainTwoBean_11>();
    private Context context;
    private boolean multiSelect;
    private PinnedHeaderExpandableListView listView;
    private List<CheckBox> checkBoxes =new ArrayList<>();

    /**
     * adapter适配器
     */
    public ExpandableCategoryAdapter(final Context context, PinnedHeaderExpandableListView listView, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        this.listView = listView;
        this.groups = new ArrayList<>();
        this.children = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return groups.size() == 0 ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException when children holds fewer lists than groups, since both
        // are read by the same index.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupBean(groupPosition);
    }

    /**
     * 通过父类id获取CategoryMaintainOneBean
     */
    public CategoryMaintainOneBean_11 getGroupBean(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildBean(groupPosition, childPosition);
    }

    /**
     * 通过父类id和子类id获取CategoryMaintainTwoBean
     * 某一分类下的某一条目
     */
    public CategoryMaintainTwoBean_11 getChildBean(final int groupPosition, final int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs are positions within the group, so they repeat across groups because each
        // group counts from 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * 设置adapter的数据
     */
    public void setData(List<CategoryMaintainOneBean_11> groupPartsData, List<List<CategoryMaintainTwoBean_11>> childPartsDatas) {
        // The lists are cleared and refilled together, and they stay the same length only when the
        // two arguments are.
        groups.clear();
        children.clear();
        groups.addAll(groupPartsData);
        children.addAll(childPartsDatas);
    }

    private class GroupHolder {
        private View root;
        private TextView groupName;
        private SimpleDraweeView icon;
        private CheckBox checkBox;
        private TextView catalog;
        private ImageView arrow;


        /**
         * Keeps the row root so that each getter looks up its view once, on first use, and then
         * caches it.
         */
        public GroupHolder(final View root) {
            this.root = root;
        }

        public TextView getGroupName() {
            if (groupName == null) {
                groupName = (TextView) root.findViewById(R.id.groupName);
            }
            return groupName;
        }

        public SimpleDraweeView getIcon() {
            if (icon == null) {
                icon = (SimpleDraweeView) root.findViewById(R.id.img_icon);
            }
            return icon;
        }

        public ImageView getArrow() {
            if (arrow == null) {
                arrow = (ImageView) root.findViewById(R.id.arrow);
            }
            return arrow;
        }


    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertview, ViewGroup viewGroup) {
        GroupHolder holder;
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.model_group_listview, null);
            holder = new GroupHolder(convertview);
            // catalog and checkBox are looked up right away, unlike the name, icon and arrow,
            // which are found lazily.
            holder.catalog = (TextView) convertview.findViewById(R.id.catalog);
            holder.checkBox = (CheckBox) convertview.findViewById(R.id.check_expend);
            checkBoxes.add(holder.checkBox);
            convertview.setTag(holder);
        } else {
            holder = (GroupHolder) convertview.getTag();
        }
        // The group check box is hidden on every bind but still takes up its space.
        holder.checkBox.setVisibility(View.INVISIBLE);
        // The heading shows only on the first group whose uppercased first sort letter matches
        // this group's; for groups sorted A, A, B, rows 0 and 2 show a heading and row 1 hides its
        // heading.
        if (groupPosition == getPositionForSection(getSectionForPosition(groupPosition))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(groups.get(groupPosition).getSortLetters());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        holder.getGroupName().setText(getGroupBean(groupPosition).categoryName);
        // A null or empty logo clears the image with a null URI, so a recycled row does not keep
        // the previous group's logo.
        if (getGroupBean(groupPosition).categoryLogo != null && !"".equals(getGroupBean(groupPosition).categoryLogo)) {
            ImageHelper.loadImage(holder.getIcon(), getGroupBean(groupPosition).getCategoryLogoUrl());
        } else {
            holder.getIcon().setImageURI((android.net.Uri) null);
        }
        // The arrow background is set from the expanded state on every bind.
        if (isExpanded) {
            holder.getArrow().setBackgroundResource(R.drawable.arrow_blue_up);
        } else {
            holder.getArrow().setBackgroundResource(R.drawable.arrow_grey_down);
        }
        return convertview;
    }

    /**
     * 判断组是否选中
     */
    private void updateGroupCheck(final int groupPosition) {

        // Counts the group's flagged children, then sets the group flag true when all are flagged
        // and false when none are; a partial selection leaves the group flag unchanged.
        int checkCount = 0;
        for (int i = 0; i < getChildrenCount(groupPosition); ++i) {

            if (getChildBean(groupPosition, i).flag) {
                checkCount++;
            }
        }

        // For a group with no children, checkCount 0 both equals the count 0 and is 0, so the flag
        // is set true and then false, ending false, with two redraw requests.
        if (checkCount == getChildrenCount(groupPosition)) {
            groups.get(groupPosition).flag = true;
            notifyDataSetChanged();
        }
        if (checkCount == 0) {
            groups.get(groupPosition).flag = false;
            notifyDataSetChanged();
        }

    }

    private class ChildHolder {
        private View root;
        private CheckBox checkBox;
        private TextView childName;

        public ChildHolder(View root) {
            this.root = root;

        }

        public TextView getChildName() {
            if (childName == null) {
                childName = (TextView) root.findViewById(R.id.tv_child_name);
            }
            return childName;

        }


    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertview, ViewGroup viewGroup) {
        ChildHolder holder;
        if (convertview == null) {
            convertview = View.inflate(context, R.layout.parts_child_listview, null);
            holder = new ChildHolder(convertview);
            holder.checkBox = (CheckBox) convertview.findViewById(R.id.check_expend_child);
            holder.checkBox.setClickable(true);
            checkBoxes.add(holder.checkBox);
            convertview.setTag(holder);
        } else {
            holder = (ChildHolder) convertview.getTag();
        }
        holder.getChildName().setText(getChildBean(groupPosition, childPosition).categoryName);
        // The divider line shows under every child except the last in its group; with three
        // children, rows 0 and 1 show it and row 2 hides it.
        if (childPosition < getChildrenCount(groupPosition) - 1) {
            convertview.findViewById(R.id.line).setVisibility(View.VISIBLE);
        } else {
            convertview.findViewById(R.id.line).setVisibility(View.GONE);
        }
        final ChildHolder finalHolderCopy = holder;
        // The listener is replaced on every bind, so it writes to the flag at this row's current
        // position and not to the position a recycled view held before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                finalHolderCopy.checkBox.setChecked(b);
                // The child's flag holds the lasting selection, and the check box only mirrors it.
                getChildBean(groupPosition, childPosition).flag = b;
                updateGroupCheck(groupPosition);
            }
        });
        // The new listener is attached first, so a setChecked that changes state here fires it for
        // this same position; it writes back the flag the child already holds and runs
        // updateGroupCheck.
        if (getChildBean(groupPosition, childPosition).flag) {
            holder.checkBox.setChecked(true);
        } else if (!getChildBean(groupPosition, childPosition).flag) {
            holder.checkBox.setChecked(false);
        }
        return convertview;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    @Override
    public int getSectionForPosition(int i) {
        // A section is the character code of the uppercased first sort letter, so "a" and "A" fall
        // in the same section.
        return groups.get(i).getSortLetters().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        for (int index = 0; index < getGroupCount(); index++) {
            if (groups.get(index).getSortLetters().toUpperCase().charAt(0) == i) {
                return index;

            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 获取条目已被选中的
     */
    public List<CategoryMaintainTwoBean_11> getCheckedChildren() {
        // Collects the flagged children of all groups, in group then child order, into the
        // checkedChildren field, replacing its earlier contents. It returns that same list, not a copy.
        checkedChildren.clear();
        for (int i = 0; i < children.size(); i++) {
            for (int j = 0; j < children.get(i).size(); j++) {
                if (children.get(i).get(j).flag) {
                    checkedChildren.add(children.get(i).get(j));
                }
            }
        }
        return checkedChildren;
    }

}
