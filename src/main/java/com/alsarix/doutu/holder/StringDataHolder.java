/*
 * Shows one keyword string in the item_keywords layout. Taps go to itemCallBack.onItemClick with
 * the row position, the keyword and -1.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class StringDataHolder extends RecyclerDataHolder<String> {

    public StringDataHolder(String keyword) {
        super(keyword);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_keywords);
        // No view holder subclass is used here. The plain RecyclerViewHolder is returned, and the
        // text view is looked up in onBindViewHolder instead.
        return new RecyclerViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final String data) {
        RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
        // findViewById runs on every bind, since the holder keeps no reference to the text view.
        TextView tvKeyworld = holder.itemView.findViewById(R.id.tv_keywords);
        tvKeyworld.setText(data);
        holder.itemView.setOnClickListener(v -> itemCallBack.onItemClick(position, data, -1));
    }

    @Override
    public int getType() {
        return 6;
    }
}
