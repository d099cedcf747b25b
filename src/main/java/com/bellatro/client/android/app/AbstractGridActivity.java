/*
 * Base activity for a paged grid with sticky headers, wrapped in an optional pull-to-refresh
 * layout. refresh and loadMore set the loading flag and call the subclass's loadData with reset
 * true or false. The subclass must then call finishLoad, which clears the flag and, through
 * mainHandler, closes the refresh header and may chain one more page. A scroll listener asks for
 * the next page once the grid comes to rest near its end, and onResume starts a first load when
 * the adapter is empty. The overridable supports/is hooks let a subclass turn each of these
 * behaviours off.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.teldefen.R;
import com.teldefen.widget.stickygridheaders.StickyGridHeadersGridView;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 自定义的Grid抽象基类
 */
public abstract class AbstractGridActivity extends AbstractBaseActivity {
    /**
     * Guards against overlapping requests: set before loadData and cleared only by finishLoad, so
     * a subclass that never calls finishLoad blocks every later refresh and loadMore.
     */
    private boolean loading;
    /*是否已经到达最后一页*/
    private boolean endReached;
    private ListAdapter adapter;
    private AbsListView.OnScrollListener delegateScrollListener;
    private boolean delegateScrollEnabled;

    protected PtrClassicFrameLayout ptrLayout;
    protected StickyGridHeadersGridView gridView;

    public ListAdapter getAdapter() {
        return adapter;
    }

    public StickyGridHeadersGridView getGridView() {
        return gridView;
    }

    /**
     * 是否支持加载更多
     */
    protected boolean supportsLoadMore() {
        return true;
    }

    protected boolean supportsPullToRefresh() {
        return true;
    }

    /**
     * 数据不足一页时是否自动加载更多
     */
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    /**
     * return true if the activity should load data on resume.
     */
    protected boolean shouldLoadOnResume() {
        return true;
    }

    /**
     * 数据加载完成事件触发
     */
    public synchronized void finishLoad(final boolean reset, final boolean endReached) {
        // Both flags change at once under the lock, before the posted view work runs; the Runnable
        // reads endReached back from the field, so a later finishLoad may already have changed it.
        loading = false;
        this.endReached = endReached;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getPhotoHelper().dismissLoading();
                // On a reset the grid jumps back to the top and a running pull-to-refresh header
                // is closed, since the first page replaces the old rows.
                if (reset) {
                    gridView.setSelection(0);
                    if (supportsPullToRefresh() && ptrLayout.isRefreshing()) {
                        ptrLayout.refreshComplete();
                    }
                }

                if (AbstractGridActivity.this.endReached && supportsLoadMore()) {

                }

                // Chains a page when a reset left fewer than 10 rows in the grid's own adapter and
                // more data remains, e.g. a first page of 6 rows with endReached false calls
                // loadMore at once; loadMore ignores the call if loading is already set.
                if (reset && !AbstractGridActivity.this.endReached && gridView.getAdapter() != null && gridView.getAdapter().getCount() < 10 && isAutoLoadEnabled()
                        && supportsLoadMore() && pendingCount == 0) {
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

    /**
     * 监听器滚动事件
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // One past the last visible position, saved by onScroll so that onScrollStateChanged,
        // which gets no positions, can test it.
        private int lastVisible;
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisible = (firstVisibleItem + visibleItemCount);
            if (delegateScrollEnabled) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // when scrolling and lastVisible is third last item from the end,
            // start loading the next page.
            if (scrollState == SCROLL_STATE_IDLE && supportsLoadMore() && !isEndReached() && ((lastVisible >= view.getCount() - 3))) {
                // Example: firstVisibleItem 17 and visibleItemCount 6 give lastVisible 23; with 25
                // items, 23 >= 22, so the next page is requested once the grid stops scrolling.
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
        // Both views must exist in the content by the time super.onCreate returns.
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.grid);

        // Without pull-to-refresh the grid is moved out of ptrLayout into ptrLayout's former
        // parent, leaving ptrLayout detached; later ptrLayout calls here are all gated by
        // supportsPullToRefresh.
        if (!supportsPullToRefresh()) {
            ViewGroup parent = (ViewGroup) ptrLayout.getParent();
            if (parent != null) {
                parent.removeView(ptrLayout);
                ptrLayout.removeView(gridView);
                parent.addView(gridView);
            }
        }

        if( supportsLoadMore() ){
            gridView.setOnScrollListener( scrollListener );
        }

        if (ptrLayout != null && supportsPullToRefresh()) {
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
            // With setPullToRefresh(false) the refresh starts on release rather than mid-pull, and
            // the header stays shown until finishLoad calls refreshComplete.
            ptrLayout.setPullToRefresh(false);
            ptrLayout.setKeepHeaderWhenRefresh(true);
        }
    }

    @Override
    protected void onResume() {
        if (gridView.getVisibility() != View.VISIBLE) {
            gridView.setVisibility(View.VISIBLE);
        }

        // First load on return to an empty, idle adapter: with pull-to-refresh, autoRefresh after
        // 100 ms shows the header and reaches refresh through onRefreshBegin; otherwise
        // refreshDelayed calls refresh after 250 ms.
        if (getAdapter() != null && getAdapter().isEmpty() && !loading && shouldLoadOnResume()) {
            if (supportsPullToRefresh()) {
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
        // Lets an AbstractBaseAdapter drop its data; this runs after super.onDestroy.
        if (adapter != null && adapter instanceof AbstractBaseAdapter) {
            AbstractBaseAdapter imageAdapter = (AbstractBaseAdapter) adapter;
            imageAdapter.onDataReset();
        }
    }

    /**
     * 重新装载数据
     */
    public void refresh() {
        // refresh and loadMore share one flag, so while either runs the other call is dropped, not
        // queued.
        if (!isLoading()) {
            loading = true;
            loadData(true);
        }
    }

    /**
     * 刷新事件
     */
    public final void refreshDelayed() {
        // The loading check happens when the delayed Runnable runs, 250 ms later, not when this is
        // called.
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

    /**
     * 是否正在加载数据
     */
    public boolean isLoading() {
        return loading;
    }

    public boolean isEndReached() {
        return endReached;
    }

    /**
     * 加载数据，reset为true时重新加载
     */
    public abstract void loadData(boolean reset);

    public void setInterceptView(View interceptView) {
        // Only whether the argument is null matters: non-null enables the library's option to
        // disable pulling during horizontal moves; the view itself is not kept.
        ptrLayout.disableWhenHorizontalMove(interceptView != null);
    }

    /**
     * finishLoad chains an extra page only while this is 0.
     */
    private int pendingCount = 0;
}
