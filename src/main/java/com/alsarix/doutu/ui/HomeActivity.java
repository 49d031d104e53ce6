/*
 * Runs the app's five-tab main screen. Each tab radio button is mapped by its view id to a
 * fragment class in a FragmentCacheManager, and every tab change goes through checkItem, which
 * logs an analytics event, checks the radio button and shows the fragment. For non-VIP users it
 * also sets up an interstitial advert and a bottom banner. initData configures analytics, caches a
 * gift-list limit and shows a VIP offer dialog at most once per 24 hours. onBackPressed may show
 * an exit advert or the closing dialog before the activity finishes.
 */
package com.alsarix.doutu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.CheckServiceHelper;
import com.alsarix.doutu.custom.ClosedAdvertDialog;
import com.alsarix.doutu.custom.MultiRadioGroup;
import com.alsarix.doutu.custom.VipDialog2;
import com.alsarix.doutu.ui.fragment.DIYFragment;
import com.alsarix.doutu.ui.fragment.EmojiSuitFragment;
import com.alsarix.doutu.ui.fragment.HeadFragment;
import com.alsarix.doutu.ui.fragment.HomeFragment;
import com.alsarix.doutu.ui.fragment.UserCenterFragment;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.GiftConfigModel;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.ConstantConfig;
import com.thl.framework.common.FragmentCacheManager;
import com.thl.framework.event.LoginEvent;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.thl_advertlibrary.dialog.InteractionAdvertDialog;
import com.thl.thl_advertlibrary.helper.InterBannerAdvertHelper;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseAppActivity {
    FragmentCacheManager fragmentCacheManager;
    MultiRadioGroup mGroup;
    ClosedAdvertDialog closedAdvertDialog;
    private InterBannerAdvertHelper advertHelper;
    private RelativeLayout rlContent;
    private InteractionAdvertDialog advDialog;
    /**
     * Handler created with the activity, so it runs on the main thread. Message 1001 comes from
     * the Timer thread in initAdData. It shows advDialog only if the dialog exists, is not already
     * showing and the activity is not finishing, so a late timer tick does not open a dialog on a
     * closing window.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                if (null != advDialog && !advDialog.isShowing() && !isFinishing()) {
                    advDialog.show();
                }
            }
        }
    };

    @Override
    public void initializeView() {
        HttpVipMethodUtils.userLogin();
        //获取联系方式
        HttpVipMethodUtils.getContact();
        StatusBarTransluteUtils.newInstance(this)
                .setStatusBarTransparent()
                .setTextBlack(true);
        mGroup = findViewById(R.id.main_radio_group);
        fragmentCacheManager = new FragmentCacheManager();
        // The manager is bound to this activity and the fl_content container before any tab
        // mapping is registered or any tab is selected.
        fragmentCacheManager.setUp(this, R.id.fl_content);
        findViewById(R.id.main_rb_1).setOnClickListener(this);
        findViewById(R.id.main_rb_2).setOnClickListener(this);
        findViewById(R.id.main_rb_3).setOnClickListener(this);
        findViewById(R.id.main_rb_4).setOnClickListener(this);
        findViewById(R.id.main_rb_5).setOnClickListener(this);
        rlContent = findViewById(R.id.rl_content);

        //配置各页面对应fragment
        fragmentCacheManager.addFragmentToCache(R.id.main_rb_1, HomeFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.main_rb_2, EmojiSuitFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.main_rb_3, DIYFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.main_rb_4, HeadFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.main_rb_5, UserCenterFragment.class);
        // Whatever event the cache manager reports through this listener, the activity responds
        // the same way: it returns to the main_rb_2 tab.
        fragmentCacheManager.setListener(() -> {
            checkItem(R.id.main_rb_2);
        });
        //先初始化一个页面，加载框架
        new Handler().postDelayed(() -> {
            checkItem(R.id.main_rb_2);
        }, 10);
        // VIP users get no adverts, and closedAdvertDialog stays null for them. onBackPressed
        // handles that null by finishing directly.
        if (!DouApplication.mContext.isVip()) {
            closedAdvertDialog = new ClosedAdvertDialog(this);
            //获取广告
            advDialog = new InteractionAdvertDialog(this, "mainad");
            // If an advert is configured for the "mainadmulti" location, the newer interstitial
            // helper is used. Otherwise the app falls back to the "mainad" dialog, which is shown
            // one second later.
            if (AdvertUtils.searchFirstAdvertByLocation("mainadmulti") != null) {
                initNewInteractionAdData("mainadmulti");
            }else {
                initAdData();
            }
            //加载底部广告
            initBottomBanner();
        }
    }

    @Override
    public void initData() {
        //配置友盟
        UMConfigure.preInit(this, ConstantConfig.UMengAppKey, null);
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_APP_KEY");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //设置崩溃的
        MobclickAgent.setCatchUncaughtExceptions(true);
        //检测服务
        new CheckServiceHelper(this, false).start();
        //本地缓存
        getGiftList();

        if (!DouApplication.mContext.isVip()) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // With the default of 0, the first launch always passes the check, because the current
            // epoch time is far larger than the window.
            long lastDialogTime = sharedPreferences.getLong("last_vip_dialog_time", 0); // 默认值为0

            long currentTime = System.currentTimeMillis();
            // 24*60*60*1000 = 86,400,000 ms, which fits in an int. For example, a dialog shown at
            // time T is skipped on a launch at T+23h (82,800,000 ms later) and shown again after
            // T+24h.
            if (currentTime - lastDialogTime > 24 * 60 * 60 * 1000) { // 检查是否超过24小时
                new VipDialog2(this)
                        .setListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a tap on ll_take opens VipActivity; any other view reported
                                // to this listener does nothing here.
                                if (v.getId() == R.id.ll_take) {
                                    //去开通会员
                                    Intent intent = new Intent(HomeActivity.this, VipActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }).show();

                // 更新最后显示时间
                sharedPreferences.edit().putLong("last_vip_dialog_time", currentTime).apply();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the "mainad" dialog one second after start. The TimerTask runs on the Timer's own
     * thread, so it does not touch views. It only sends 1001 to mHandler, which shows the dialog
     * on the main thread.
     */
    private void initAdData() {
        //直接获取全屏广告，延时一秒展示
        TimerTask task = new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(1001);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000);
    }

    /**
     * Loads a full-screen advert for the given location through the newer interstitial helper. The
     * activity is passed wrapped in a WeakReference.
     */
    private void initNewInteractionAdData(String location) {
        NewInterstitialAdvertHelper newInterstitialAdvertHelper = new NewInterstitialAdvertHelper(new WeakReference<AppCompatActivity>(this), location);
        newInterstitialAdvertHelper.loadNewInterstitialAd();
    }

    private void initBottomBanner() {
        // If no advert is configured for "neirong3", the banner container is hidden. Otherwise the
        // helper is started on rlContent and, once it reports success, places the returned view in
        // that same container.
        AdvertModel bottomModel = AdvertUtils.searchFirstAdvertByLocation("neirong3");
        if (bottomModel == null) {
            rlContent.setVisibility(View.GONE);
        } else {
            rlContent.setVisibility(View.VISIBLE);
            advertHelper = new InterBannerAdvertHelper(this, bottomModel);
            advertHelper.setListener(new InterBannerAdvertHelper.OnIntercrionAdvertListener() {
                @Override
                public void initSuccess(View view) {
                    advertHelper.showAdvert(rlContent, view);
                }

                @Override
                public void advertDismiss() {

                }

                @Override
                public void advertClick() {
                }
            });
            advertHelper.initAdvert(rlContent);
        }
    }

    /**
     * Caches the first gift entry's times value under "advideo_limit". An unsuccessful response or
     * an empty list leaves any earlier stored value unchanged.
     */
    public void getGiftList() {
        HttpVipMethodUtils.giftList(new BaseCallBack<BaseVipModel<List<GiftConfigModel>>>() {
            @Override
            public void success(BaseVipModel<List<GiftConfigModel>> listBaseVipModel) {
                if (listBaseVipModel.isSuccess()) {
                    List<GiftConfigModel> model = listBaseVipModel.getData();
                    if (model.size() > 0) {
                        PreferenceConfig.setKeyValue("advideo_limit", model.get(0).getTimes());
                    }
                }
            }
        });
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    public void onBackPressed() {
        // is_agreement is set to 1 by IndexActivity when the user accepts the agreement. Until
        // then, back always finishes at once.
        if (PreferenceConfig.getKeyValue("is_agreement", Integer.class) == 1) {
            if (AdvertUtils.searchFirstAdvertByLocation("quitmulti") != null) {
                NewInterstitialAdvertHelper newInterstitialAdvertHelper = new NewInterstitialAdvertHelper(new WeakReference<AppCompatActivity>(this), "quitmulti");
                // Both dismissing and failing the exit interstitial finish the activity, so the
                // screen closes only after the advert is gone or has failed.
                newInterstitialAdvertHelper.setCallback(new NewInterstitialAdvertHelper.OnAdvertCallback() {
                    @Override
                    public void onDismiss() {
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        finish();
                    }
                });
                newInterstitialAdvertHelper.loadNewInterstitialAd();
            } else {
                // The first back press shows the closing dialog. A back press while it is showing,
                // or when it was never created (VIP users), finishes the activity.
                if (null != closedAdvertDialog && !closedAdvertDialog.isShowing()) {
                    closedAdvertDialog.show();
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        checkItem(v.getId());
    }

    /**
     * Single entry point for tab changes: clicks, the initial delayed selection and the
     * cache-manager listener all call it. mGroup.check keeps the radio buttons in step even when
     * the change is made in code. An id outside the five tabs logs no event but is still passed to
     * check and setCurrentFragment.
     */
    private void checkItem(int id) {
        if (id == R.id.main_rb_1) {
            DouApplication.MobClickAgent("bqbtab");
        } else if (id == R.id.main_rb_2) {
            DouApplication.MobClickAgent("bqbtttab");
        } else if (id == R.id.main_rb_3) {
            DouApplication.MobClickAgent("DIYtab");
        } else if (id == R.id.main_rb_4) {
            DouApplication.MobClickAgent("headmake");
        } else if (id == R.id.main_rb_5) {
            DouApplication.MobClickAgent("center");
        }
        mGroup.check(id);
        fragmentCacheManager.setCurrentFragment(id);
    }

    @Override
    public void onEvent(LoginEvent loginEvent) {
    }
}
