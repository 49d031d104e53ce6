/*
 * Shows a paged list of emojis of one type, optionally limited to a class id. RecycleHelper drives
 * paging: initData starts a top refresh, and the helper calls onLoadMoreData with the last item,
 * the page index and the page size. onLoadMoreData passes these to HttpMethodUtils.searchEmoji
 * with this activity as the RefreshLoadListener. showData builds one holder per item, replaces or
 * appends rows, and records the cursor or the end of data. Items with F_Type 2 are packages and
 * open EmojiPackageActivity; all other items go straight to EmojiHelper.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.holder.EmojiDataHolder;
import com.alsarix.doutu.holder.EmojiPackageDataHolder;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.utils.HttpMethodUtils;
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

public class EmojiActivity extends BaseAppActivity implements RefreshLoadListener<EmojiBean>{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    TextView tv_no_content;
    RecycleHelper helper;
    RecyclerAdapter adapter;
    int type;
    String title;
    String classId;

    /**
     * The title travels under key_common and the class id under key_bundle. initParams reads them
     * back under the same keys.
     */
    public static void openActivity(Context context, int type, String title, String classId){
        Intent intent = new Intent(context, EmojiActivity.class);
        intent.putExtra("key_type", type);
        intent.putExtra("key_common", title);
        intent.putExtra("key_bundle", classId);
        context.startActivity(intent);
    }

    @Override
    protected void initParams(Intent intent) {
        super.initParams(intent);
        type = intent.getIntExtra("key_type", 0);
        title = intent.getStringExtra("key_common");
        classId = intent.getStringExtra("key_bundle");
    }

    @Override
    public void initializeView() {
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        ll_no_content = findViewById(R.id.ll_no_content);
        tv_no_content = findViewById(R.id.tv_no_content);
        // The title is put into the empty-state message, so initParams must run first.
        tv_no_content.setText("暂无"+title+",去别处看看");

        // Type 2 lists one item per row; every other type uses a three-column grid.
        if (type == 2){
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
            recyclerView.setLayoutManager(gridLayoutManager);
        }

        adapter = new RecyclerAdapter(this);
        recyclerView.setAdapter(adapter);

        helper = new RecycleHelper(this,swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTTOM);
        // Each request asks for 42 items, which fills 14 rows of the three-column grid.
        helper.mPageSize = 42;

    }

    @Override
    public void initData() {
        super.initPubTitleBar(title);
        helper.onRefreshTop();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_emoji_list;
    }

    @Override
    public void onLoadMoreData(EmojiBean lastModel, int index, int pageSize) {
        // The type, class id and cursor are all sent with each page request, so every page stays
        // in the same category.
        HttpMethodUtils.searchEmoji(this, type, index, pageSize,lastModel, classId, this);
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<EmojiBean> result, int pageNum, int pageSize) {
        List<RecyclerDataHolder> dataHolderList= new ArrayList<>();
        for (EmojiBean emojiBean: result) {
            RecyclerDataHolder holder;
            // Packages and single images get different row holders. The click callback below
            // branches on the same F_Type test.
            if (emojiBean.getF_Type() == 2){
                holder = new EmojiPackageDataHolder(emojiBean);
            }else{
                holder = new EmojiDataHolder(emojiBean);
            }
            holder.setItemCallBack(new RecycleItemCallBack<EmojiBean>() {
                @Override
                public void onItemClick(int position, EmojiBean data, int mode) {
                    if (data.getF_Type() == 2){
                        //套图进入套图列表
                        EmojiPackageActivity.openActivity(EmojiActivity.this, data);
                    }else{
                        //直接处理图片
                        EmojiHelper.dealEmoji(EmojiActivity.this,data);

                    }
                }
            });
            dataHolderList.add(holder);
        }
        // Page 1 replaces every row and toggles the empty view. Later pages only append, so the
        // empty view keeps the state set by page 1.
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

        // An empty page marks the end of data. Otherwise the last item becomes the cursor sent
        // back as lastModel on the next load. After a full page of 42, for example, item 42 is
        // stored; if the next page is empty, the end is set.
        helper.refreshComplete();
        if (result.isEmpty()) {
            helper.setNoMore(true);
        } else {
            helper.setLastModel(result.get(result.size() - 1));

        }
    }
}
