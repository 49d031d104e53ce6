/*
 * Shows one frame image in a square cell whose width is set equal to its laid-out height. The
 * image is a String that Glide loads. No click or check handling is attached to the row.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class FrameDataHolder extends RecyclerDataHolder<String> {

    public FrameDataHolder(String bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_frame);
        return new EmojiViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final Context context, final int position, RecyclerView.ViewHolder viewHolder, final String data) {
        final EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        // post defers the work until after the view has been laid out, when getHeight() returns
        // the real height. If this ran directly at bind time, the height could still be 0.
        holder.iv_pic_show.post(new Runnable() {
            @Override
            public void run() {
                //设置宽度等于高度
                ViewGroup.LayoutParams layoutParams = holder.iv_pic_show.getLayoutParams();
                layoutParams.width=holder.iv_pic_show.getHeight();
                holder.iv_pic_show.setLayoutParams(layoutParams);
                // Loading after the resize lets Glide size the request to the new square bounds.
                Glide.with(context).load(data).into(holder.iv_pic_show);
            }
        });

    }

    public static class EmojiViewHolder extends RecyclerViewHolder {
        public ImageView iv_pic_show;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            iv_pic_show = itemView.findViewById(R.id.iv_pic_show);
        }
    }

    @Override
    public int getType() {
        return 4;
    }
}
