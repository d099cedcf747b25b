/*
 * Drives a paged expandable list inside a pull-to-refresh frame. onCreate finds the frame and
 * list, prepares a footer, and wires scroll-to-bottom loading and the pull handler. refresh and
 * loadMore set the loading flag and call the subclass's loadPage, which must report back through
 * onDataLoaded; until it does, later refresh and loadMore calls are ignored. onDataLoaded clears
 * the flag and, on the main thread, updates the footer, swaps the frame's content between the list
 * and an empty view, and chains another page when a refresh returned fewer than defaultLimit
 * groups. The is...Enabled and should... hooks switch each feature.
 */
package com.bellatro.client.android.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldefen.R;
import com.teldefen.adapter.CategoryExpandableAdapter;
import com.teldefen.view.PinnedHeaderExpandableListView;
import com.bellatro.android.util.PtrFrameUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Activity基类（带ListView，可以自动加载数据）
 *
 */
public abstract class AbstractExpandListActivity extends AbstractBaseActivity
{
	public PinnedHeaderExpandableListView listView;

	private CategoryExpandableAdapter adapter;

	private View footerView;

	private View emptyView;

	protected PtrClassicFrameLayout ptrFrame;
	
	private boolean hasUserScrollListener;

	private AbsListView.OnScrollListener userScrollListener;

	/**
	 * Set only by onDataLoaded; while true, scrolling to the end does not trigger loadMore.
	 */
	private boolean noMoreData;

	/**
	 * Guards refresh and loadMore against overlapping loads; cleared only in onDataLoaded.
	 */
	private boolean loading;

	public CategoryExpandableAdapter getAdapter()
	{
		return adapter;
	}

	public ListView getListView()
	{
		return listView;
	}

	/**
	 * These switches are read in onCreate, setAdapter and onDataLoaded, so an override should
	 * return the same value each time.
	 */
	protected boolean isLoadMoreEnabled()
	{
		return true;
	}

	protected boolean isPullToRefreshEnabled()
	{
		return true;
	}

	protected boolean isEmptyViewEnabled()
	{
		return true;
	}

