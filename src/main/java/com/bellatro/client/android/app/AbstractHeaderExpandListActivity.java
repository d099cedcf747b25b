/*
 * Base activity for a paged expandable list with pinned headers, inside an optional
 * pull-to-refresh layout, with a tappable footer for more data and an empty-state view. refresh
 * and loadMore set a shared loading flag and call the subclass's loadData; the subclass must then
 * call finishLoad, which clears the flag and, through mainHandler, resets the footer, removes it
 * once the data ends, swaps between list and empty view, and may chain another page. A new page is
 * requested by scrolling near the end, by tapping the footer, or by onResume when the adapter is
 * empty. setAdapter must follow onCreate, since it uses the list and footer created there.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.GroupedExpandableAdapter;
import com.teldefen.view.PinnedHeaderExpandableListView;
import com.bellatro.android.util.PtrFrameUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 带header view的抽象ExpandableListView基类
 *
 */
public abstract class AbstractHeaderExpandListActivity extends AbstractBaseActivity {
    private BaseExpandableListAdapter adapter;
    /**
     * Set before loadData and cleared only in finishLoad; while set, refresh, loadMore and footer
     * taps do nothing.
     */
    private boolean loading;
    private boolean endReached;
    protected PtrClassicFrameLayout ptrLayout;
    public PinnedHeaderExpandableListView listView;
    /**
     * Inflated in onCreate; setAdapter adds it hidden, a reset in finishLoad shows it, and it is
     * removed once the end is reached.
     */
    private View footerView;
    /**
     * Built lazily by createEmptyView on the first empty result and reused afterwards.
     */
    private View emptyView;
    private AbsListView.OnScrollListener delegateScrollListener;
    private boolean delegateScrollEnabled;

    public BaseExpandableListAdapter getAdapter() {
        return adapter;
    }

    public PinnedHeaderExpandableListView getListView() {
        return listView;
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

    protected boolean supportsEmptyView() {
        return true;
    }

    protected View createEmptyView() {
        // Inflated with no parent, so it gets layout params when finishLoad adds it; the text is
        // set only when the root is a TextView.
        View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(getEmptyText());
        }
        return emptyView;
    }

