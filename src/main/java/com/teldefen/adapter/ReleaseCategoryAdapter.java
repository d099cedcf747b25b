/*
 * Keeps its own list of category beans, separate from the base adapter's items, and shows each one
 * as a name with a delete icon. addItem and removeItem change that list without refreshing, so the
 * caller must redraw the list. bind writes the current index into each bean and tags the delete
 * icon with the bean. The listener from setClickListener can then tell which entry was tapped.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.ReleaseCategoryListBean;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReleaseCategoryAdapter extends AbstractBaseAdapter {

    /**
     * getCount and bind read only this list.
     */
    private List<ReleaseCategoryListBean> items2 = new ArrayList<ReleaseCategoryListBean>();// 子项目
    private View.OnClickListener clickListener;

    public ReleaseCategoryAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    public void addItem(ReleaseCategoryListBean cateName) {
        items2.add(cateName);
    }

    public List<ReleaseCategoryListBean> getItems2() {
        return items2;
    }

    public void removeItem(int position) {
        // Removal is by index; beans after it keep their old position until the list is redrawn
        // and rebound.
        items2.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CategoryHolder();
            convertView = inflater.inflate(R.layout.item_release_new, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_item);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.img_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryHolder) convertView.getTag();
        }
        viewHolder.bind(position);

        return convertView;
    }

    private class CategoryHolder {
        TextView nameView;
        ImageView deleteView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            // Recording the index on every bind keeps each bean's position equal to its list index
            // after removals, once the list redraws.
            items2.get(position).position = position;
            nameView.setText(items2.get(position).name);
            deleteView.setTag(items2.get(position));
            // The listener is attached only if it was set before this bind; setting it later takes
            // effect on the next bind.
            if (clickListener != null) {
                deleteView.setOnClickListener(clickListener);
            }
        }

    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items2 == null ? 0 : items2.size();
    }
}
