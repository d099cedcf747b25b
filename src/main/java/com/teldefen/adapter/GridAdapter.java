/*
 * Feeds a sticky-header grid with one list of name-and-logo items under a single header whose
 * title is fixed at construction. Every item reports header id 0, so the grid treats all items as
 * one section with one header. Item cells load their logo through ImageHelper, except a leading
 * "all" entry, which gets a bundled icon.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.bean.BaseGridViewForDataBean;
import com.teldefen.image.ImageHelper;
import com.teldefen.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private List<BaseGridViewForDataBean> items;
    private String headerTitle;

    public GridAdapter(Context context, List<BaseGridViewForDataBean> items, String headerTitle) {
        this.context = context;
        this.items = items;
        this.headerTitle = headerTitle;
    }

    /**
     * Gives the same id for every position, so all items fall under one header section.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Only position 0 is bound; for any other position the given convertView comes back
        // untouched, and it may be null.
        if (position == 0) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.base_gridview_header, null);
                holder = new HeaderViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.txt_baseheader);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.titleView.setText(TextUtils.isEmpty(headerTitle) ? "" : headerTitle);

            // A null or empty title hides the whole header, and the title text is set to "" rather
            // than null.
            if (TextUtils.isEmpty(headerTitle)) {
                convertView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.base_gridview_item, null);
            holder = new ItemViewHolder();
            holder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.base_item_img_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.base_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        BaseGridViewForDataBean model = items.get(position);

        // Only the first cell whose name matches the localized text_all string gets the bundled
        // ic_all icon. Every other cell loads its logo URL, including a later cell with that same
        // name.
        if (position == 0 && model.name.equals(context.getResources().getString(R.string.text_all))) {
            holder.iconView.setImageResource(R.drawable.ic_all);
        } else {
            ImageHelper.loadImage(holder.iconView, model.logo);
        }

        holder.titleView.setText(model.name);
        return convertView;
    }

    class ItemViewHolder {
        SimpleDraweeView iconView;
        TextView titleView;

    }

    class HeaderViewHolder {
        TextView titleView;
    }
}
