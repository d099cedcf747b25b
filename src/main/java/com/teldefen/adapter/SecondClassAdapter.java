/*
 * Shows a list of SecondClassItem names. Items whose change flag is set appear in the app colour
 * and the others in black. The list is passed in at construction, and every lookup, count and item
 * access reads it rather than the base adapter's items. When a click listener is set, each name
 * view gets its row position as a tag.
 */
package com.teldefen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.SecondClassItem;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.List;

public class SecondClassAdapter extends AbstractBaseAdapter {

    /**
     * Stays null when the two-argument constructor is used; getCount then reports 0.
     */
    private List<SecondClassItem> items3;// 子项目
    private View.OnClickListener clickListener;


    @Override
    public AdapterBean getItemAt(int position) {
        return getItemAt2(position);
    }

    public SecondClassItem getItemAt2(int position) {
        // Direct index lookup; a position outside the list throws IndexOutOfBoundsException.
        return items3.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt2(position);
    }

    /**
     * 展示子页面
     *
     * @param context   上下文
     * @param viewGroup 界面
     * @param items3    页面数据
     */
    public SecondClassAdapter(Context context, ViewGroup viewGroup, List<SecondClassItem> items3) {
        this(context, viewGroup);
        this.items3 = items3;
    }

    public SecondClassAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecondClassHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SecondClassHolder();
            convertView = inflater.inflate(R.layout.right_simple_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SecondClassHolder) convertView.getTag();
        }
        // The colour is set in both branches, so a recycled row does not keep the previous row's
        // highlight.
        if (getItemAt2(position).change) {
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.teldefen_app_color));
        } else {
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        viewHolder.bind(position);

        return convertView;
    }

    private class SecondClassHolder {
        TextView nameView;

        @SuppressLint("SetTextI18n")
        void bind(int position) {
            nameView.setText(items3.get(position).name);
            if (clickListener != null) {
                // The tag is the Integer position, so the listener reads the row index from the
                // clicked view.
                nameView.setTag(position);
                nameView.setOnClickListener(clickListener);
            }
        }

    }

    public List<SecondClassItem> getItems3() {
        // Returns the same list object, so changes made by the caller show after the next refresh.
        return items3;
    }

    @Override
    public int getCount() {
        return items3 == null ? 0 : items3.size();
    }


}
