/*
 * Shows a single-level list of ChildListOneBean rows, each with a logo, a name and a check box. A
 * letter heading appears on the row that getPositionForSection finds first for its section.
 * setItems copies the given beans into the adapter's own list. Tapping a row's layout toggles its
 * check box and the bean's flag and requests a redraw, and getCheckedItems returns the flagged
 * beans.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.ChildListOneBean;
import com.teldefen.image.ImageHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 车系车型--车系车型adapter
 */
public class GroupListAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;

    private final ArrayList<ChildListOneBean> items = new ArrayList<ChildListOneBean>();

    public GroupListAdapter(final Context context, final ViewGroup viewGroup) {
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * 获取list数据源
     */
    public ChildListOneBean getBean(final int position) {
        return items.get(position);
    }

    /**
     * 为adapter构造数据源
     */
    public void setItems(final List<ChildListOneBean> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    @Override
    public View getView(final int position, View convertview, ViewGroup viewGroup) {
        ViewHolder holderCopy;
        if (convertview == null) {
            holderCopy = new ViewHolder();
            convertview = LayoutInflater.from(context).inflate(R.layout.model_group_listview, null);
            holderCopy.checkBox = (CheckBox) convertview.findViewById(R.id.check_expend);
            holderCopy.catalog = (TextView) convertview.findViewById(R.id.catalog);
            holderCopy.icon = (SimpleDraweeView) convertview.findViewById(R.id.img_icon);
            holderCopy.groupName = (TextView) convertview.findViewById(R.id.groupName);
            holderCopy.layout = (LinearLayout) convertview.findViewById(R.id.layout_group);
            // The check box neither takes focus nor handles taps, so a tap reaches the row
            // layout's click listener, which does the toggling.
            holderCopy.checkBox.setFocusable(false);
            holderCopy.checkBox.setClickable(false);
            convertview.setTag(holderCopy);
        } else {
            holderCopy = (ViewHolder) convertview.getTag();
        }
        final ViewHolder finalHolderCopy = holderCopy;
        // Every bind sets the check box from the bean's flag, so a recycled row never keeps the
        // state of the bean it showed before.
        if (items.get(position).flag) {
            holderCopy.checkBox.setChecked(true);
        } else {
            holderCopy.checkBox.setChecked(false);
        }
        // Set again on every bind, so the listener captures this call's position and holder and
        // not those from an earlier use of the recycled view.
        holderCopy.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolderCopy.checkBox.isChecked()) {
                    finalHolderCopy.checkBox.setChecked(false);
                    items.get(position).flag = false;
                } else if (!finalHolderCopy.checkBox.isChecked()) {
                    finalHolderCopy.checkBox.setChecked(true);
                    items.get(position).flag = true;
                }
                // The redraw makes the list rebind its rows from the flags just changed.
                notifyDataSetChanged();
            }
        });
        if (position == getPositionForSection(getSectionForPosition(position))) {
            //catalog显示首字母的提示
            holderCopy.catalog.setVisibility(View.VISIBLE);
            holderCopy.catalog.setText(items.get(position).getSortLetters());
        } else {
            holderCopy.catalog.setVisibility(View.GONE);
        }
        final ChildListOneBean bean = items.get(position);
        //加载图片
        ImageHelper.loadImage(holderCopy.icon, bean.getLogoUrl());
        holderCopy.groupName.setText(bean.logoName);
        return convertview;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Returns the raw character code of the first sort letter; getPositionForSection
        // uppercases the stored letter before comparing it with this value.
        return items.get(i).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int i) {
        for (int index = 0; index < getCount(); index++) {
            if (items.get(index).getSortLetters().toUpperCase().charAt(0) == i) {
                return index;

            }
        }
        // -1 when no row starts with that character, which never equals a row position, so the
        // heading stays hidden.
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class ViewHolder {
        private TextView groupName;

        private TextView catalog;
        private CheckBox checkBox;
        private LinearLayout layout;
        private SimpleDraweeView icon;


    }

    /**
     * 获取条目已被选中的
     */
    public List<ChildListOneBean> getCheckedItems() {
        // Each call builds a new list holding the flagged beans in list order, which is empty when
        // none are flagged.
        List<ChildListOneBean> checkedChild=new ArrayList<>();
        for (ChildListOneBean childrenDatas:items
             ) {
            if(childrenDatas.flag){
                checkedChild.add(childrenDatas);
            }
        }
        return checkedChild;
    }


}