    protected String getEmptyText() {
        return getString(R.string.text_list_empty);
    }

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
     * 加载完数据后的回调
     *
     * @param reset      true代表刷新或初次加载，false代表加载更多
     * @param endReached false表示还有数据，true表示没有更多数据了
     */
    public synchronized void finishLoad(final boolean reset, final boolean endReached) {
        // The flags change at once under the lock; the posted Runnable reads endReached back from
        // the field when it runs.
        loading = false;
        this.endReached = endReached;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getPhotoHelper().dismissLoading();
                if (reset) {
                    // On a reset the list jumps to the top and a running pull-to-refresh header is
                    // closed.
                    listView.setSelection(0);
                    if (supportsPullToRefresh() && ptrLayout.isRefreshing()) {
                        ptrLayout.refreshComplete();
                    }
                    if (supportsLoadMore()) {
                        // After a reset the footer is shown again and re-added if an earlier end
                        // of data removed it, since the new first page may have more after it.
                        if (footerView.getVisibility() == View.GONE) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView, null, true);
                        }
                    }
                } else {
                    if (supportsLoadMore()) {
                        // After a load-more the footer's loading bar is hidden and its text is set
                        // back to R.string.text_click_load_more.
                        footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        ((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
                    }
                }

                if (AbstractHeaderExpandListActivity.this.endReached && supportsLoadMore()) {
                    // Once the end is reached the footer is removed, so it can no longer be tapped
                    // for more.
                    listView.removeFooterView(footerView);
                }

                // The empty state is shown only after a reset that reached the end with no data,
                // e.g. a refresh returning no groups; a load-more that adds nothing leaves the
                // list as it is.
                if (reset && AbstractHeaderExpandListActivity.this.endReached && getAdapter().isEmpty() && supportsEmptyView()) {//设置空页面
                    // Skips the work once the list has its own empty view, which only the branch
                    // without pull-to-refresh sets.
                    if (listView.getEmptyView() == null) {
                        if (emptyView == null) {
                            emptyView = createEmptyView();
                        }
                        if (supportsPullToRefresh()) {
                            // The empty view becomes ptrLayout's content so the empty screen can
                            // still be pulled; it is removed first because addView fails on a view
                            // that already has a parent.
                            ptrLayout.removeView(getListView());
                            ptrLayout.removeView(emptyView);
                            ptrLayout.addView(emptyView);
                            PtrFrameUtils.setContentView(ptrLayout, emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            getListView().setEmptyView(null);
                        } else {
                            ((ViewGroup) getListView().getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Without pull-to-refresh the empty view fills the list's parent and
                            // is handed to the list, which shows or hides it by adapter content.
                            getListView().setEmptyView(emptyView);
                        }
                    }
                } else if (supportsPullToRefresh() && ptrLayout.getContentView() == emptyView && !getAdapter().isEmpty()) {
                    // Reached when data arrives while the empty view is ptrLayout's content: the
                    // list is put back, reversing the swap above.
                    ptrLayout.removeView(getListView());
                    ptrLayout.removeView(emptyView);
                    ptrLayout.addView(getListView());
                    PtrFrameUtils.setContentView(ptrLayout, getListView());
                }

                // Counts groups, not children: a first page of 4 groups with 30 children each
                // still gives 4 < 10 and chains loadMore when more data remains and pendingCount
                // is 0.
                if (reset && !AbstractHeaderExpandListActivity.this.endReached && adapter != null && adapter.getGroupCount() < 10 && isAutoLoadEnabled()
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

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private int lastVisible;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible row, saved for onScrollStateChanged, which gets no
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
                // Reached when the list stops within three rows of its end, e.g. lastVisible 23
                // with 25 rows (23 >= 22); with the footer added, view.getCount() includes it.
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
        // Both views must exist in the content once super.onCreate returns; the footer is inflated
        // with no parent.
        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.autoType_list);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // Without pull-to-refresh the list takes ptrLayout's place in its parent, leaving
        // ptrLayout detached; ptrLayout calls in finishLoad and onResume are gated by
        // supportsPullToRefresh.
        if (!supportsPullToRefresh()) {
            ViewGroup parent = (ViewGroup) ptrLayout.getParent();
            if (parent != null) {
                parent.removeView(ptrLayout);
                ptrLayout.removeView(listView);
                parent.addView(listView);
            }
        }

        if (supportsLoadMore()) {
            listView.setOnScrollListener(scrollListener);
        }

        if (ptrLayout != null && supportsPullToRefresh()) {
            ptrLayout.setLastUpdateTimeRelateObject(this);
            // A pull starts only when the list is scrolled to its top, and releasing it calls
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
        // First load on return to an empty, idle adapter: autoRefresh after 100 ms with
        // pull-to-refresh, otherwise refresh after 250 ms through refreshDelayed.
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
        // releaseAdapter runs only for a GroupedExpandableAdapter, after super.onDestroy; here it
        // does nothing unless a subclass overrides it.
        if (adapter != null && adapter instanceof GroupedExpandableAdapter) {
            releaseAdapter();
        }
    }

    /**
     * 重新装载数据
     */
    public void refresh() {
        // refresh and loadMore share the flag, so a call made while either runs is dropped, not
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
     * 设置分类显示的适配器
     */
    public void setAdapter(BaseExpandableListAdapter adapter) {
        this.adapter = adapter;
        // The footer goes in hidden before listView.setAdapter, the order older ListView releases
        // require; the count check stops a second copy when setAdapter is called again.
        if (supportsLoadMore()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                footerView.setVisibility(View.GONE);
            }
        }

        listView.setAdapter(adapter);
    }

    /**
     * 释放Adapter资源
     */
    public void releaseAdapter() {
    }

    public abstract void loadData(boolean reset);

    /**
     * finishLoad chains an extra page only while this is 0.
     */
    private int pendingCount = 0;
}
