/*
 * Lists the saved EmojiMakeBean rows from the local LitePal store in a three-column grid and lets
 * the user share or delete them. The RecycleHelper gets this fragment as its listener and drives
 * loading: initData asks it for a top refresh, the page arguments of onLoadMoreData come from it,
 * and that method hands the rows to showData. showData builds one holder per row, fills the
 * adapter and reports back to the helper. Deleting one item and clearing all rows both end in a
 * reload from the top.
 */
package com.alsarix.doutu.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.ShareEmojiDialog;
import com.alsarix.doutu.holder.EmojiDataHolder;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.EmojiMakeBean;
import com.thl.doutuframe.utils.EmojiUtil;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;
import com.thl.thl_advertlibrary.dialog.PermissionExplainDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MakeFragment extends BaseAppFragment implements RefreshLoadListener<EmojiMakeBean> {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    TextView tv_no_content;
    RecycleHelper helper;
    RecyclerAdapter adapter;
    /**
     * Dismissed and released only in onBack; it is set to null there so a later back press skips
     * it.
     */
    private PermissionExplainDialog permissionExplainDialog;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_list;
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("我的制作",true);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        ll_no_content = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        tv_no_content = (TextView) rootView.findViewById(R.id.tv_no_content);
        tv_no_content.setText("您还未制作，快去制作自己的表情包吧");
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));
        adapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        helper = new RecycleHelper(this,swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTH);
        // Although a page size of 30 is set, onLoadMoreData and showData ignore their pageSize
        // argument, so page 1 carries every saved row: 45 rows, for example, arrive as one page.
        helper.mPageSize = 30;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.pub_title_menu){
            // Removes every saved creation at once, with no confirmation, then reloads so the grid
            // and the empty-state view match the now empty table.
            LitePal.deleteAll(EmojiMakeBean.class);
            initData();
        }
    }

    @Override
    public void onBack() {
        super.onBack();
        if(permissionExplainDialog != null){
            permissionExplainDialog.dismiss();
            permissionExplainDialog = null;
        }
    }

    @Override
    public void initData() {
        helper.onRefreshTop();

    }

    @Override
    public void onLoadMoreData(EmojiMakeBean lastModel, int page, int pageSize) {
        // Reads straight from the local LitePal table on the calling thread, with no network step.
        // Page 1 holds every row, so a later page is empty.
        List<EmojiMakeBean> makeBeans = page == 1 ? LitePal.findAll(EmojiMakeBean.class) : new ArrayList<EmojiMakeBean>();
        // Runs synchronously, so the adapter is already updated when onLoadMoreData returns.
        showData(makeBeans,page,pageSize );
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List data, int page, int pageSize) {
        // Each bean gets its own holder and callback, and the callback captures that bean, so
        // clicks and deletes act on that row.
        List<RecyclerDataHolder> mData = new ArrayList<>();
        for (EmojiMakeBean bean:(List<EmojiMakeBean>) data){
            EmojiDataHolder holder = new EmojiDataHolder(bean);
            holder.setItemCallBack(new RecycleItemCallBack<EmojiMakeBean>() {
                @Override
                public void onItemClick(int index, EmojiMakeBean image, int type) {
                    ShareEmojiDialog dialog = new ShareEmojiDialog(getActivity());
                    dialog.setDataBean(image)
                            .show();
                }

                @Override
                public void onItemCheck(int index, EmojiMakeBean image, boolean isChecked) {
                    // The check callback serves as a delete request: EmojiUtil.removeMake receives
                    // a listener that deletes the row and then reloads from the top, so the whole
                    // grid is rebuilt rather than one holder removed.
                    EmojiUtil.removeMake(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            image.delete();
                            helper.onRefreshTop();
                        }
                    });

                }
            });
            mData.add(holder);
        }
        // An empty result marks the end of the data. Once a page after the first comes back empty,
        // the helper is told there are no more pages; an empty page 1 sets this too.
        if(data.isEmpty())helper.setNoMore(true);
        // Page 1 replaces all holders and updates the empty-state view. Any other page appends and
        // leaves that view as it is.
        if(page == 1){
            if(data.isEmpty()){
                ll_no_content.setVisibility(View.VISIBLE);
            }else {
                ll_no_content.setVisibility(View.GONE);
            }
            // Example: with 12 saved rows, page 1 builds 12 holders, hides the empty view and
            // replaces the adapter contents; a following page 2 is empty, appends nothing and sets
            // no-more.
            adapter.setDataHolders(mData);
        }else {
            adapter.addDataHolders(mData);
        }
        // Reached on every path, empty pages included, so the helper always learns that this load
        // has finished.
        helper.refreshComplete();
    }

}
