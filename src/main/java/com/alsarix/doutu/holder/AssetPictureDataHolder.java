/*
 * Shows one image from the app's assets in a picture row, with a mark for the selected state.
 * onCreateViewHolder inflates item_picture into an EmojiViewHolder. onBindViewHolder fills that
 * holder from the String bean and routes taps to the shared itemCallBack.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;
import com.thl.utils.BitmapUtil;

/**
 * @description ：图片展示
 */
public class AssetPictureDataHolder extends RecyclerDataHolder<String> {

    public AssetPictureDataHolder(String bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_picture);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final String data) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        // The Bitmap is obtained from BitmapUtil on the binding thread, using data as given, each
        // time the row is bound.
        Bitmap bitemap = BitmapUtil.getBitmapFromAsset(context, data);
        holder.iv_pic_show.setImageBitmap(bitemap);
        // state 1: item is selected
        if (getHolderState() == 1) {
            // Only selected rows report a check, and they report it again on each rebind.
            // Unselected rows send no check call at all.
            itemCallBack.onItemCheck(position, data, true);
            holder.iv_selected.setVisibility(View.VISIBLE);
        } else {
            holder.iv_selected.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> itemCallBack.onItemClick(position, data, -1));
    }

    public static class EmojiViewHolder extends RecyclerViewHolder {
        public ImageView iv_pic_show;
        public ImageView iv_selected;

        public EmojiViewHolder(View itemView) {
            super(itemView);

            iv_pic_show = itemView.findViewById(R.id.iv_pic_show);
            iv_selected = itemView.findViewById(R.id.iv_selected);
        }
    }

    @Override
    public int getType() {
        return 10;
    }
}
