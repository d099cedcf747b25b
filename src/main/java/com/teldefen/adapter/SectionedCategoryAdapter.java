/*
 * Feeds a sticky-header grid of categories grouped by the first letter of their sort letters. Each
 * item's header id is the character code of that upper-cased letter, so neighbouring items with
 * the same letter share a header. The header view shows the sort letters only at the first
 * position of its group. A static flag and listener, shared by every instance, add an extra entry
 * to the header at position 0.
 */
package com.teldefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.db.CategoryMaintainOneBean_11;
import com.teldefen.image.ImageHelper;
import com.teldefen.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SectionedCategoryAdapter extends BaseAdapter implements
        SectionIndexer, StickyGridHeadersSimpleAdapter {

    private Context context;
    private List<CategoryMaintainOneBean_11> items;

    public SectionedCategoryAdapter(Context context, List<CategoryMaintainOneBean_11> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        return getSectionForPosition(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.brand_search_item_header, null);
            headerHolder = new HeaderHolder();
            headerHolder.text = (TextView) convertView.findViewById(R.id.txt_baseheader);
            headerHolder.anyModelLayout= (LinearLayout) convertView.findViewById(R.id.ll_any_model);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }
        // Only the header at position 0 can show the extra entry, and only while anyModelFlag is
        // non-zero. Other headers hide it because header views are reused.
        if (position==0&&anyModelFlag!=0){
            headerHolder.anyModelLayout.setVisibility(View.VISIBLE);
            headerHolder.anyModelLayout.setOnClickListener(anyModelClickListener);
        }else {
            headerHolder.anyModelLayout.setVisibility(View.GONE);
        }
        int section = getSectionForPosition(position);
        // The text shows only when this position is the first index of its section in the whole
        // list. For example, with items sorted as "Apple, Audi, BMW", positions 0 and 2 show their
        // sort letters and position 1 shows none.
        if (position == getPositionForSection(section)) {
            headerHolder.text.setVisibility(View.VISIBLE);
            headerHolder.text.setText(items.get(position).getSortLetters());
        } else {
            headerHolder.text.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the character code of the upper-cased first character. For example, "B…" or
        // "b…" gives 66. The sort letters must be non-empty.
        return items.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // There is no sections array; lookups work only through the two position methods.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans linearly from the start and returns the first index whose upper-cased first
        // character equals the section code, or -1 when no item has it.
        for (int i = 0; i < getCount(); i++) {
            String sortStr =items.get(i).getSortLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item here, and the id is just the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder gridHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.base_gridview_item, null);
            gridHolder = new GridItemHolder();
            gridHolder.icon = (SimpleDraweeView) convertView.findViewById(R.id.base_item_img_icon);
            gridHolder.title = (TextView) convertView.findViewById(R.id.base_item_title);
            convertView.setTag(gridHolder);
        } else {
            gridHolder = (GridItemHolder) convertView.getTag();
        }

        CategoryMaintainOneBean_11 item = items.get(position);
        ImageHelper.loadImage(gridHolder.icon,item.getCategoryLogoUrl());
        gridHolder.title.setText(item.categoryName);
        return convertView;
    }

    /**
     * Static, so setting it affects every instance of this adapter at once.
     */
    public static int anyModelFlag=0; //非0时在第一个分组头显示任意车型入口
    public static View.OnClickListener anyModelClickListener;

    public class HeaderHolder {
        public TextView text;
        public LinearLayout anyModelLayout;
    }

    public class GridItemHolder {
        public SimpleDraweeView icon;
        public TextView title;
    }
}
