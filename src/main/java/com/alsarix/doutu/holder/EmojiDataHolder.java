/*
 * Binds one emoji thumbnail from an EmojiBean. The title text is set but hidden, and Glide loads
 * the image at getF_ViewOutUrls() into a fixed-size square. Taps go to itemCallBack.onItemClick
 * and long presses to onItemCheck, both with this row's position and bean.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alsarix.doutu.R;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class EmojiDataHolder extends RecyclerDataHolder<EmojiBean> {

    public EmojiDataHolder(EmojiBean bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_emoji);
        return new EmojiViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final EmojiBean data) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        holder.tv_emoji_name.setText(data.getF_Title());
        holder.tv_emoji_name.setVisibility(View.GONE);
        // Both sides come from the same x180 dimension, so the decode target is square whatever
        // the source image's size.
        int width = context.getResources().getDimensionPixelSize(R.dimen.x180);
        int height = context.getResources().getDimensionPixelSize(R.dimen.x180);
        // Glide.with(view) ties the request to the lifecycle that hosts that view. Calling into()
        // on a recycled ImageView replaces the load it held for an earlier row.
        // DiskCacheStrategy.NONE skips only the disk cache and leaves Glide's memory cache in use.
        RequestBuilder<Drawable> builder = Glide.with(holder.iv_emoji_pic).load(data.getF_ViewOutUrls()).diskCacheStrategy(DiskCacheStrategy.NONE);//不缓存
        builder.apply(new RequestOptions().override(width, height)).into(holder.iv_emoji_pic);
        holder.itemView.setOnClickListener(v -> itemCallBack.onItemClick(position, data, -1));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemCallBack.onItemCheck(position, data, true);
                // True marks the long press as handled, so no click is delivered after it.
                return true;
            }
        });
    }

    public static class EmojiViewHolder extends RecyclerViewHolder {
        public TextView tv_emoji_name;
        public ImageView iv_emoji_pic;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            tv_emoji_name = itemView.findViewById(R.id.tv_emoji_name);
            iv_emoji_pic = itemView.findViewById(R.id.iv_emoji_pic);
        }
    }

    @Override
    public int getType() {
        return 1;
    }
}
