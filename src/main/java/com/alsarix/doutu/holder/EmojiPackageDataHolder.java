/*
 * Builds one emoji package row: a title plus a horizontal RecyclerView of that package's
 * thumbnails. Each bind creates a fresh RecyclerAdapter and fills it with one
 * EmojiSingleDataHolder per EmojiPackageBean found for the bean's F_Id. The title area opens
 * EmojiPackageActivity for the whole package.
 */
package com.alsarix.doutu.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.ui.EmojiPackageActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiPackageBean;
import com.thl.doutuframe.utils.EmojiUtil;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackageDataHolder extends RecyclerDataHolder<EmojiBean> {

    public EmojiPackageDataHolder(EmojiBean bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_emoji_package);
        return new EmojiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Context context, final int position, RecyclerView.ViewHolder viewHolder, final EmojiBean data) {
        EmojiViewHolder holder = (EmojiViewHolder) viewHolder;
        holder.tv_name.setText(data.getF_Title());
        // The layout manager and adapter are replaced on every bind, so a recycled row never keeps
        // the thumbnails of the package it showed before.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(context);
        holder.recyclerView.setAdapter(recyclerAdapter);
        // The lookup is keyed by data.getF_Id(). An empty result adds no child holders, while the
        // title and its tap still work.
        List<EmojiPackageBean> packageBeans = EmojiUtil.searchEmojiPackageBean(true, data.getF_Id(), null, 36);
        List<RecyclerDataHolder> holders = new ArrayList<>();
        EmojiSingleDataHolder dataHolder;
        for (EmojiPackageBean emojiPackageBean : packageBeans) {
            // false is passed as the child's showtv_emoji_name flag.
            dataHolder = new EmojiSingleDataHolder(emojiPackageBean, false);
            // This callback maps any onItemClick a child reports to the outer row. It sends this
            // holder's position and package bean with -1, and drops the child's index and
            // EmojiPackageBean.
            dataHolder.setItemCallBack(new RecycleItemCallBack<EmojiPackageBean>() {
                @Override
                public void onItemClick(int index, EmojiPackageBean emojiPackageBean, int other) {
                    EmojiPackageDataHolder.this.itemCallBack.onItemClick(position, data, -1);
                }
            });
            holders.add(dataHolder);
        }
        recyclerAdapter.setDataHolders(holders);
        // The title area opens the package screen directly through
        // EmojiPackageActivity.openActivity, not through itemCallBack.
        holder.iv_title.setOnClickListener(v -> {
            EmojiPackageActivity.openActivity(context, data);
        });
    }

    public static class EmojiViewHolder extends RecyclerViewHolder {
        public TextView tv_name;
        public RecyclerView recyclerView;
        public LinearLayout iv_title;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            iv_title = itemView.findViewById(R.id.iv_title);
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}
