/*
 * Renders one order for a HeadBean: picture, order number, title, price and creation date, plus
 * delete, copy and confirm controls. Delete and confirm are passed out through
 * itemCallBack.onItemClick with different extra codes. Copy is handled in place: it writes the
 * order number to the system clipboard and shows a toast.
 */
package com.alsarix.doutu.holder;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alsarix.doutu.R;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RecyclerViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDataHolder extends RecyclerDataHolder<HeadBean> {

    public OrderDataHolder(HeadBean bean) {
        super(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent, int viewType) {
        View view = createView(context, parent, R.layout.item_head_order);
        return new HeadViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final Context context, final int position, RecyclerView.ViewHolder viewHolder, final HeadBean data) {
        HeadViewHolder holder = (HeadViewHolder) viewHolder;
        Glide.with(holder.ivPicShow).load(data.getLocalPath()).into(holder.ivPicShow);
        holder.tvOrderNumber.setText("订单号：" + data.getOrder_no());
        holder.tvTitle.setText(data.getHead_title());
        holder.tvOrderPrice.setText("￥" + data.getPrice());
        // A new SimpleDateFormat is built on each bind and uses the device's default time zone and
        // locale, so the same create_time can show as a different day on different devices. The
        // pattern gives a four-digit year, a two-digit month and a two-digit day joined by
        // slashes.
        holder.tvOrderTime.setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date(data.getCreate_time())));
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is the delete code and the confirm button below sends 0, so the receiver must
                // branch on this value.
                itemCallBack.onItemClick(position, data, -1);
            }
        });

        holder.ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service is fetched from the bind context at tap time, and setText
                // replaces whatever the clipboard held.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(data.getOrder_no());
                Toast.makeText(context, "订单号:" + data.getOrder_no() + "已复制至剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        holder.btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCallBack.onItemClick(position, data, 0);
            }
        });


    }

    /**
     * The fields are private, but the outer class can still reach them because this class is
     * nested inside it.
     */
    public static class HeadViewHolder extends RecyclerViewHolder {
        private TextView tvOrderNumber;
        private ImageView ivDelete;
        private ImageView ivPicShow;
        private TextView tvTitle;
        private TextView tvOrderPrice;
        private TextView tvOrderTime;
        private ImageView ivCopy;
        private Button btConfirm;

        public HeadViewHolder(View itemView) {
            super(itemView);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            ivPicShow = itemView.findViewById(R.id.iv_pic_show);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvOrderPrice = itemView.findViewById(R.id.tv_order_price);
            tvOrderTime = itemView.findViewById(R.id.tv_order_time);
            ivCopy = itemView.findViewById(R.id.iv_copy);
            btConfirm = itemView.findViewById(R.id.bt_confirm);

        }
    }

    @Override
    public int getType() {
        return 20;
    }
}