    /**
     * 空数据
     */
    protected View createEmptyView() {
		View emptyView = getLayoutInflater().inflate(R.layout.listview_empty, null);
		if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(getEmptyText());
		}
		return emptyView;
	}

	protected String getEmptyText()
	{
		return getString(R.string.text_list_empty);
	}

	protected boolean shouldAutoLoad()
	{
		return true;
	}

	protected boolean shouldLoadOnResume()
	{
		return true;
	}

	public void setAdapter(CategoryExpandableAdapter adapter)
	{
		this.adapter = adapter;
		// The footer is added before setAdapter and kept hidden until the first refresh result
		// shows it.
		if (isLoadMoreEnabled() && listView.getFooterViewsCount() == 0)
		{
			listView.addFooterView(footerView);
			footerView.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * 设置了数据
	 * @param refresh     true表示下拉刷新模式机制，相反false表示上拉加载模式机制。这两种模式机制的校验方式是不同的
	 * @param isDataEnd   本次的数据是否已经检测到最后的数据
	 */
	public synchronized void onDataLoaded(final boolean refresh, final boolean isDataEnd)
	{
		// The flags change at once on the calling thread; the view work is posted to mainHandler.
		loading = false;
		noMoreData = isDataEnd;

		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getPhotoHelper().dismissLoading();
				// 下拉刷新
				if (refresh)
				{
					listView.setSelection(0);

					if (isPullToRefreshEnabled() && ptrFrame.isRefreshing())
					{
						ptrFrame.refreshComplete();
					}

					if (isLoadMoreEnabled())
					{
						if (footerView.getVisibility() == View.GONE)
						{
							footerView.setVisibility(View.VISIBLE);
						}

						// Re-adds the footer if a previous end of data removed it.
						if (listView.getFooterViewsCount() == 0)
						{
							listView.addFooterView(footerView, null, true);
						}
					}
				}
				else
				{
					if (isLoadMoreEnabled())
					{
						footerView.findViewById(R.id.loading_bar).setVisibility(View.GONE);
						((TextView) footerView.findViewById(R.id.ask_for_more)).setText(R.string.text_click_load_more);
					}
				}

				// At the end of data the footer is taken out, so no further load-more taps are
				// possible.
				if (noMoreData && isLoadMoreEnabled())
				{
					listView.removeFooterView(footerView);
				}

				// Shown only when a refresh reached the end with nothing in the adapter.
				if (refresh && noMoreData && getAdapter().isEmpty() && isEmptyViewEnabled())
				{
					if (listView.getEmptyView() == null)
					{
						if (emptyView == null)
						{
							emptyView = createEmptyView();
						}

						if (isPullToRefreshEnabled())
						{
							// Both views are removed first, because adding a view that still has a
							// parent throws; the frame's content is then pointed at the empty
							// view.
							ptrFrame.removeView(getListView());
							ptrFrame.removeView(emptyView);
							ptrFrame.addView(emptyView);
							PtrFrameUtils.setContentView(ptrFrame, emptyView);
							emptyView.setVisibility(View.VISIBLE);
							getListView().setEmptyView(null);
						}
						else
						{
							((ViewGroup) getListView().getParent()).addView(emptyView, -1, -1);
							getListView().setEmptyView(emptyView);
						}
					}
				}
				else
				{
					// 这部分代码主要是为了二次刷新时候，将空界面转到ListView界面。
					if (isPullToRefreshEnabled() && ptrFrame.getContentView() == emptyView && !getAdapter().isEmpty())
					{
						ptrFrame.removeView(getListView());
						ptrFrame.removeView(emptyView);
						ptrFrame.addView(getListView());
						PtrFrameUtils.setContentView(ptrFrame, getListView());
					}
				}

				// 刷新后数据不足一页且还有数据时，自动加载下一页
				if (refresh && !noMoreData && adapter != null && adapter.getGroupCount() < defaultLimit && shouldAutoLoad() && isLoadMoreEnabled() && loadingCount == 0)
				{
					loadMore();
				}
			}
		});
	}

    /**
     * 重新载入数据
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through refresh, so it does nothing while a load is still in flight.
            refresh();
        }
    };

    /**
     * 滑动到底部时加载更多
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        /** 当前数据最后的坐标  */
        private int lastVisibleEnd;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // One past the last visible row, used by onScrollStateChanged.
            lastVisibleEnd = firstVisibleItem + visibleItemCount;
            if (hasUserScrollListener)
                userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // With 20 rows, a lastVisibleEnd of 17 or more counts as near the bottom once
            // scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE && isLoadMoreEnabled() && !isNoMoreData() &&
                lastVisibleEnd >= view.getCount() - 3) {
                loadMore();
            }
            if (hasUserScrollListener)
                userScrollListener.onScrollStateChanged(view, scrollState);
        }
    };

    private int loadingCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These lookups need the layout already set, so a subclass sets its content view before
        // calling super.onCreate.
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);

        listView = (PinnedHeaderExpandableListView) findViewById(R.id.classfication_list);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        /**
         * 不使用下拉刷新时，移除PtrFrameLayout，直接放入ListView
         */
        if (!isPullToRefreshEnabled()) {
            // Without pull-to-refresh, the list is lifted out of the frame and put in the frame's
            // former parent.
            ViewGroup ptrParent = (ViewGroup) ptrFrame.getParent();
            if (ptrParent != null) {
                ptrParent.removeView(ptrFrame);
                ptrFrame.removeView(listView);
                ptrParent.addView(listView);
            }
        }

        if (isLoadMoreEnabled()) {
            listView.setOnScrollListener(scrollListener);
        }

        if (ptrFrame != null && isPullToRefreshEnabled()) {
            ptrFrame.setLastUpdateTimeRelateObject(this);
            ptrFrame.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull runs the same guarded refresh as a tap or an auto-load.
                    refresh();
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            });

            ptrFrame.setResistance(1.7f);
            ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
            ptrFrame.setDurationToClose(100);
            ptrFrame.setDurationToCloseHeader(500);
            ptrFrame.setPullToRefresh(false);
            ptrFrame.setKeepHeaderWhenRefresh(true);
        }
    }

	@Override
	protected void onResume()
	{
		if (listView.getVisibility() != View.VISIBLE)
		{
			listView.setVisibility(View.VISIBLE);
		}

		// A screen whose adapter is set but empty loads when it resumes; if no adapter is set yet,
		// nothing loads here.
		if (getAdapter() != null && getAdapter().isEmpty() && !loading && shouldLoadOnResume())
		{
			if (isPullToRefreshEnabled())
			{
				// The 100 ms delay lets the frame lay out before autoRefresh shows its header and
				// calls refresh through the handler.
				ptrFrame.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ptrFrame.autoRefresh();
					}
				}, 100);
			}
			else
			{
				// 没有数据时直接刷新
				refreshDelayed();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adapter != null && adapter instanceof CategoryExpandableAdapter)
		{
			releaseAdapter();
		}
	}

	public void releaseAdapter()
	{
	}

	public void refresh()
	{
		// A second call while loading is ignored until onDataLoaded clears the flag.
		if (!isLoading())
		{
			loading = true;
			loadPage(true);
		}
	}

    /**
     * 延迟进入数据刷新
     */
    public final void refreshDelayed() {
        // Posted on mainHandler, so onDestroy drops it if the screen closes within 250 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 250);
    }

    /**
     * 加载更多数据
     */
    public void loadMore() {
        // Same guard as refresh; loadPage(false) asks for the next page.
        if (!isLoading()) {
            loading = true;
            loadPage(false);
        }
    }

	public boolean isLoading()
	{
		return loading;
	}

	public boolean isNoMoreData()
	{
		return noMoreData;
	}

	/**
     * 加载数据
     *
     * @param refresh
     *            true表示下拉刷新模式机制，相反false表示上拉加载模式机制。这两种模式机制的校验方式是不同的。
     */
	public abstract void loadPage(final boolean refresh);
}
