// A working replacement for com.thl.recycleviewutils.adapter.RecyclerCheckAdapter (outside library): a RecyclerAdapter
// whose rows can each be checked or not (multiple choice); the row shows and reports its state when bound.
package com.thl.recycleviewutils.adapter;

import android.content.Context;

import com.thl.recycleviewutils.RecyclerDataHolder;

public class RecyclerCheckAdapter extends RecyclerAdapter {

    public RecyclerCheckAdapter(Context context) {
        super(context);
    }

    /** Toggles the checked state of the row at position and binds it again. */
    public void clickPosition(int position) {
        if (position < 0 || position >= mDataHolders.size()) {
            return;
        }
        RecyclerDataHolder holder = mDataHolders.get(position);
        holder.setHolderState(holder.getHolderState() == RecyclerDataHolder.STATE_CHECKED
                ? RecyclerDataHolder.STATE_NORMAL : RecyclerDataHolder.STATE_CHECKED);
        notifyItemChanged(position);
    }
}
