/*
 * Shows the locally stored HeadBean rows (the order avatars) in a single-column list, with an
 * image preview on tap and deletion after confirmation. initData asks the RecycleHelper for a top
 * refresh, and onLoadMoreData reads every row from LitePal and passes them straight to showData.
 * showData rebuilds the adapter and reports completion. Each load replaces the whole list, so the
 * page number never changes what is shown.
 */
package com.alsarix.doutu.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.holder.OrderDataHolder;
import com.alsarix.doutu.ui.HomeActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class OrderListFragment extends BaseAppFragment implements RefreshLoadListener<HeadBean> {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    RecycleHelper helper;
    RecyclerAdapter adapter;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_list;
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("订单",true);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        ll_no_content = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Only the TOP direction is passed here, unlike the creations grid; in any case showData
        // treats every result as a full replacement.
        helper = new RecycleHelper(this,swipeRefreshLayout, SwipeRefreshLayoutDirection.TOP);
        helper.mPageSize = 30;
    }

    @Override
    public void onClick(View view) {
        // The title menu clears the HeadBean table (the orders) and reloads. Any other click routed
        // here opens HomeActivity.
        if(view.getId() == R.id.pub_title_menu){
            LitePal.deleteAll(HeadBean.class);
            initData();
        }else {
            startActivity(new Intent(getContext(), HomeActivity.class));
        }
    }

    @Override
    public void initData() {
        helper.onRefreshTop();
    }

    @Override
    public void onLoadMoreData(HeadBean lastModel, int page, int pageSize) {
        // Reads all HeadBean rows on each call; page and pageSize are not used, so the 30 set on
        // the helper has no effect.
        List<HeadBean> headBeans = LitePal.where("").find(HeadBean.class);
        showData(headBeans,page,pageSize );
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了",Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List data, int page, int pageSize) {
        List<RecyclerDataHolder> mData = new ArrayList<>();
        for (HeadBean bean:(List<HeadBean>) data){
            OrderDataHolder holder = new OrderDataHolder(bean);
            holder.setItemCallBack(new RecycleItemCallBack<HeadBean>() {
                @Override
                public void onItemClick(int index, HeadBean image, int type) {
                    // A type of -1 from the holder selects the delete path; any other type opens
                    // the preview.
                    if(type == -1 ){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("删除订单头像将无法恢复数据");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                image.delete();
                                // After deleting the row, removes only the clicked holder by its
                                // index, with no reload, unlike the creations grid.
                                adapter.removeDataHolder(index);
                            }
                        });
                        builder.setNegativeButton("取消",null);
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons; the negative button has no listener and just closes it.
                        builder.setCancelable(false);
                        builder.show();
                    }else {
                        ImageDialog dialog = new ImageDialog(getContext());
                        // The preview is given the bean's local path.
                        dialog.setImageUrl(image.getLocalPath()).show();
                    }

                }
            });
            mData.add(holder);
        }
        // The empty-state view is updated on every load, since every load is a full replacement.
        if(data.isEmpty()){
            ll_no_content.setVisibility(View.VISIBLE);
        }else {
            ll_no_content.setVisibility(View.GONE);
        }
        adapter.setDataHolders(mData);
        // Tells the helper the load has finished; this screen never calls setNoMore.
        helper.refreshComplete();
    }
}
