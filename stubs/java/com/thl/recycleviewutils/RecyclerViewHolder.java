// A working replacement for com.thl.recycleviewutils.RecyclerViewHolder (outside library): the plain view holder of RecyclerAdapter rows.
package com.thl.recycleviewutils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
