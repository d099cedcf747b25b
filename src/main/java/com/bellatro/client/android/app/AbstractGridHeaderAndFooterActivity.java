/*
 * Base activity for a paged grid that can carry header and footer views, wrapped in a
 * pull-to-refresh layout that can swap in an empty-state view. Subclasses call setAdapter,
 * implement loadData(reset), may use nextPage to number requests, and must call finishLoad after
 * every load. refresh and loadMore reach loadData through a shared loading flag; finishLoad clears
 * it, closes the refresh header, swaps between grid and empty view, and may chain another page.
 * Here isAutoLoadEnabled decides whether the pull-to-refresh layout is used, supportsPullToRefresh
 * whether the empty view is shown, and onAddToCart whether short first pages chain automatically.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.widget.GridViewWithHeaderAndFooter;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;
import com.bellatro.android.util.PtrFrameUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 带header view的抽象Grid基类
 *
 */
public abstract class AbstractGridHeaderAndFooterActivity extends AbstractBaseActivity {
    /**
     * Set before loadData and cleared only in finishLoad; while set, refresh and loadMore do
     * nothing.
     */
    private boolean loading;
    private AbstractBaseAdapter adapter;
    private boolean endReached;
    /**
     * Last page number handed out by nextPage; it changes only there, not in refresh.
     */
    private int pageCount;
    /**
     * Built lazily by createEmptyView on the first empty result and reused afterwards.
     */
    private View emptyView;
    private AbsListView.OnScrollListener delegateScrollListener;
    private boolean delegateScrollEnabled;

    protected PtrClassicFrameLayout ptrLayout;
    protected GridViewWithHeaderAndFooter gridView;

    public ListAdapter getAdapter() {
        return adapter;
    }

    public GridViewWithHeaderAndFooter getGridView() {
        return gridView;
    }

    /**
     * 下一页面
     *
     * @param isRefresh 是否是刷新操作
     */
    public int nextPage(boolean isRefresh) {
        // Example: nextPage(true) resets to 0 and returns 1; the next nextPage(false) calls return
        // 2, then 3, so page numbers start at 1.
        if (isRefresh) {
            pageCount = 0;
        }
        return ++pageCount;
    }

    /**
     * 是否支持加载更多
     */
    protected boolean supportsLoadMore() {
        return true;
    }

    /**
     * 是否启用下拉刷新布局
     */
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * 数据为空时是否显示空页面
     */
    protected boolean supportsPullToRefresh() {
        return true;
    }

