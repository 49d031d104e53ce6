// A working replacement for com.thl.recycleviewutils.RecycleItemCallBack (outside library): what a row (RecyclerDataHolder) reports.
package com.thl.recycleviewutils;

public abstract class RecycleItemCallBack<T> {

    /**
     * A row was tapped.
     *
     * @param position the row's position in the adapter
     * @param data     the row's data
     * @param viewId   which part was tapped (a view id, or a code of the holder's own, -1 for the whole row)
     */
    public abstract void onItemClick(int position, T data, int viewId);

    /** The row reports its checked state (on a long press, or when bound with its holder state). Does nothing by default. */
    public void onItemCheck(int position, T data, boolean isChecked) {
    }
}
