/*
 * Supplies the two cell views that let one grid row hold a single view. A full-width cell sits in
 * the row's first column and measures itself as wide as the grid's content area, drawing over the
 * rest of the row. Empty filler cells take the remaining columns and copy the height of that row's
 * first cell. Together they let headers and footers span a row while the grid still counts one
 * position per column.
 */
package com.teldefen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 表格里占满一行的格子和补齐一行的空格, {@link GridViewWithHeaderAndFooter} 和
 * {@link com.teldefen.widget.stickygridheaders.StickyGridHeadersGridView} 共用
 */
public final class GridRowCells {

    /**
     * No instances; the class only holds the nested cell types.
     */
    private GridRowCells() {
    }

    /**
     * 量出的宽度是整个表格的宽度, 盖住同一行的空格
     */
    public static class FullWidthView extends FrameLayout {
        private final GridView grid;

        public FullWidthView(GridView grid) {
            super(grid.getContext());
            this.grid = grid;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid width minus its horizontal padding. Before the grid is laid out this is 0 or
            // less, and the cell's own width spec is used instead.
            int gridWidth = grid.getWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
            int width = gridWidth > 0 ? gridWidth : MeasureSpec.getSize(widthMeasureSpec);
            View content = getChildCount() > 0 ? getChildAt(0) : null;
            int height = 0;
            if (content != null && content.getVisibility() != GONE) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                // A fixed positive height on the content is applied exactly; otherwise the content
                // picks its own height.
                int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
                height = content.getMeasuredHeight();
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * 空格: 不画任何东西, 高度与同一行第一格相同
     */
    public static class FillerView extends View {
        private View reference;

        /**
         * Private, so fillers come only from of(), which always assigns reference.
         */
        private FillerView(Context context) {
            super(context);
        }

        /** 复用 convertView 或新建一个空格, 高度跟随 reference(所在行的第一格) */
        public static FillerView of(View convertView, Context context, View reference) {
            FillerView filler = convertView instanceof FillerView ? (FillerView) convertView : new FillerView(context);
            filler.reference = reference;
            return filler;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no reference the filler has zero height; its width fills the column.
            int height = reference != null ? reference.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }
}
