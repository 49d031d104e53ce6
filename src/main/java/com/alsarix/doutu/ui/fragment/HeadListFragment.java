/*
 * Shows the stored head pictures in a two-column grid read from the local LitePal database, with
 * pull-to-refresh driven by a RecycleHelper. initData asks the helper to refresh. The listener
 * callback onLoadMoreData queries HeadBean rows and hands them to showData, which rebuilds the
 * whole adapter. Each item can be deleted after confirmation or opened in a share dialog, and the
 * title menu clears every stored row.
 */
package com.alsarix.doutu.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ShareImageDialog;
import com.alsarix.doutu.holder.HeadDataHolder;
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

public class HeadListFragment extends BaseAppFragment implements RefreshLoadListener<HeadBean> {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecycleHelper helper;
    RecyclerAdapter adapter;
    LinearLayout ll_no_content;

    @Override
    public void initializeView() {
        super.initPubTitleBar("头像作品",true);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        ll_no_content = rootView.findViewById(R.id.ll_no_content);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The fragment itself is the RefreshLoadListener, so the helper's refresh and load
        // requests come back into onLoadMoreData and noMoreData.
        helper = new RecycleHelper(this, swipeRefreshLayout, SwipeRefreshLayoutDirection.TOP);
        helper.mPageSize = 30;

    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_list;
    }

    @Override
    public void onClick(View v) {
        // The title bar menu deletes every stored head picture and then reloads, so the grid falls
        // to its empty state. Any other click opens HomeActivity.
        if (v.getId() == R.id.pub_title_menu) {
            LitePal.deleteAll(HeadBean.class);
            initData();
        } else {
            startActivity(new Intent(getContext(), HomeActivity.class));
        }
    }

    @Override
    public void initData() {
        helper.onRefreshTop();
    }

    @Override
    public void onLoadMoreData(HeadBean bean, int page, int pageSize) {
        List<HeadBean> headBeans = LitePal.where("").find(HeadBean.class);
        showData(headBeans, page, pageSize);

    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<HeadBean> list, int page, int pageSize) {
        // Each call builds a fresh holder list and replaces the adapter's contents rather than
        // appending to them.
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (HeadBean bean : list) {
            HeadDataHolder dataHolder = new HeadDataHolder(bean);
            dataHolder.setItemCallBack(new RecycleItemCallBack<HeadBean>() {
                @Override
                public void onItemClick(int position, HeadBean dataBean, int viewId) {
                    // Deleting needs confirmation, and the dialog cannot be closed by back or an
                    // outside tap, only by its two buttons. The database row is removed first,
                    // then the holder at the clicked position.
                    if (viewId == R.id.ll_delete){
                        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                        builder.setMessage("删除订单头像将无法恢复数据");
                        builder.setPositiveButton("确定",(dialog,which)->{
                            dataBean.delete();
                            adapter.removeDataHolder(position);
                        });
                        builder.setNegativeButton("取消",null);
                        builder.setCancelable(false);
                        builder.show();
                    }else{
                        // Any other tap inside the item opens the share dialog with the image's
                        // local file path.
                        new ShareImageDialog(getActivity()).setImgPath(dataBean.getLocalPath()).show();
                    }
                }
            });
            dataHolders.add(dataHolder);
        }
        // The placeholder depends on the whole list: an empty result shows it, and even one row
        // hides it.
        if (list.isEmpty()) {
            ll_no_content.setVisibility(View.VISIBLE);
        } else {
            ll_no_content.setVisibility(View.GONE);
        }
        adapter.setDataHolders(dataHolders);
        // Tells the helper that this refresh has finished.
        helper.refreshComplete();
    }


}
