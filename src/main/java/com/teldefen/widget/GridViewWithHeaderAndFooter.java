/*
 * A grid that shows header views before the adapter's items and footer views after them, each
 * filling a whole row. A private wrapping adapter maps grid positions onto these rows. Each header
 * or footer takes one row of cells: its first cell holds the view inside a full-width cell and the
 * others hold fillers, and when footers exist the last item row is also padded with fillers. The
 * wrapper re-reads the column count each time it is notified, and onMeasure notifies it when the
 * count has changed. Clicks are translated back to inner adapter positions before they reach the
 * caller's listener.
 */
package com.teldefen.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teldefen.widget.GridRowCells.FillerView;
import com.teldefen.widget.GridRowCells.FullWidthView;

/**
 * 可加头部和底部视图的表格: 头部和底部各占一整行, 排在条目之前和之后.
 * 条目点击回调收到的是适配器里的原位置.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The wrapper reads these lists live, so headers added before or after setAdapter are both
     * shown.
     */
    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    private HeaderFooterAdapter wrapperAdapter;
    private OnItemClickListener itemClickListener;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its inner adapter so that adapter no longer drives this
        // grid; a null adapter leaves the grid with no adapter.
        if (wrapperAdapter != null) {
            wrapperAdapter.release();
            wrapperAdapter = null;
        }
        if (adapter != null) {
            wrapperAdapter = new HeaderFooterAdapter(adapter);
        }
        super.setAdapter(wrapperAdapter);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // The grid gets the translator rather than the caller's listener, and the translator
        // forwards to itemClickListener; passing null clears both.
        super.setOnItemClickListener(listener == null ? null : positionTranslator);
    }

    /**
     * 把表格位置换成适配器的原位置; 头部、底部和补齐的空格不回调
     */
    private final OnItemClickListener positionTranslator = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Headers take headerViews.size() * columns cells, so with 3 columns and 1 header,
            // grid position 5 becomes item 2. Positions in fillers or footers fall outside the
            // inner range and are dropped.
            int itemPosition = position - headerViews.size() * columns();
            if (wrapperAdapter != null && itemPosition >= 0 && itemPosition < wrapperAdapter.inner.getCount()) {
                itemClickListener.onItemClick(parent, view, itemPosition, id);
            }
        }
    };

    private int columns() {
        // Clamped to at least 1 so the wrapper's division and modulo by the column count never see
        // zero or a negative value.
        return Math.max(1, getNumColumns());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only after measuring.
        if (wrapperAdapter != null && wrapperAdapter.columns != columns()) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 头部 + 条目(末行补齐) + 底部; 每个头部和底部后面跟着补满一行的空格
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        /**
         * The caller's adapter. For item positions, views, items, ids, view types and enabled
         * state are all delegated to it.
         */
        final ListAdapter inner;
        /**
         * Column count cached for the position arithmetic; it is refreshed only in
         * notifyDataSetChanged.
         */
        int columns;
        /**
         * Each header or footer view gets one wrapper, made on first use and reused afterwards, so
         * the view keeps a single parent.
         */
        private final Map<View, FullWidthView> wrappers = new HashMap<View, FullWidthView>();
        /** 每行第一格的视图, 空格按它的高度显示 */
        private final SparseArray<View> rowStartViews = new SparseArray<View>();

        /**
         * Forwards changes in the inner adapter so counts and row padding are recomputed.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter inner) {
            this.inner = inner;
            this.columns = columns();
            inner.registerDataSetObserver(observer);
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            // Columns are refreshed before the grid queries again, which keeps getCount and the
            // position mapping consistent; clearing rowStartViews drops views from the old
            // arrangement.
            columns = columns();
            rowStartViews.clear();
            super.notifyDataSetChanged();
        }

        private int headerCells() {
            return headerViews.size() * columns;
        }

        /** 条目占的格数, 有底部时补齐末行 */
        private int itemCells() {
            int count = inner.getCount();
            // Example: 3 columns and 7 items with a footer give 9 cells, the last two of them
            // fillers. Without footers the count stays 7 and the last row is left short.
            if (!footerViews.isEmpty() && count % columns != 0) {
                count += columns - count % columns;
            }
            return count;
        }

        @Override
        public int getCount() {
            // With 3 columns, 1 header, 7 items and 1 footer, this is 3 + 9 + 3 = 15 positions.
            return headerCells() + itemCells() + footerViews.size() * columns;
        }

        @Override
        public boolean isEmpty() {
            // Only inner items count, so the wrapper reports empty even when headers or footers
            // exist.
            return inner.isEmpty();
        }

        /** 条目的原位置, 不是条目时返回 -1 */
        private int itemPosition(int position) {
            int p = position - headerCells();
            return p >= 0 && p < inner.getCount() ? p : -1;
        }

        /** 头部或底部的视图(只在一行的第一格), 其余返回 null */
        private View fullWidthView(int position) {
            if (position % columns != 0) {
                return null;
            }
            if (position < headerCells()) {
                return headerViews.get(position / columns);
            }
            // In the 15-position example, 0 returns header 0 and 12 returns footer (12 - 3 - 9) /
            // 3 = 0, while 10 and 13 are not row starts and return null above.
            int footer = position - headerCells() - itemCells();
            return footer >= 0 ? footerViews.get(footer / columns) : null;
        }

        @Override
        public Object getItem(int position) {
            int p = itemPosition(position);
            return p >= 0 ? inner.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = itemPosition(position);
            return p >= 0 ? inner.getItemId(p) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer and filler cells are disabled, so isEnabled decides position by
            // position and the grid treats only items as clickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = itemPosition(position);
            return p >= 0 && inner.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // One extra type after the inner types, used for fillers.
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int p = itemPosition(position);
            if (p >= 0) {
                return inner.getItemViewType(p);
            }
            // Header and footer views are never recycled into other cells.
            return fullWidthView(position) != null ? IGNORE_ITEM_VIEW_TYPE : inner.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            int p = itemPosition(position);
            View content = fullWidthView(position);
            if (p >= 0) {
                // Items return the inner adapter's own view types, so their views are recycled
                // only among themselves.
                view = inner.getView(p, convertView, parent);
            } else if (content != null) {
                FullWidthView wrapper = wrappers.get(content);
                if (wrapper == null) {
                    wrapper = new FullWidthView(GridViewWithHeaderAndFooter.this);
                    // A view can have only one parent, so the content is detached from any earlier
                    // parent before it is wrapped.
                    if (content.getParent() instanceof ViewGroup) {
                        ((ViewGroup) content.getParent()).removeView(content);
                    }
                    wrapper.addView(content);
                    wrappers.put(content, wrapper);
                }
                view = wrapper;
            } else {
                // A filler is made after the first cell of its row, so that cell is known here.
                view = FillerView.of(convertView, getContext(), rowStartViews.get(position - position % columns));
            }
            // Only row starts are recorded; a filler looks up the first position of its row, so
            // position 13 uses the view stored for 12.
            if (position % columns == 0) {
                rowStartViews.put(position, view);
            }
            return view;
        }
    }
}
