/*
 * Shows one saved head image from a HeadBean's local path, with share and delete buttons. Both
 * buttons report to the same itemCallBack.onItemClick, so the receiver tells them apart by the
 * third argument.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class HeadDataHolder extends RecyclerDataHolder<HeadBean> {

    public HeadDataHolder(HeadBean bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_head);
        return new HeadViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final HeadBean data) {
        HeadViewHolder holder = (HeadViewHolder) viewHolder;
        // The image comes from getLocalPath() and is loaded by Glide, tied to the view's
        // lifecycle.
        Glide.with(holder.iv_pic_show).load(data.getLocalPath()).into(holder.iv_pic_show);
        // Passing v.getId() sends R.id.ll_delete or R.id.ll_share as the extra value. The receiver
        // must therefore compare it against these ids rather than a fixed code such as -1.
        holder.ll_delete.setOnClickListener(v -> itemCallBack.onItemClick(position, data, v.getId()));
        holder.ll_share.setOnClickListener(v -> itemCallBack.onItemClick(position, data, v.getId()));

    }

    public static class HeadViewHolder extends RecyclerViewHolder {
        public ImageView iv_pic_show;
        public LinearLayout ll_share;
        public LinearLayout ll_delete;

        public HeadViewHolder(View itemView) {
            super(itemView);
            ll_share = itemView.findViewById(R.id.ll_share);
            ll_delete = itemView.findViewById(R.id.ll_delete);
            iv_pic_show = itemView.findViewById(R.id.iv_pic_show);
        }
    }

    @Override
    public int getType() {
        return 19;
    }
}
