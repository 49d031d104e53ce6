// A working replacement for com.thl.recycleviewutils.RefreshLoadListener (outside library): the page source driven by RecycleHelper.
package com.thl.recycleviewutils;

import java.util.List;

public interface RefreshLoadListener<T> {

    /**
     * Load a page.
     *
     * @param lastModel the model given to RecycleHelper.setLastModel after the previous page (null for page 1)
     * @param page      the page number, 1 for a refresh from the top, then 2, 3 ...
     * @param pageSize  RecycleHelper.mPageSize
     */
    void onLoadMoreData(T lastModel, int page, int pageSize);

    /** The user asked for more while RecycleHelper was set to have no more. */
    void noMoreData();

    /** A page arrived (called by the page source itself, not by RecycleHelper). */
    void showData(List<T> list, int page, int pageSize);
}