    protected View createEmptyView() {
        // Inflated with no parent, so it gets its layout params when finishLoad adds it; the text
        // is set only when the inflated root is a TextView.
        View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(getEmptyText());
        }
        return emptyView;
    }

    protected String getEmptyText() {
        return getString(R.string.text_list_empty);
    }

    /**
     * 数据不足一页时是否自动加载更多
     */
    protected boolean onAddToCart() {
        return true;
    }

    /**
     * return true if the activity should load data on resume.
     */
    protected boolean shouldLoadOnResume() {
        return true;
    }

    public void setAdapter(AbstractBaseAdapter adapter) {
        // Needs gridView from onCreate, so it must be called after onCreate; getAdapter then
        // returns this adapter.
        this.adapter = adapter;
        // 为GridView设置Adapter
        gridView.setAdapter(this.adapter);
    }

    public synchronized void finishLoad(final boolean reset, final boolean endReached) {
        // The flags change at once under the lock; the posted view work reads endReached back from
        // the field when it runs.
        loading = false;
        this.endReached = endReached;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getPhotoHelper().dismissLoading();
                if (reset) {
                    gridView.setSelection(0);
                    // isAutoLoadEnabled, not supportsPullToRefresh, tells whether ptrLayout wraps
                    // the grid, matching the choice made in onCreate.
                    if (isAutoLoadEnabled() && ptrLayout.isRefreshing()) {
                        ptrLayout.refreshComplete();
                    }
                }

                if (AbstractGridHeaderAndFooterActivity.this.endReached && supportsLoadMore()) {

                }

                // The empty state is shown only after a reset that reached the end with no rows,
                // e.g. a refresh returning nothing; a load-more that adds nothing leaves the grid
                // as it is.
                if (reset && AbstractGridHeaderAndFooterActivity.this.endReached && getAdapter().isEmpty() && supportsPullToRefresh()) {//设置空页面
                    // Skips the swap once the grid already has an empty view attached, which
                    // happens only in the branch without the refresh layout.
                    if (gridView.getEmptyView() == null) {
                        if (emptyView == null) {
                            emptyView = createEmptyView();
                        }
                        if(isAutoLoadEnabled()){
                            // The empty view becomes ptrLayout's content so the empty screen can
                            // still be pulled to refresh; it is removed first because addView
                            // fails on a view that already has a parent.
                            ptrLayout.removeView(getGridView());
                            ptrLayout.removeView(emptyView);
                            ptrLayout.addView(emptyView);
                            PtrFrameUtils.setContentView(ptrLayout, emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            getGridView().setEmptyView(null);
                        } else {
                            ((ViewGroup) getGridView().getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Without the refresh layout the empty view fills the grid's parent
                            // and is handed to the grid, which then shows or hides it itself by
                            // adapter count.
                            getGridView().setEmptyView(emptyView);
                        }
                    }
                } else if (isAutoLoadEnabled() && ptrLayout.getContentView() == emptyView && !getAdapter().isEmpty()) {
                    // Reached when rows arrive while the empty view is ptrLayout's content: the
                    // grid is put back as content, reversing the swap above.
                    ptrLayout.removeView(getGridView());
                    ptrLayout.removeView(emptyView);
                    ptrLayout.addView(getGridView());
                    PtrFrameUtils.setContentView(ptrLayout, getGridView());
                }

                // Example: a refresh returns 6 rows with endReached false, onAddToCart and
                // supportsLoadMore true and pendingCount 0, so loadMore runs at once to fetch page
                // 2.
                if (reset && !AbstractGridHeaderAndFooterActivity.this.endReached && adapter != null && adapter.getCount() < 10
                        && onAddToCart() && supportsLoadMore() && pendingCount == 0) {
                    loadMore();
                }
            }
        });
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int lastVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible position, saved for onScrollStateChanged, which gets no
            // positions.
            lastVisible = (firstVisibleItem + visibleItemCount);
            if (delegateScrollEnabled) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // when scrolling and lastVisible is third last item from the end,
            // start loading the next page.
            if (scrollState == SCROLL_STATE_IDLE && supportsLoadMore() && !isEndReached()
                    && ((lastVisible >= view.getCount() - 3))) {
                // Reached when the grid stops within three items of its end, e.g. lastVisible 23
                // with 25 items (23 >= 22).
                loadMore();
            }
            if (delegateScrollEnabled) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridviews);
        // When isAutoLoadEnabled is false the grid takes ptrLayout's place in its parent, leaving
        // ptrLayout detached; finishLoad then skips every ptrLayout call.
        if (!isAutoLoadEnabled()) {
            ViewGroup parent = (ViewGroup) ptrLayout.getParent();
            if (parent != null) {
                parent.removeView(ptrLayout);
                ptrLayout.removeView(gridView);
                parent.addView(gridView);
            }
        }

        if (supportsLoadMore()) {
            gridView.setOnScrollListener(scrollListener);
        }

        if (ptrLayout != null && isAutoLoadEnabled()) {
            ptrLayout.setLastUpdateTimeRelateObject(this);
            // A pull starts only when the grid is scrolled to its top, and releasing it calls
            // refresh.
            ptrLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refresh();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
            ptrLayout.setResistance(1.7f);
            ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrLayout.setDurationToClose(100);
            ptrLayout.setDurationToCloseHeader(500);
            // With setPullToRefresh(false) the refresh starts on release, and the header stays
            // until finishLoad calls refreshComplete.
            ptrLayout.setPullToRefresh(false);
            ptrLayout.setKeepHeaderWhenRefresh(true);
        }
    }

    @Override
    protected void onResume() {
        if (gridView.getVisibility() != View.VISIBLE) {
            gridView.setVisibility(View.VISIBLE);
        }

        // First load on return to an empty, idle adapter: autoRefresh after 100 ms when the
        // refresh layout is used, otherwise refresh after 250 ms through refreshDelayed.
        if (getAdapter() != null && getAdapter().isEmpty() && !loading && shouldLoadOnResume()) {
            if (isAutoLoadEnabled()) {
                ptrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.autoRefresh();
                    }
                }, 100);
            } else {
                refreshDelayed();
            }
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is typed AbstractBaseAdapter, so this runs whenever an adapter was set, after
        // super.onDestroy.
        if (adapter != null && adapter instanceof AbstractBaseAdapter) {
            AbstractBaseAdapter simpleAdapter = (AbstractBaseAdapter) adapter;
            simpleAdapter.onDataReset();
        }
    }

    public void refresh() {
        // refresh and loadMore share the flag, so a call made while either runs is dropped, not
        // queued.
        if (!isLoading()) {
            loading = true;
            loadData(true);
        }
    }

    public final void refreshDelayed() {
        // The loading check happens when the Runnable runs, 250 ms later.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 250);
    }

    /**
     * 加载更多的数据
     */
    public void loadMore() {
        if (!isLoading()) {
            loading = true;
            loadData(false);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isEndReached() {
        return endReached;
    }

    public abstract void loadData(boolean reset);

    public void setInterceptView(View interceptView) {
        // Only whether the argument is null matters; the view itself is not kept.
        ptrLayout.disableWhenHorizontalMove(interceptView != null);
    }

    /**
     * finishLoad chains an extra page only while this is 0.
     */
    private int pendingCount = 0;
}
