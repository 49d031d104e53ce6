/*
 * Shows a swipe-refreshable list of emoji items fetched by a search request, configured by a type,
 * a title and a class id passed in as fragment arguments. initializeView reads the arguments,
 * picks a one-column list for type 2 or a three-column grid otherwise, and builds the adapter and
 * the RecycleHelper. initData starts the first load through that helper. onLoadMoreData sends the
 * search with this fragment as the listener, and showData wraps the returned beans in holders that
 * replace the list on page 1 and are appended on later pages.
 */
package com.alsarix.doutu.ui.fragment;

import android.os.Bundle;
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
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.EmojiBean;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.RefreshLoadListener;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EmojiFragment extends BaseAppFragment implements RefreshLoadListener<EmojiBean> {

    RecyclerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    RecycleHelper helper;
    LinearLayout ll_no_content;
    TextView tv_no_content;
    int type;
    String title;
    String classId;

    /**
     * The bundle keys must match those read in initializeView; the class id is stored under
     * "key_bundle".
     */
    public static EmojiFragment newInstance(int type, String title, String classId) {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_type", type);
        bundle.putString("key_common", title);
        bundle.putString("key_bundle", classId);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    @Override
    public void initializeView() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        ll_no_content = (LinearLayout) rootView.findViewById(R.id.ll_no_content);
        tv_no_content = (TextView) rootView.findViewById(R.id.tv_no_content);
        // With no arguments, type stays 0 (grid) and title stays null, so the empty message reads
        // "暂无null,去别处看看".
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("key_type", 0);
            title = bundle.getString("key_common");
            classId = bundle.getString("key_bundle");
        }
        tv_no_content.setText("暂无" + title + ",去别处看看");
        // Only type 2 gets a single column; every other value, including 0, gets a grid of 3
        // columns.
        if (type == 2) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        }
        adapter = new RecyclerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The helper is created here, so initData must run after initializeView or it dereferences
        // a null helper.
        helper = new RecycleHelper<>(this, swipeRefreshLayout, SwipeRefreshLayoutDirection.BOTTOM);
        // Sets the helper's page size to 400 items.
        helper.mPageSize = 400;
    }

    @Override
    public void initData() {
        helper.onRefreshTop();
    }

    @Override
    public void onLoadMoreData(EmojiBean emojiBean, int page, int pageSize) {
        // The page arrives in showData, which ends the refresh and marks the end of the list.
        HttpMethodUtils.searchEmoji(getContext(), type, page, pageSize, emojiBean, classId, this);
    }

    @Override
    public void noMoreData() {
        showToast("已经加载完了", Toast.LENGTH_SHORT);
    }

    @Override
    public void showData(List<EmojiBean> list, int page, int pageSize) {
        // Shuffles the caller's list in place, so item order differs on every load. The last
        // model saved below is the oldest item, not the last one shown.
        Collections.shuffle(list);
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (EmojiBean b : list) {
            RecyclerDataHolder<EmojiBean> recyclerDataHolder;
            // Beans with F_Type 2 are shown as package holders; any other type is shown as a
            // single emoji holder.
            if (b.getF_Type() == 2) {
                recyclerDataHolder = new EmojiPackageDataHolder(b);
            } else {
                recyclerDataHolder = new EmojiDataHolder(b);
            }
            recyclerDataHolder.setItemCallBack(new RecycleItemCallBack<EmojiBean>() {
                @Override
                public void onItemClick(int position, EmojiBean emojiBean, int viewId) {
                    // Taps on package items do nothing. Other items go to EmojiHelper, and the
                    // host activity must be a BaseAppActivity or the cast throws
                    // ClassCastException.
                    if (emojiBean.getF_Type() == 2) {
                        return;
                    }
                    EmojiHelper.dealEmoji((BaseAppActivity) getActivity(), emojiBean);
                }
            });
            dataHolders.add(recyclerDataHolder);
        }
        // The empty view is updated only on page 1, so an empty later page does not show it.
        if (page == 1) {
            if (list.isEmpty()) {
                ll_no_content.setVisibility(View.VISIBLE);
            } else {
                ll_no_content.setVisibility(View.GONE);
            }
            adapter.setDataHolders(dataHolders);
        } else {
            adapter.addDataHolders(dataHolders);
        }

        // The refresh indicator is stopped on every result, whether or not the page has items.
        helper.refreshComplete();
        if (list.isEmpty()) {
            helper.setNoMore(true);
        } else {
            // The minimum is taken by modify date. For example, with dates 3, 1 and 2, the item
            // dated 1 is stored as the last model, whatever its position after the shuffle.
            helper.setLastModel(Collections.min(list, (a, b) -> a.getF_ModifyDate().compareTo(b.getF_ModifyDate())));
        }
    }

    @Override
    public int thisLayoutResourceId() {
        // This layout must contain the four view ids looked up in initializeView.
        return R.layout.fragment_list;
    }
}
