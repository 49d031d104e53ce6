// A working replacement for com.thl.recycleviewutils.adapter.RecyclerAdapter (outside library): a RecyclerView adapter
// over a list of RecyclerDataHolder rows; each row makes (by its getType()) and fills its own view.
package com.thl.recycleviewutils.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thl.recycleviewutils.RecyclerDataHolder;

import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context mContext;
    protected final List<RecyclerDataHolder> mDataHolders = new ArrayList<>();

    public RecyclerAdapter(Context context) {
        mContext = context;
    }

    /** An adapter showing dataHolders first. */
    public RecyclerAdapter(Context context, List<? extends RecyclerDataHolder> dataHolders) {
        mContext = context;
        if (dataHolders != null) {
            mDataHolders.addAll(dataHolders);
        }
    }

    /** Replaces all rows. */
    public void setDataHolders(List<? extends RecyclerDataHolder> dataHolders) {
        mDataHolders.clear();
        if (dataHolders != null) {
            mDataHolders.addAll(dataHolders);
        }
        notifyDataSetChanged();
    }

    /** Appends rows after the present ones. */
    public void addDataHolders(List<? extends RecyclerDataHolder> dataHolders) {
        if (dataHolders == null || dataHolders.isEmpty()) {
            return;
        }
        int start = mDataHolders.size();
        mDataHolders.addAll(dataHolders);
        notifyItemRangeInserted(start, dataHolders.size());
    }

    /** Removes the row at position; the rows after it are bound again with their new positions. */
    public void removeDataHolder(int position) {
        if (position < 0 || position >= mDataHolders.size()) {
            return;
        }
        mDataHolders.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mDataHolders.size() - position);
    }

    @Override
    public int getItemCount() {
        return mDataHolders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDataHolders.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (RecyclerDataHolder holder : mDataHolders) {
            if (holder.getType() == viewType) {
                return holder.onCreateViewHolder(mContext, parent, viewType);
            }
        }
        throw new IllegalStateException("no row of view type " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerDataHolder dataHolder = mDataHolders.get(position);
        dataHolder.onBindViewHolder(mContext, position, holder, dataHolder.getData());
    }
}
