/*
 * Wraps a grid adapter that reports a header id for each item. Each run of items with the same id
 * gets its own full-width header row, and its last row is filled out with blank cells. setAdapter
 * installs the wrapper, whose build step lays out one entry per grid cell; build runs again
 * whenever the wrapped data changes or onMeasure finds a new column count. A click listener sees
 * only real items, at their unwrapped positions. After the children are drawn, dispatchDraw paints
 * the current section's header over the top edge, and the next section's header row pushes it up
 * as it arrives.
 */
package com.teldefen.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import com.teldefen.widget.GridRowCells.FillerView;
import com.teldefen.widget.GridRowCells.FullWidthView;

/**
 * 分组带标题的表格. 适配器实现 {@link StickyGridHeadersSimpleAdapter} 时, 每组前插入一行占满宽度的
 * 标题, 每组的最后一行用空格补齐; 当前分组的标题滚出顶部后仍画在顶部.
 * <p>
 * 表格内的位置(setSelection 等)包含标题行和补齐的空格: 例如 3 列时, 一组 4 个条目占 3 + 6 个位置.
 * 条目点击回调收到的是适配器里的原位置.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;
    private OnItemClickListener itemClickListener;
    /** 顶部悬停的标题 */
    private View stickyHeader;
    /**
     * The section stickyHeader was last built for; -1 forces a fresh header view on the next draw.
     */
    private int stickySection = -1;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters the old wrapper from its data before dropping it, so later changes to the
        // old data no longer rebuild it.
        if (headersAdapter != null) {
            headersAdapter.release();
            headersAdapter = null;
        }
        stickyHeader = null;
        stickySection = -1;
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            // Uses at least one column, so the modulo arithmetic in build never divides by zero;
            // onMeasure corrects the count once it is known.
            headersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, getNumColumns()));
            super.setAdapter(headersAdapter);
        } else {
            // Adapters without header ids are passed through unwrapped, and no header is drawn for
            // them.
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        // The grid calls the translator, which forwards to the stored listener; null removes both.
        super.setOnItemClickListener(listener == null ? null : positionTranslator);
    }

    /**
     * 把表格位置换成适配器的原位置; 标题和空格不可点击
     */
    private final OnItemClickListener positionTranslator = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (headersAdapter == null) {
                itemClickListener.onItemClick(parent, view, position, id);
            } else if (headersAdapter.kindAt(position) == HeadersAdapter.KIND_ITEM) {
                // Header and filler cells never reach the listener; the id passed is the
                // wrapper's, which for items is the wrapped adapter's id.
                itemClickListener.onItemClick(parent, view, headersAdapter.refAt(position), id);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With auto_fit the column count is known only after measuring.
        if (headersAdapter != null && getNumColumns() > 0 && getNumColumns() != headersAdapter.columns) {
            headersAdapter.columns = getNumColumns();
            // The build has to run again because the header fillers and row fillers depend on the
            // column count.
            headersAdapter.notifyDataSetChanged();
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Draws the children first, so the sticky header is painted over them.
        super.dispatchDraw(canvas);
        if (headersAdapter == null || getChildCount() == 0 || contentWidth() <= 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Guards the entry lookups below, which throw for positions past the end of the list.
        if (first >= headersAdapter.getCount()) {
            return;
        }
        int section = headersAdapter.sectionAt(first);
        View firstChild = getChildAt(0);
        // No sticky header while the section's own header row is fully in view.
        if (headersAdapter.kindAt(first) == HeadersAdapter.KIND_HEADER && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        if (section != stickySection || stickyHeader == null) {
            // The previous sticky view is offered back for reuse; the position passed is the
            // section's first item in the wrapped adapter.
            stickyHeader = headersAdapter.inner.getHeaderView(headersAdapter.sectionStarts.get(section), stickyHeader, this);
            stickySection = section;
        }
        if (stickyHeader == null || stickyHeader.getVisibility() == GONE) {
            return;
        }
        // The view is never added to the grid, so on each draw it is measured at the content
        // width, with its height left free, and laid out by hand.
        stickyHeader.measure(MeasureSpec.makeMeasureSpec(contentWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = stickyHeader.getMeasuredHeight();
        stickyHeader.layout(0, 0, contentWidth(), height);
        // The next section's header row pushes the sticky one up.
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (position < headersAdapter.getCount() && headersAdapter.kindAt(position) == HeadersAdapter.KIND_HEADER
                    && headersAdapter.sectionAt(position) != section) {
                // Only the first header row of another section counts. If its top lies within one
                // header height of the top edge, the sticky header moves up by the overlap:
                // padding 0, height 40 and the next header at 25 give top −15.
                int childTop = getChildAt(i).getTop();
                if (childTop < getPaddingTop() + height) {
                    top = childTop - height;
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), top);
        // Clips to the header's own box, so nothing it draws spills outside it.
        canvas.clipRect(0, 0, contentWidth(), height);
        stickyHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * 在原适配器的条目前插入标题行, 并把每组补齐成整行
     */
    private class HeadersAdapter extends BaseAdapter {
        static final int KIND_ITEM = 0;
        static final int KIND_HEADER = 1;
        static final int KIND_HEADER_FILLER = 2;
        static final int KIND_ITEM_FILLER = 3;

        final StickyGridHeadersSimpleAdapter inner;
        int columns;
        /**
         * One entry per grid cell in grid order, each holding the three values set in build, read
         * back through kindAt, refAt and sectionAt.
         */
        private final List<int[]> entries = new ArrayList<int[]>();
        /** 每组第一个条目的原位置 */
        final List<Integer> sectionStarts = new ArrayList<Integer>();
        /** 每行第一格的视图, 空格按它的高度显示 */
        private final SparseArray<View> rowStartViews = new SparseArray<View>();

        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Changes in the wrapped data rebuild the entries through the override below
                // before the grid hears of them.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(StickyGridHeadersSimpleAdapter inner, int columns) {
            this.inner = inner;
            this.columns = columns;
            inner.registerDataSetObserver(observer);
            build();
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilds before notifying, so the grid reads the new count and kinds; resetting the
            // section makes dispatchDraw fetch a header view again.
            build();
            stickySection = -1;
            super.notifyDataSetChanged();
        }

        /**
         * 每个位置记为 {种类, 原位置(条目)或组首位置, 组号}
         */
        private void build() {
            entries.clear();
            sectionStarts.clear();
            // Stored row-start views belong to the old layout.
            rowStartViews.clear();
            int count = inner.getCount();
            int i = 0;
            while (i < count) {
                int start = i;
                int section = sectionStarts.size();
                long headerId = inner.getHeaderId(i);
                // Only adjacent items with equal ids join a section; the same id appearing later
                // starts a new section.
                while (i < count && inner.getHeaderId(i) == headerId) {
                    i++;
                }
                sectionStarts.add(start);
                entries.add(new int[]{KIND_HEADER, start, section});
                // The header takes a whole row: the header cell plus columns − 1 header fillers.
                for (int c = 1; c < columns; c++) {
                    entries.add(new int[]{KIND_HEADER_FILLER, start, section});
                }
                for (int p = start; p < i; p++) {
                    entries.add(new int[]{KIND_ITEM, p, section});
                }
                // Pads the section's last row: with 3 columns and 4 items, rest is 1 and two
                // fillers follow, giving 3 + 6 entries; a full last row (rest 0) gets none.
                // Fillers point at the section's last item.
                int rest = (i - start) % columns;
                for (int c = rest; rest != 0 && c < columns; c++) {
                    entries.add(new int[]{KIND_ITEM_FILLER, i - 1, section});
                }
            }
        }

        int kindAt(int position) {
            return entries.get(position)[0];
        }

        int refAt(int position) {
            return entries.get(position)[1];
        }

        int sectionAt(int position) {
            return entries.get(position)[2];
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Headers and fillers carry no data: their item is null and their id is −1.
            return kindAt(position) == KIND_ITEM ? inner.getItem(refAt(position)) : null;
        }

        @Override
        public long getItemId(int position) {
            return kindAt(position) == KIND_ITEM ? inner.getItemId(refAt(position)) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Headers and fillers cannot be selected, so the grid has to ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return kindAt(position) == KIND_ITEM && inner.isEnabled(refAt(position));
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            int kind = kindAt(position);
            if (kind == KIND_ITEM) {
                return inner.getItemViewType(refAt(position));
            }
            // Wrapped types keep their numbers, and header, header filler and item filler take the
            // three types after them: with 2 wrapped types they are 2, 3 and 4.
            return inner.getViewTypeCount() + kind - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int kind = kindAt(position);
            View view;
            if (kind == KIND_ITEM) {
                view = inner.getView(refAt(position), convertView, parent);
            } else if (kind == KIND_HEADER) {
                FullWidthView wrapper = convertView instanceof FullWidthView ? (FullWidthView) convertView
                        : new FullWidthView(StickyGridHeadersGridView.this);
                // A reused wrapper's child is offered to the wrapped adapter as its convert view.
                View old = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
                View header = inner.getHeaderView(refAt(position), old, wrapper);
                if (header != old) {
                    wrapper.removeAllViews();
                    if (header != null) {
                        // A view can have only one parent, so a header still attached elsewhere is
                        // detached before being added.
                        if (header.getParent() instanceof ViewGroup) {
                            ((ViewGroup) header.getParent()).removeView(header);
                        }
                        wrapper.addView(header);
                    }
                }
                view = wrapper;
            } else {
                // The row's first cell is at position − position % columns, so position 7 with 3
                // columns looks up 6; that cell is there only if its getView call came earlier.
                view = FillerView.of(convertView, getContext(), rowStartViews.get(position - position % columns));
            }
            if (position % columns == 0) {
                // Records each row's first cell view for the fillers later in that row.
                rowStartViews.put(position, view);
            }
            return view;
        }
    }
}
