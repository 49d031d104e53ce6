/*
 * Shows a single emoji from an EmojiPackageBean as a rounded, center-cropped square thumbnail. It
 * does not call itemCallBack. Instead, a tap hands the bean to EmojiHelper.dealEmoji, with the
 * bind context used as the activity.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.alsarix.doutu.R;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.util.GlideRoundTransform;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiPackageBean;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

public class EmojiSingleDataHolder extends RecyclerDataHolder<EmojiPackageBean> {

    boolean showtv_emoji_name;//显示表情包名称

    public EmojiSingleDataHolder(EmojiPackageBean bean, boolean showtv_emoji_name) {
        super(bean);
        this.showtv_emoji_name = showtv_emoji_name;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_emoji);
        return new EmojiViewHolder(view);
    }


    @Override
    public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder viewHolder, EmojiPackageBean data) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        // Both sides use the x180 dimension, giving a square target size for the decode.
        int width = context.getResources().getDimensionPixelSize(R.dimen.x180);
        int height = context.getResources().getDimensionPixelSize(R.dimen.x180);
        // IMMEDIATE gives this load Glide's highest priority. NONE turns off only the disk cache
        // and leaves the memory cache on. The rounding transform is built with the arguments 10
        // and 0, as GlideRoundTransform defines them.
        RequestOptions options = new RequestOptions().centerCrop().priority(Priority.IMMEDIATE)
                .diskCacheStrategy(DiskCacheStrategy.NONE)// 禁用掉 Glide 的缓存功能
                .override(width, height).transform(new GlideRoundTransform(10, 0));
        Glide.with(holder.iv_emoji_pic).load(data.getF_ViewOutUrls()).apply(options).into(holder.iv_emoji_pic);
        // The name view is hidden on every bind and then given the title text.
        holder.tv_emoji_name.setVisibility(View.GONE);
        holder.tv_emoji_name.setText(data.getF_Title());
        // The context must be a BaseAppActivity. Any other Context makes the cast throw
        // ClassCastException when the row is tapped, not when it binds.
        holder.itemView.setOnClickListener(v -> EmojiHelper.dealEmoji((BaseAppActivity) context, data));
    }

    public static class EmojiViewHolder extends RecyclerViewHolder {
        public ImageView iv_emoji_pic;
        public TextView tv_emoji_name;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            iv_emoji_pic = itemView.findViewById(R.id.iv_emoji_pic);
            tv_emoji_name = itemView.findViewById(R.id.tv_emoji_name);
        }
    }

    @Override
    public int getType() {
        return 3;
    }
}
