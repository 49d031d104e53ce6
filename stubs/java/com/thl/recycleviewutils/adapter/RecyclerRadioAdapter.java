// A working replacement for com.thl.recycleviewutils.adapter.RecyclerRadioAdapter (outside library): a RecyclerAdapter
// with at most one checked row (single choice); the rows show and report their state when bound.
package com.thl.recycleviewutils.adapter;

import android.content.Context;

import com.thl.recycleviewutils.RecyclerDataHolder;

public class RecyclerRadioAdapter extends RecyclerAdapter {

    public RecyclerRadioAdapter(Context context) {
        super(context);
    }

    /** Checks the row at position and unchecks the others; the rows whose state changed are bound again. */
    public void selectPosition(int position) {
        if (position < 0 || position >= mDataHolders.size()) {
            return;
        }
        for (int i = 0; i < mDataHolders.size(); i++) {
            RecyclerDataHolder holder = mDataHolders.get(i);
            int state = i == position ? RecyclerDataHolder.STATE_CHECKED : RecyclerDataHolder.STATE_NORMAL;
            if (holder.getHolderState() != state) {
                holder.setHolderState(state);
                notifyItemChanged(i);
            }
        }
    }
}
