/*
 * Lists the user's collected emojis in a three-column grid backed by LitePal records, paged by
 * RecycleHelper. initData starts a refresh from the top, and RecycleHelper then calls
 * onLoadMoreData. That method queries EmojiUtil and passes the rows to showData, which replaces or
 * extends the adapter. Tapping an item hands it to EmojiHelper, while the check action asks for
 * confirmation, deletes that record and reloads from page one. The title menu clears every
 * collected record.
 */
package com.alsarix.doutu.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.CancelLoveDialog;
import com.alsarix.doutu.helper.EmojiHelper;
import com.alsarix.doutu.holder.EmojiDataHolder;
import com.alsarix.doutu.ui.HomeActivity;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.EmojiCollectBean;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.doutuframe.utils.EmojiUtil;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 收藏
 */
public class CollectionFragment extends BaseAppFragment implements RefreshLoadListener<EmojiCollectBean> {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    RecyclerAdapter adapter;
    /**
     * Drives paging in both swipe directions and calls back into this fragment through
     * RefreshLoadListener.
     */
    RecycleHelper helper;

    @Override
    public void initializeView() {
        super.initPubTitleBar("收藏", true);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        ll_no_content = rootView.findViewById(R.id.ll_no_content);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        helper = new RecycleHelper<EmojiCollectBean>(this, swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTH);
        // A page size of 30 fills ten rows of the three-column grid on each load.
        helper.mPageSize = 30;
    }

    @Override
    public void onClick(View view) {
        // The title menu deletes every EmojiCollectBean row and then calls initData, so the grid
        // reloads and shows the empty state. Any other click routed here opens HomeActivity.
        if (view.getId() == R.id.pub_title_menu) {
            LitePal.deleteAll(EmojiCollectBean.class);
            initData();
        } else {
            startActivity(new Intent(getContext(), HomeActivity.class));
        }
    }

    @Override
    public void initData() {
        helper.onRefreshTop();
        loadNewAd();
    }

    private void loadNewAd() {
        // The interstitial ad is requested only when the stored is_agreement value equals 1.
        if (PreferenceConfig.getKeyValue("is_agreement",Integer.class)==1){
            //全屏插屏广告
            NewInterstitialAdvertHelper interstitialAdvertHelper = new NewInterstitialAdvertHelper(new WeakReference<AppCompatActivity>((BaseAppActivity) getActivity()),"newinsert");
            interstitialAdvertHelper.loadNewInterstitialAd();
        }
    }

    @Override
    public void onLoadMoreData(EmojiCollectBean queryBean, int pageCurrent, int pageSize) {
        // Only queryBean and the page size reach the query; pageCurrent is used only by showData,
        // to choose between replacing and appending.
        List<EmojiCollectBean> dataList = EmojiUtil.searchCollect(queryBean, pageSize);
        showData(dataList, pageCurrent, pageSize);
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<EmojiCollectBean> dataList, int pageCurrent, int pageSize) {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (EmojiCollectBean data : dataList) {
            EmojiDataHolder dataHolder = new EmojiDataHolder(data);
            dataHolder.setItemCallBack(new RecycleItemCallBack<EmojiCollectBean>() {
                @Override
                public void onItemClick(int position, EmojiCollectBean data, int childPosition) {
                    EmojiHelper.dealEmoji((BaseAppActivity) getActivity(), data);
                }

                @Override
                public void onItemCheck(int position, EmojiCollectBean data, boolean isCheck) {
                    new CancelLoveDialog(getContext(), new CancelLoveDialog.CancelLoveListener() {
                        @Override
                        public void doSure() {
                            data.delete();
                            // After the record is removed, the list is reloaded from page one
                            // rather than patched, so positions and the empty view follow the
                            // database again.
                            helper.onRefreshTop();
                        }
                    }).show();
                }
            });
            dataHolders.add(dataHolder);
        }
        // Page 1 replaces the adapter content and toggles the empty view, while later pages only
        // append, so the empty view depends on the first page alone. For example, 0 rows on page 1
        // shows ll_no_content, while 0 rows on page 3 keeps the existing items and only marks the
        // end.
        if (pageCurrent == 1) {
            if (dataList.isEmpty()) {
                ll_no_content.setVisibility(View.VISIBLE);
            } else {
                ll_no_content.setVisibility(View.GONE);
            }
            adapter.setDataHolders(dataHolders);
        } else {
            adapter.addDataHolders(dataHolders);
        }
        // This code sets the no-more flag only for an empty page; a short page, such as 12 of 30
        // rows, is not marked here. refreshComplete runs in every case, which ends the refresh or
        // load.
        if (dataList.isEmpty()) helper.setNoMore(true);
        helper.refreshComplete();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_list;
    }
}
