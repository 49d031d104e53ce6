/*
 * Lists the images inside one emoji package, which arrives as a Serializable EmojiBean from
 * openActivity. onLoadMoreData calls EmojiUtil.searchEmojiPackageBean directly with the package
 * id, the last shown item and the page size, and passes the returned list straight to showData.
 * showData fills a three-column grid and updates the paging state. Tapping an image hands it to
 * EmojiHelper.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.holder.EmojiDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.bean.EmojiPackageBean;
import com.thl.doutuframe.utils.EmojiUtil;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class EmojiPackageActivity extends BaseAppActivity implements RefreshLoadListener<EmojiPackageBean>{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    RecycleHelper helper;
    RecyclerAdapter adapter;
    EmojiBean emojiBean;


    public static void openActivity(Context context, EmojiBean emojiBean){
        // A null bean starts nothing, because initData needs its title and id.
        if (emojiBean == null){
            return;
        }
        Intent intent = new Intent(context, EmojiPackageActivity.class);
        intent.putExtra("key_common", emojiBean);
        context.startActivity(intent);
    }

    @Override
    protected void initParams(Intent intent) {
        // Reads back the bean stored by openActivity under key_common. Both the title and the
        // package id come from it.
        emojiBean = (EmojiBean) intent.getSerializableExtra("key_common");
    }

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        ll_no_content = findViewById(R.id.ll_no_content);

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
            recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new RecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        helper = new RecycleHelper(this,swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTH);
        // 30 items per page fills 10 rows of the three-column grid.
        helper.mPageSize = 30;

    }

    @Override
    public void initData() {
        super.initPubTitleBar(emojiBean.getF_Title());
        helper.onRefreshTop();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_list;
    }

    @Override
    public void onLoadMoreData(EmojiPackageBean lastModel, int index, int pageSize) {
        // Runs on the calling thread and returns the list directly, so showData is reached within
        // this same call.
        List<EmojiPackageBean> packageBeanList = EmojiUtil.searchEmojiPackageBean(true, emojiBean.getF_Id(), lastModel, pageSize);
        showData(packageBeanList, index, pageSize);
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<EmojiPackageBean> result, int pageNum, int pageSize) {
        List<RecyclerDataHolder> dataHolderList= new ArrayList<>();
        for (EmojiPackageBean emojiBean: result) {
            // This loop variable shadows the emojiBean field inside the loop; the field still
            // holds the package.
            RecyclerDataHolder holder= new EmojiDataHolder(emojiBean);
            holder.setItemCallBack(new RecycleItemCallBack<EmojiPackageBean>() {
                @Override
                public void onItemClick(int position, EmojiPackageBean data, int mode) {
                    //直接处理图片
                        EmojiHelper.dealEmoji(EmojiPackageActivity.this,data);
                }
            });
            dataHolderList.add(holder);
        }
        // The end flag and the cursor are set before the rows change. An empty page sets no-more;
        // otherwise the last item becomes the next lastModel.
        if (result.isEmpty()) {
            helper.setNoMore(true);
        }
        if (!result.isEmpty()) {
            helper.setLastModel(result.get(result.size() - 1));
        }
        // Page 1 replaces the rows and shows the empty view only when the package returned
        // nothing. Later pages append.
        if (pageNum == 1) {
            if (result.isEmpty()){
                ll_no_content.setVisibility(View.VISIBLE);
            }else {
                ll_no_content.setVisibility(View.GONE);
            }
            adapter.setDataHolders(dataHolderList);
        } else {
            adapter.addDataHolders(dataHolderList);
        }

        helper.refreshComplete();

    }
}
