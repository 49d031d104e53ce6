// A working replacement for com.thl.recycleviewutils.RecyclerDataHolder (outside library): one row of a RecyclerAdapter,
// holding its data and making and filling its own view.
package com.thl.recycleviewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerDataHolder<T> {

    /** Holder state: not checked. */
    public static final int STATE_NORMAL = 0;
    /** Holder state: checked (set by RecyclerCheckAdapter / RecyclerRadioAdapter). */
    public static final int STATE_CHECKED = 1;

    private T mData;
    private int mHolderState = STATE_NORMAL;
    /** Where the row reports taps and checks; set with setItemCallBack (null until then). */
    protected RecycleItemCallBack itemCallBack;

    public RecyclerDataHolder(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /** Makes the view holder of this row; rows of the same getType() share view holders. */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType);

    /** Fills holder (made by a holder of the same type) with data, the row at position. */
    public abstract void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder holder, T data);

    /** @return the view type of this row. */
    public abstract int getType();

    /** Inflates layoutId for a row of parent. */
    protected View createView(Context context, ViewGroup parent, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /** @return STATE_NORMAL (0) or STATE_CHECKED (1). */
    public int getHolderState() {
        return mHolderState;
    }

    public void setHolderState(int holderState) {
        mHolderState = holderState;
    }

    public void setItemCallBack(RecycleItemCallBack itemCallBack) {
        this.itemCallBack = itemCallBack;
    }
}
