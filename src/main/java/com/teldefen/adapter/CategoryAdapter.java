/*
 * Lists CategoryMaintainOneBean_11 entries as rows showing a name and a count badge. setCategories
 * replaces the adapter's own list with the given entries. getView reuses a recycled row through
 * the ViewHolder kept in its tag before binding the entry at that position.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends AbstractBaseAdapter {
    private List<CategoryMaintainOneBean_11> categories = new ArrayList<>();

    public CategoryAdapter(final Context context, ViewGroup listView) {
        super(context, listView);
    }

    /**
     * 为adapter添加数据源
     */
    public void setCategories(final List<CategoryMaintainOneBean_11> categories) {
        this.categories.clear();
        // Copies the references into the adapter's list and asks for no redraw.
        this.categories.addAll(categories);

    }

    private class ViewHolder {
        TextView name;
        TextView badge;

        @SuppressLint("SetTextI18n")
        void bind(final int position) {
            name.setText(categories.get(position).categoryName);
            // The badge shows only for a positive number: 1 to 99 appear as digits, anything
            // larger, such as 150, shows as "99+", and zero or a negative number hides it.
            if (categories.get(position).number > 0) {
                badge.setVisibility(View.VISIBLE);
                if (categories.get(position).number <= 99) {
                    badge.setText(String.valueOf(categories.get(position).number));
                } else {
                    badge.setText("99+");
                }
            } else {
                // Hiding it here matters because a recycled row may still show the badge of the
                // category it held before.
                badge.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_category, viewGroup, false);
            holder.name = (TextView) convertView.findViewById(R.id.txt_item);
            holder.badge = (TextView) convertView.findViewById(R.id.text_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }
}
