/*
 * Base activity for a paged list whose data comes from the subclass's loadData(refresh), which
 * reports back through onLoadSuccess or onLoadError. refresh() and loadMore() both go through the
 * loading flag, so a second request is dropped while one is running. The page counter (advanced by
 * nextPage) and reachedEnd drive the footer "load more" view and the scroll listener that asks for
 * the next page near the bottom. With pull-to-refresh on, the list sits inside pullFrame and is
 * swapped for an empty view when a refresh returns nothing; with it off, onCreate moves the list
 * out of the frame. UI updates after each load are posted through mainHandler, and HTTP errors on
 * the first page are retried up to three times.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.image.DoubleClickListener;
import com.teldefen.widget.PtrListView;
import com.bellatro.android.http.HttpError;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.PtrFrameUtils;
import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public abstract class AbstractListActivity extends AbstractBaseActivity {

    // 当前页码
    private int      page;
    // 是否加载中
    private boolean  loading;
    // 是否已加载全部
    private boolean  reachedEnd;
    // 列表底部的加载更多视图
    private View     footerView;
    // 列表
    private PtrListView    listView;
    /**
     * Adapter given to setAdapter; the emptiness and item-count checks in onResume and
     * onLoadSuccess read this field rather than the ListView.
     */
    private ListAdapter adapter;
    /**
     * Optional listener from setExtraScrollListener; internalScrollListener forwards every event
     * to it after its own handling.
     */
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Cached null check of scrollListener, read on each forwarded scroll event.
     */
    private boolean  hasScrollListener;

    // 重试计数，不可超过3
    private int      retryCount     = 0;
    /**
     * Created lazily by createEmptyView the first time a refresh returns an empty last page, then
     * reused for later swaps.
     */
    private View     emptyView;
    /**
     * Found in onCreate and kept even when pull-to-refresh is off and the frame has been detached
     * from the layout.
     */
    protected PtrClassicFrameLayout pullFrame;

    /**
     * Returning false drops the footer, the scroll-triggered loadMore and the automatic follow-up
     * load after a short refresh.
     */
    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * When false, onCreate reparents the list out of pullFrame and refreshes show a progress
     * indicator instead of the pull header.
     */
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    // 是否需要设置emptyView，在加载成功的回调中根据这个值进行设置
    protected boolean onAddToCart() {
        return true;
    }

    /**
     * Inflated with no parent, so its size comes from the addView call that later attaches it; the
     * empty text is applied only when the root view is a TextView.
     */
    protected View createEmptyView() {
        View view = getLayoutInflater().inflate(R.layout.listview_empty, null);
        if (view instanceof TextView) {
            ((TextView) view).setText(getEmptyText());
        }
        return view;
    }

    protected String getEmptyText() {
        return getString(R.string.text_list_empty);
    }

    /**
     * Consulted only in showLoading; onLoadSuccess still resets the selection after every refresh.
     */
    protected boolean shouldResetSelection() {
        return true;
    }

    /**
     * Checked after a refresh that left fewer than 10 items without reaching the last page.
     */
    protected boolean shouldAutoLoadMore() {
        return true;
    }

    protected boolean shouldLoadOnResume() {
        return true;
    }

    /**
     * Only affects refreshes without pull-to-refresh, where a progress indicator stands in for the
     * pull header.
     */
    protected boolean shouldShowLoadingToast() {
        return true;
    }

    /**
     * Calls refresh(), which does nothing while a load is already running.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            refresh();
        }
    };

    /**
     * Must run after onCreate, because listView is used here. It installs internalScrollListener
     * even when paging is off, so the extra listener still gets events; passing null stops
     * forwarding but leaves the internal listener in place.
     */
    public void setExtraScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
        hasScrollListener = listener != null;
        if (hasScrollListener) {
            listView.setOnScrollListener(internalScrollListener);
        }
    }

    /**
     * Drives automatic paging. lastVisibleItem holds one past the last visible position, which is
     * compared against the view's item count once scrolling stops.
     */
    private final AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {
        private int lastVisibleItem;

        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 20 with 8 visible rows gives 28.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            if (hasScrollListener) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                if (isPagingEnabled()) {
                    // Loads only when idle, not on the last page, and within three positions of
                    // the end. Example: getCount() 31 gives a threshold of 28, so a
                    // lastVisibleItem of 28 triggers loadMore.
                    if (!isLastPage() && lastVisibleItem >= view.getCount() - 3) {
                        loadMore();
                    }
                }
            }
            if (hasScrollListener) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        listView = (PtrListView) findViewById(R.id.list);
        // Footer is inflated with no parent; tapping it asks for the next page, which is ignored
        // while a load is running.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        // Without pull-to-refresh, the list replaces pullFrame in the frame's parent. If the frame
        // has no parent, nothing moves.
        if (!isPullToRefreshEnabled()) {
            ViewGroup parent = ((ViewGroup) pullFrame.getParent());
            if (parent != null) {
                parent.removeView(pullFrame);
                pullFrame.removeView(listView);
                parent.addView(listView);
            }
        }

        // The scroll listener is attached only for paged lists; setExtraScrollListener can attach
        // it later in the other case.
        if (isPagingEnabled()) {
            listView.setOnScrollListener(internalScrollListener);
        }

        // 下拉刷新支持
        if (pullFrame != null && isPullToRefreshEnabled()) {
            pullFrame.setLastUpdateTimeRelateObject(this);
            pullFrame.setPtrHandler(new PtrHandler() {

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    refresh();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                        View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });
            // Library tuning: a drag resistance of 1.7; refresh starts once the pull reaches 1.2
            // header heights; closing takes 100 ms (content) and 500 ms (header).
            pullFrame.setResistance(1.7f);
            pullFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            pullFrame.setDurationToClose(100);
            pullFrame.setDurationToCloseHeader(500);
            // Refresh fires on release rather than as soon as the threshold is passed; the header
            // stays shown while the load runs.
            pullFrame.setPullToRefresh(false);
            pullFrame.setKeepHeaderWhenRefresh(true);
        }
    }

    @Override
    protected void onResume() {
        // Restores the list if something hid it while the activity was in the background.
        if (listView.getVisibility() != View.VISIBLE) {
            listView.setVisibility(View.VISIBLE);
        }

        // Auto-loads only when an adapter is set, it is empty and no load is running; with no
        // adapter nothing loads. The pull path animates the header after 100 ms, and its
        // onRefreshBegin calls refresh(); otherwise refreshDelayed waits 250 ms.
        if (getAdapter() != null && getAdapter().isEmpty() && !loading) {
            if (shouldLoadOnResume()) {
                if (isPullToRefreshEnabled()) {
                    pullFrame.postDelayed(new Runnable() {
                        public void run() {
                            pullFrame.autoRefresh();
                        }
                    }, 100);
                } else {
                    refreshDelayed();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only adapters of type AbstractBaseAdapter receive onDataReset.
        if (adapter != null) {
            if (adapter instanceof AbstractBaseAdapter) {
                ((AbstractBaseAdapter) adapter).onDataReset();
            }
        }
    }

    /**
     * 显示加载中界面
     */
    public final synchronized void showLoading(final boolean refresh) {
        // The flag is set at once, before the UI work is posted, so refresh and loadMore are
        // blocked right away.
        loading = true;
        mainHandler.post(new Runnable() {
            public void run() {
                // The refresh path resets the scroll position, detaches the non-pull empty view,
                // then shows either the pull header or a progress indicator.
                if (refresh) {
                    if (shouldResetSelection()) {
                        listView.setSelection(0);
                    }
                    if (emptyView != null) {
                        if (!isPullToRefreshEnabled()) {
                            ((ViewGroup) getListView().getParent()).removeView(emptyView);
                            getListView().setEmptyView(null);
                        }
                    }
                    if (isPullToRefreshEnabled()) {
                        // Skipped when the user's own pull started the refresh, so the header
                        // animation is not restarted.
                        if (!pullFrame.isRefreshing()) {
                            pullFrame.autoRefresh();
                        }
                    } else {
                        if (shouldShowLoadingToast()) {
                            getPhotoHelper().showProgress(R.string.text_loading);
                        }
                    }

                } else {
                    // The load-more path shows the footer spinner and the loading text.
                    footerView.findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
                    ((TextView) footerView.findViewById(R.id.ask_for_more))
                            .setText(R.string.text_loading);
                }
            }
        });
    }

    /**
     * loading stays true until onLoadSuccess or onLoadError clears it.
     */
    public void refresh() {
        if (!isLoading()) {
            loading = true;
            loadData(true);
        }
    }

    public final void refreshDelayed() {
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refresh();
            }
        }, 250);
    }

    public void loadMore() {
        if (!isLoading()) {
            loading = true;
            loadData(false);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Called with loading already true. onLoadSuccess and onLoadError are the only places here
     * that set loading back to false.
     */
    public abstract void loadData(boolean refresh);

    public synchronized void onLoadSuccess(final boolean refresh,
            final boolean lastPage) {
        // Both flags are updated before the UI work is posted, so isLastPage and the loading guard
        // see the new values at once.
        loading = false;
        reachedEnd = lastPage;
        mainHandler.post(new Runnable() {
            public void run() {
                getPhotoHelper().dismissLoading();
                // A refresh makes the footer visible and re-attaches it, because an earlier last
                // page may have removed it.
                if (refresh) {
                    listView.setSelection(0);
                    if (isPullToRefreshEnabled()) {
                        if (pullFrame.isRefreshing()) {
                            pullFrame.refreshComplete();
                        }
                    }
                    if (isPagingEnabled()) {
                        if (footerView.getVisibility() == View.GONE) {
                            footerView.setVisibility(View.VISIBLE);
                        }
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView, null, true);
                        }
                    }

                } else {
                    if (isPagingEnabled()) {
                        footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        ((TextView) footerView.findViewById(R.id.ask_for_more))
                                .setText(R.string.text_click_load_more);
                    }
                }

                // On the last page the footer is removed, so no further tap can load more; the
                // scroll trigger also checks isLastPage.
                if (reachedEnd) {
                    if (isPagingEnabled()) {
                        listView.removeFooterView(footerView);
                    }
                }

                // An empty last page after a refresh shows the empty view. In pull mode it
                // replaces the list as the frame's content, so pulling still works; otherwise it
                // is added beside the list and registered as the ListView's empty view.
                if (refresh && reachedEnd && (getAdapter() == null || getAdapter().isEmpty())
                        && onAddToCart()) {
                    // 优先增加refresh emptyView
                    if (getListView().getEmptyView() == null) {
                        if (emptyView == null) {
                            emptyView = createEmptyView();
                        }
                        if (isPullToRefreshEnabled()) {
                            // emptyView is removed first so that adding it cannot fail when it is
                            // already a child of the frame.
                            pullFrame.removeView(getListView());
                            pullFrame.removeView(emptyView);

                            pullFrame.addView(emptyView);
                            PtrFrameUtils.setContentView(pullFrame, emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            getListView().setEmptyView(null);
                        } else {
                            ((ViewGroup) getListView().getParent()).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            getListView().setEmptyView(emptyView);
                        }
                    }
                } else {
                    // Once data arrives after the empty view was swapped in, the list is restored
                    // as the frame's content.
                    if (isPullToRefreshEnabled()) {
                        if (pullFrame.getContentView() == emptyView
                                && getAdapter() != null
                                && !getAdapter().isEmpty()) {
                            pullFrame.removeView(getListView());
                            pullFrame.removeView(emptyView);
                            pullFrame.addView(getListView());
                            PtrFrameUtils.setContentView(pullFrame, getListView());
                        }
                    }
                }

                // Example: a refresh returns 6 items and is not the last page, so loadMore runs at
                // once, since loading was already cleared above. The retryCount of 0 check keeps
                // this from running while error retries are active.
                if (refresh && !reachedEnd && adapter != null
                        && adapter.getCount() < 10) {
                    if (shouldAutoLoadMore() && isPagingEnabled() && retryCount == 0) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * Page is decremented so the next nextPage(false) asks for the same page again. Example: page
     * 3 fails, page becomes 2, and the next nextPage(false) returns 3.
     */
    public synchronized void onLoadError(final Exception exception) {
        loading = false;
        page--;
        mainHandler.post(new Runnable() {
            public void run() {
                // A page above 0 means a later page failed, so only the footer is reset; otherwise
                // the refresh header is closed.
                if (page > 0 && isPagingEnabled() ) {
                    if (isPagingEnabled()) {
                        footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
                        ((TextView) footerView.findViewById(R.id.ask_for_more))
                                .setText(R.string.text_click_load_more);
                    }
                } else {
                    if (isPullToRefreshEnabled()) {
                        if (pullFrame.isRefreshing()) {
                            pullFrame.refreshComplete();
                        }
                    }
                }
            }
        });
        // Runs directly, not through mainHandler, unlike the view updates above.
        getPhotoHelper().dismissLoading();
        if (exception instanceof HttpError) {
            // Only first-page HttpErrors are retried. retryCount is incremented when the posted
            // task runs, so the check below sees the count from before this retry. Example: on the
            // third failure the count is 2, so a retry is posted and the error is only logged; on
            // the fourth the count is 3, so there is no retry and handleError runs.
            if (page <= 0 && retryCount < 3) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            retryCount++;
                            refresh();
                        }
                    }
                });
            }
        }
        if (retryCount >= 3) {
            getPhotoHelper().handleError(exception);
        } else {
            LogUtils.printStackTrace(exception);
        }
    }

    /**
     * The footer is added before listView.setAdapter and kept GONE until the first successful
     * refresh shows it. Because of the footer-count check, repeated calls do not add it twice.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (isPagingEnabled()) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
                footerView.setVisibility(View.GONE);
            }
        }
        listView.setAdapter(adapter);
    }

    public boolean isLastPage() {
        return reachedEnd;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Example: reset true makes page 0, and the method returns 1; without reset, a page of 2
     * becomes 3.
     */
    public int nextPage(boolean reset) {
        if (reset) {
            page = 0;
        }
        return ++page;
    }

    public int getPage() {
        return page;
    }
    
    /**
     * Also tells pullFrame to ignore horizontal drags while a view is set; pullFrame is used here
     * even when pull-to-refresh is off.
     */
    public void setInterceptView( View view ) {
    	listView.setInterceptView(view);
    	pullFrame.disableWhenHorizontalMove(view != null);
    }
    
    /**
     * Double-click callback that scrolls the list back to the top.
     */
    public DoubleClickListener scrollTopHelper = new DoubleClickListener( new DoubleClickListener.DoubleClickCallback() {
        @Override
        public void onDoubleClick()
        {
        	Log.d("listview --top", "scroll");
        	scrollToTop( getListView() );
        }
    });
    
    /**
     * Smooth scrolling may not reach the top on a long list within 100 ms, so the delayed check
     * jumps there. new Handler() uses the calling thread's Looper, so this must be called from a
     * thread that has one.
     */
    public void scrollToTop( final AbsListView absListView ) { 
    	absListView.smoothScrollToPosition(0); 
        new Handler().postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                //一开始滑动到顶部，然后再直接跳到顶部的位置  
                if (absListView.getFirstVisiblePosition() > 0) {  
                    absListView.setSelection(0);  
                }  
            }  
        }, 100); 
    }  
}
