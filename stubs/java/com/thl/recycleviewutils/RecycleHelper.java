// A working replacement for com.thl.recycleviewutils.RecycleHelper (outside library): pages a list through a
// RefreshLoadListener. Pulling the top of the SwipeRefreshLayout (or onRefreshTop) loads page 1 again; pulling the
// bottom loads the next page, or calls noMoreData once setNoMore(true) was set. The pages themselves arrive through
// the listener's showData, which ends with refreshComplete.
package com.thl.recycleviewutils;

import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

public class RecycleHelper<T> {

    /** Rows asked for per page (handed to onLoadMoreData). */
    public int mPageSize = 20;

    private final RefreshLoadListener<T> mListener;
    private final SwipeRefreshLayout mRefreshLayout;
    /** The page last asked for. */
    private int mPage = 1;
    private boolean mNoMore;
    private T mLastModel;

    /**
     * @param listener      loads the pages
     * @param refreshLayout the layout around the list; its pullable edges become direction
     * @param direction     TOP: refresh only; BOTTOM: load more only; BOTH
     */
    public RecycleHelper(RefreshLoadListener<T> listener, SwipeRefreshLayout refreshLayout, SwipeRefreshLayoutDirection direction) {
        mListener = listener;
        mRefreshLayout = refreshLayout;
        mRefreshLayout.setDirection(direction);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection edge) {
                if (edge == SwipeRefreshLayoutDirection.BOTTOM) {
                    onLoadMore();
                } else {
                    onRefreshTop();
                }
            }
        });
    }

    /** Starts over: shows the refresh spinner, forgets the last model and "no more", asks for page 1. */
    public void onRefreshTop() {
        mPage = 1;
        mNoMore = false;
        mLastModel = null;
        mRefreshLayout.setRefreshing(true);
        mListener.onLoadMoreData(null, mPage, mPageSize);
    }

    /** The bottom was pulled: asks for the page after the last one with the last model, or reports noMoreData. */
    private void onLoadMore() {
        if (mNoMore) {
            refreshComplete();
            mListener.noMoreData();
            return;
        }
        mPage++;
        mListener.onLoadMoreData(mLastModel, mPage, mPageSize);
    }

    /** Hides the refresh spinner (a page arrived or failed). */
    public void refreshComplete() {
        mRefreshLayout.setRefreshing(false);
    }

    /** true: a pull at the bottom loads nothing more but calls noMoreData (until the next onRefreshTop). */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
    }

    /** The model handed to the next onLoadMoreData (usually the last row of the page just shown). */
    public void setLastModel(T lastModel) {
        mLastModel = lastModel;
    }
}
