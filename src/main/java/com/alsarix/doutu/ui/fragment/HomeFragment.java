/*
 * Builds the home screen from three parts: an advert banner, a four-column grid of emoji
 * categories fetched from the server, and one cached EmojiFragment below them. initData starts all
 * three in turn. The category request completes asynchronously and fills the grid only on a
 * non-empty response. Banner pages live in advertList. showAdvertModel rebuilds that list and
 * onAdvertClosed trims it when an advert is closed. onResume starts the banner's autoplay and
 * onStop stops it.
 */
package com.alsarix.doutu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.holder.EmojiClassHolder;
import com.alsarix.doutu.ui.DoutuActivity;
import com.alsarix.doutu.ui.EmojiActivity;
import com.alsarix.doutu.ui.EmojiSearchActivity;
import com.alsarix.doutu.ui.HomeActivity;
import com.alsarix.doutu.util.XBanner;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.thl.doutuframe.base.BaseAppFragment;
import com.thl.doutuframe.bean.ClassBean;
import com.thl.doutuframe.custom.BannerImageInfo;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.framework.common.FragmentCacheManager;
import com.thl.recycleviewutils.RecycleHelper;
import com.thl.recycleviewutils.RecycleItemCallBack;
import com.thl.recycleviewutils.RecyclerDataHolder;
import com.thl.recycleviewutils.adapter.RecyclerAdapter;
import com.thl.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.thl.thl_advertlibrary.helper.BannerAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomeFragment extends BaseAppFragment {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout ll_no_content;
    TextView tv_no_content;
    RecycleHelper helper;
    /**
     * Categories kept from server responses. Matching entries are appended on each response, and
     * nothing here clears the list.
     */
    private List<ClassBean> emojiClass = new ArrayList<>();
    /**
     * One title per cached EmojiFragment. Each title's index is also the cache key that
     * setCurrentFragment selects by.
     */
    private String[] titlesMy = {"GIF表情包"};
    private RecyclerView recyclerview_cate;
    private RecyclerAdapter adapter;
    private XBanner mXBanner;//Banner
    private RelativeLayout rl_content;
    private HomeActivity context;
    private FragmentCacheManager fragmentCacheManager;
    /**
     * Index into titlesMy of the fragment shown first.
     */
    private int emojiType = 0;


    BannerAdvertHelper advertHelper;


    private BannerAdvertHelper bannerAdvertHelper;

    @Override
    public void initializeView() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        context = (HomeActivity) getActivity();
        rootView.findViewById(R.id.ll_search).setOnClickListener(this);
        rootView.findViewById(R.id.tv_more).setOnClickListener(this);
        rl_content = rootView.findViewById(R.id.rl_content);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerview_cate = rootView.findViewById(R.id.recyclerview_cate);
        recyclerview_cate.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new RecyclerAdapter(getContext());
        recyclerview_cate.setAdapter(adapter);
        mXBanner = rootView.findViewById(R.id.banner);
        bannerAdvertHelper = new BannerAdvertHelper();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_home;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_search) {
            startActivity(new Intent(getContext(), EmojiSearchActivity.class));
        } else if (v.getId() == R.id.tv_more) {
            DouApplication.MobClickAgent("bqmbmore");
            DoutuActivity.openActivity(getContext(), 1);
        }
    }

    /**
     * Banner pages handed to the XBanner. showAdvertModel and onAdvertClosed both modify this same
     * list and then push it to the banner, so it must match what the banner shows.
     */
    private List<BaseBannerInfo> advertList = new ArrayList<>();

    @Override
    public void initData() {
        showAdvertModel();
        initEmojiClass();
        fragmentCacheManager = new FragmentCacheManager();
        fragmentCacheManager.setUp(this, R.id.fl_content);
        // Each title becomes a cached EmojiFragment keyed by its index, with key_type 0 and the
        // title passed as both key_common and key_bundle. With the single title here, this creates
        // one fragment at key 0.
        for (int i = 0; i < titlesMy.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_type", 0);
            bundle.putString("key_common", titlesMy[i]);
            bundle.putString("key_bundle", titlesMy[i]);
            fragmentCacheManager.addFragmentToCache(i, EmojiFragment.class, bundle);
        }
        fragmentCacheManager.setCurrentFragment(emojiType);
    }

    private void initEmojiClass() {
        HttpMethodUtils.getEmojiClass(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                List<ClassBean> list = new Gson().fromJson(response, new TypeToken<List<ClassBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ClassBean bean = list.get(i);
                        if (bean.getType() == 0) {
                            emojiClass.add(bean);
                        }
                    }
                    showEmojiClassView();
                }
            }
        });
    }

    private void showEmojiClassView() {
        List<RecyclerDataHolder> list = new ArrayList<>();
        for (ClassBean bean : emojiClass) {
            RecyclerDataHolder<ClassBean> dataHolder = new EmojiClassHolder(bean);
            dataHolder.setItemCallBack(new RecycleItemCallBack<ClassBean>() {
                @Override
                public void onItemClick(int position, ClassBean dataBean, int viewId) {
                    // Each of the four known category names logs its own analytics event. Any
                    // other name logs nothing but still opens the category. type1 is passed twice
                    // to EmojiActivity.
                    if (dataBean.getType1().equals("最热表情包")) {
                        DouApplication.MobClickAgent("bqbhot");
                    } else if (dataBean.getType1().equals("斗图表情包")) {
                        DouApplication.MobClickAgent("bqbdt");
                    } else if (dataBean.getType1().equals("GIF表情包")) {
                        DouApplication.MobClickAgent("bqbgif");
                    } else if (dataBean.getType1().equals("恶搞表情包")) {
                        DouApplication.MobClickAgent("spoof");
                    }
                    EmojiActivity.openActivity(getContext(), dataBean.getType(), dataBean.getType1(), dataBean.getType1());
                }
            });
            list.add(dataHolder);
        }
        adapter.setDataHolders(list);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Autoplay resumes each time the fragment returns to the foreground, and onStop pauses it.
        mXBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mXBanner.stopAutoPlay();
    }



    public void showAdvertModel() {
        // Created lazily on the first call and reused on later ones; the load and close callbacks
        // below draw every page through it.
        if (advertHelper == null) {
            advertHelper = new BannerAdvertHelper();
        }

        List<AdvertModel> advertModels = AdvertUtils.searchAdvertByLocation("banner");
        // The list is cleared before the empty check, so a reload that finds no adverts leaves no
        // stale pages behind.
        advertList.clear();

        if (advertModels == null || advertModels.isEmpty()) {
            hideBannerCompletely();
            return;
        }

        mXBanner.setVisibility(View.VISIBLE);

        // Each advert is wrapped as a banner page, and its display is recorded once per call,
        // before the banner has drawn any page.
        for (int i = 0; i < advertModels.size(); i++) {
            AdvertModel advertModel = advertModels.get(i);
            advertList.add(new BannerImageInfo(advertModel));
            AdvertUtils.showAdvertRecord(getActivity(), advertModel);
        }

        mXBanner.setBannerData(R.layout.fhad_item_banner, advertList);

        // Runs for each page view. The AdvertModel is unwrapped from the page, and the item
        // layout's root must be a RelativeLayout for the cast to succeed. The helper draws the
        // advert into that view and reports a close through onAdvertClosed.
        mXBanner.loadImage((banner, model, view, position) -> {
            if (!(model instanceof BannerImageInfo)) {
                return;
            }
            AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
            RelativeLayout convertIcon = (RelativeLayout) view;

            advertHelper.showAdvertModelItem((AppCompatActivity) getActivity(), convertIcon, advertModel, closedModel -> {
                HomeFragment.this.onAdvertClosed(closedModel);
            });
        });

        // Taps on adverts with type 4 are not forwarded to clickAdvert; taps on every other type
        // are.
        mXBanner.setOnItemClickListener((banner, model, view, position) -> {
            if (model instanceof BannerImageInfo) {
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) model).getXBannerUrl();
                if (advertModel.getAdvert_type() != 4) {
                    AdvertUtils.clickAdvert((AppCompatActivity) getActivity(), advertModel);
                }
            }
        });

        mXBanner.startAutoPlay();
    }


    private void onAdvertClosed(AdvertModel closeAdvertModel) {
        // A close without an aid cannot be matched to any page, so it is ignored.
        if (closeAdvertModel == null || TextUtils.isEmpty(closeAdvertModel.getAid())) {
            return;
        }

        // Removes every page whose advert has the same aid. For example, closing aid A from pages
        // A, B, A leaves only B, and the banner is then reloaded with that one page.
        boolean removed = advertList.removeIf(info -> {
            if (info instanceof BannerImageInfo) {
                AdvertModel advertModel = (AdvertModel) ((BannerImageInfo) info).getXBannerUrl();
                return advertModel != null && closeAdvertModel.getAid().equals(advertModel.getAid());
            }
            return false;
        });

        if (removed) {
            // Removing the last page stops autoplay and hides the banner. Otherwise the banner is
            // reloaded with the remaining pages.
            if (advertList.isEmpty()) {
                hideBannerCompletely();
            } else {
                mXBanner.setBannerData(R.layout.fhad_item_banner, advertList);
            }
        }
    }

    private void hideBannerCompletely() {
        // This null check guards calls made before initializeView has found the banner view.
        if (mXBanner != null) {
            mXBanner.stopAutoPlay();
            mXBanner.setVisibility(View.GONE);
        }

    }
}
