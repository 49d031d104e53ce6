/*
 * Renders one emoji category row, using its type1 text as the label and an icon picked from four
 * known labels. A tap calls itemCallBack.onItemClick and a long press calls onItemCheck, both with
 * the row's position and ClassBean. The tap passes -1 as the extra argument and the long press
 * passes true.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.thl.doutuframe.bean.ClassBean;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

/**
 * @description ：列表展示表情包的种类
 */
public class EmojiClassHolder extends RecyclerDataHolder<ClassBean> {

    public EmojiClassHolder(ClassBean bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_emoji_class);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final ClassBean mClassBean) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        holder.tv_emoji_name.setText(mClassBean.getType1());
        // The icon is chosen by exact string match against the four labels below and is set as the
        // background, not the image. A label that matches none leaves the background as it was,
        // which on a recycled view is the previous row's icon.
        if (mClassBean.getType1().equals("GIF表情包")) {
            holder.iv_emoji_pic.setBackgroundResource(R.mipmap.icon_home_gif);
        } else if (mClassBean.getType1().equals("斗图表情包")) {
            holder.iv_emoji_pic.setBackgroundResource(R.mipmap.icon_home_doutubiaoqing);
        } else if (mClassBean.getType1().equals("恶搞表情包")) {
            holder.iv_emoji_pic.setBackgroundResource(R.mipmap.icon_home_egao);
        } else if (mClassBean.getType1().equals("最热表情包")) {
            holder.iv_emoji_pic.setBackgroundResource(R.mipmap.icon_home_hot);
        }
        holder.itemView.setOnClickListener(v -> itemCallBack.onItemClick(position, mClassBean, -1));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemCallBack.onItemCheck(position, mClassBean, true);
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same gesture.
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
