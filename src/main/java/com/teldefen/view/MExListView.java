/*
 * Pins the current group's header at the top of the list. Each constructor makes the list its own
 * scroll listener, so scroll events feed updateHeader, which asks the adapter's callback for a
 * state and places one reused header view. The header is built lazily during measure, laid out and
 * re-checked in onLayout, drawn over the rows in dispatchDraw, and given first claim on touches. A
 * tap on it toggles the group recorded by the last update and reports the new state through
 * setGroupState.
 */
package com.teldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组标题悬停的可展开列表: 适配器实现 {@link ExpandableGroupCallback} 时, 当前分组的标题固定在顶部,
 * 下一分组到来时被推上去; 点击悬停的标题展开或收起该分组
 */
public class MExListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /** 不显示悬停标题 */
    private static final int HEADER_GONE = 0;
    /** 悬停标题固定在顶部 */
    private static final int HEADER_VISIBLE = 1;
    /** 悬停标题正被下一分组推上去 */
    private static final int HEADER_PUSHED_UP = 2;

    private ExpandableGroupCallback callback;
    private ExpandableListAdapter groupAdapter;
    private OnScrollListener scrollListener;
    private View headerView;
    private boolean headerVisible;
    private boolean headerTouched;
    /**
     * Group shown by the header at the last updateHeader. It is -1 until the first update, and
     * toggleHeaderGroup treats that as nothing to toggle.
     */
    private int headerGroup = -1;

    public MExListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public MExListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public MExListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
    }

    /**
     * 悬停标题的数据来源, 由适配器实现
     */
    public interface ExpandableGroupCallback {
        /**
         * 返回首个可见行所在位置的标题状态: 0 不显示, 1 固定显示, 2 被推上去. childPosition 为 -1
         * 表示首个可见行是分组本身
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * 把分组的数据绑定到悬停标题上, alpha 为 0-255 的透明度
         */
        void bindGroupView(View header, int groupPosition, int childPosition, int alpha);

        void setGroupState(int groupPosition, int state);

        int getGroupState(int groupPosition);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        groupAdapter = adapter;
        // An adapter that does not implement the callback gets no pinned header, because
        // ensureHeaderView requires the callback.
        callback = adapter instanceof ExpandableGroupCallback ? (ExpandableGroupCallback) adapter : null;
        // The old header came from the previous adapter; clearing it makes the next measure build
        // one from the new adapter.
        headerView = null;
        headerVisible = false;
        requestLayout();
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps itself as the scroll listener and hands each event on.
        scrollListener = listener;
    }

    /**
     * 悬停标题用适配器的分组视图, 首次需要时创建
     */
    private boolean ensureHeaderView() {
        // Group 0's view is only a template, and each update rebinds it to the current group. With
        // no groups no header exists, and creation is retried on each measure.
        if (headerView == null && callback != null && groupAdapter.getGroupCount() > 0) {
            headerView = groupAdapter.getGroupView(0, true, null, this);
            // onMeasure reads the header's height from its layout params, so they must not be
            // null.
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        return headerView != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ensureHeaderView()) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            // A fixed height is measured exactly. A wrap or match height is left unspecified, so
            // the header takes its natural height.
            int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // The header is reset to the top first; updateHeader then moves it up again if a group
            // is being pushed off.
            layoutHeader(0);
            updateHeader(getFirstVisiblePosition());
        }
    }

    private void layoutHeader(int top) {
        headerView.layout(getPaddingLeft(), top, getPaddingLeft() + headerView.getMeasuredWidth(),
                top + headerView.getMeasuredHeight());
    }

    /**
     * 按首个可见行更新悬停标题
     */
    private void updateHeader(int firstVisiblePosition) {
        if (callback == null || headerView == null) {
            return;
        }
        long packed = getExpandableListPosition(firstVisiblePosition);
        // When the first visible row is neither a group nor a child row, the pinned header is
        // hidden.
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
            headerVisible = false;
            return;
        }
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        int state = callback.getHeaderState(group, child);
        headerGroup = group;
        if (state == HEADER_VISIBLE) {
            callback.bindGroupView(headerView, group, child, 255);
            // Layout is repeated only when the header has moved, so scrolling within a group does
            // not lay it out again on every event.
            if (headerView.getTop() != 0) {
                layoutHeader(0);
            }
            headerVisible = true;
        } else if (state == HEADER_PUSHED_UP) {
            // The last child of the group pushes the header up as its bottom passes the header's.
            View first = getChildAt(0);
            int headerHeight = headerView.getHeight();
            int y = 0;
            int alpha = 255;
            // Example: a header height of 60 and a first row bottom of 45 give y = -15 and alpha =
            // 255 * 45 / 60 = 191. While the first row's bottom is at or below 60, the header
            // stays at 0 and fully opaque.
            if (first != null && headerHeight > 0 && first.getBottom() < headerHeight) {
                y = first.getBottom() - headerHeight;
                alpha = 255 * (headerHeight + y) / headerHeight;
            }
            callback.bindGroupView(headerView, group, child, alpha);
            if (headerView.getTop() != y) {
                layoutHeader(y);
            }
            headerVisible = true;
        } else {
            headerVisible = false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            // Drawn after the rows so that it covers the row beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean inHeader = headerVisible && headerView != null && ev.getY() >= headerView.getTop()
                && ev.getY() <= headerView.getBottom();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                headerTouched = inHeader;
                // Swallowing the down event keeps the list from scrolling, or pressing the row
                // under the header, for this whole gesture.
                if (inHeader) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerTouched) {
                    headerTouched = false;
                    // Lifting the finger outside the header ends the gesture without a toggle.
                    if (inHeader) {
                        toggleHeaderGroup();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (headerTouched) {
                    headerTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 点击悬停标题: 展开或收起它的分组, 并把该分组滚到顶部
     */
    private void toggleHeaderGroup() {
        // headerGroup may be -1 or left over from a larger adapter, so it is checked against the
        // current group count.
        if (headerGroup < 0 || headerGroup >= groupAdapter.getGroupCount()) {
            return;
        }
        if (isGroupExpanded(headerGroup)) {
            collapseGroup(headerGroup);
            // The callback is told 0 for collapsed and 1 for expanded, so its own group state
            // follows the list.
            callback.setGroupState(headerGroup, 0);
        } else {
            expandGroup(headerGroup);
            callback.setGroupState(headerGroup, 1);
        }
        // Scrolls the toggled group to the top so the header stays over it.
        setSelectedGroup(headerGroup);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader(firstVisibleItem);
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
