/*
 * Shows a centred, dimmed, dialog-style activity that offers VIP plans for purchase and, as an
 * alternative, a rewarded video ad. initView wires the views and may hide one payment channel per
 * remote config. initData loads the plan list from the server into the adapter, and initEvent
 * attaches the click handlers. The chosen plan lives in mResVipConfigBean and the chosen channel
 * in pay_type; payVip reads both to place an order and hands the result to the WeChat or Alipay
 * helper, whose success path repaints the header through setUserInfo. A per-day click counter is
 * kept in the "click_limit" preferences, keyed by the local-midnight timestamp from getCurrentDay.
 */
package com.alsarix.doutu.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.alsarix.doutu.DouApplication;
import com.alsarix.doutu.R;
import com.alsarix.doutu.custom.CustomDialogHelper;
import com.alsarix.doutu.custom.ShowAdVideoUtil;
import com.alsarix.doutu.util.AdWatchManager2;
import com.alsarix.doutu.util.DateUtils;
import com.alsarix.doutu.util.ExecutionTracker;
import com.alsarix.doutu.util.ToastUtil;
import com.thl.alipay.AlipayHelper;
import com.thl.alipay.OnAliPayListener;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.bean.vip.VipConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.thl_advertlibrary.dialog.AppActiveAdvertDialog;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;
import com.thl.thl_advertlibrary.utils.AdvertUtils;
import com.thl.utils.NumberUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WxPayInfo;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VipDialog2 extends BaseActivity {
    private RelativeLayout mAvRlTop;
    private ImageView mAvIvUserHead;
    private RecyclerView mRvVip;
    private LinearLayout mAvLlWeixin;
    private ImageView mAvIvWexin;
    private LinearLayout mAvLlAli;
    private LinearLayout to_be_vip;
    private ImageView mAvIvAli;
    private TextView mAvTvPay;
    private ImageView mFmIvUserHead;
    private ImageView vip_icon;
    private TextView mFmTvUserName;
    private TextView is_login;
    private TextView is_vip_text;
    private LinearLayout mFmLlUserTop;
    private TextView al_tv_user_agreement;
    private TextView al_tv_private;
    private ImageView pub_title_back;
    private VipAdapter mVipAdapter;
    /**
     * Payment channel sent with the order: "wx" takes the WeChat branch in the order callback and
     * any other value takes the Alipay branch; only the two channel rows change it.
     */
    private String pay_type = "wx";
    private LinearLayout av_btn;

    private int clickCount = 0;
    /**
     * Stays false until the back arrow is pressed once. The first press only reveals the ad button
     * and sets this flag, so leaving takes a second press.
     */
    private boolean isAD = false;
    /**
     * Plan the pay button orders. It is preset to the first entry left after the config response
     * drops its leading item, then replaced by whichever row the user taps. It is null until that
     * response arrives, and in that case payVip closes the dialog.
     */
    private VipConfig mResVipConfigBean;
    /**
     * Interstitial that is re-shown when a payment fails; both payment callbacks skip it while it
     * is null.
     */
    private AppActiveAdvertDialog mInteractionAdvertDialog;
    private CheckBox checkbox_agree;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_dialog;
    }

    @Override protected boolean isBlackStatusBarTextView() {
        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        // 在super.onCreate()之前设置主题
        setTheme(R.style.DialogTheme);
        super.onCreate(savedInstanceState);
        // 在super.onCreate()之后配置Window属性
        initWindow();
    }

    @Override protected void initView() {
        mAvRlTop = findViewById(R.id.av_rl_top);
        mAvIvUserHead = findViewById(R.id.av_iv_user_head);
        mRvVip = findViewById(R.id.rv_vip);
        mAvLlWeixin = findViewById(R.id.av_ll_weixin);
        mAvIvWexin = findViewById(R.id.av_iv_wexin);
        mAvLlAli = findViewById(R.id.av_ll_ali);
        to_be_vip = findViewById(R.id.to_be_vip);
        mAvIvAli = findViewById(R.id.av_iv_ali);
        mAvTvPay = findViewById(R.id.av_tv_pay);
        av_btn = findViewById(R.id.av_btn);
        mFmIvUserHead = findViewById(R.id.fm_iv_user_head);
        vip_icon = findViewById(R.id.vip_icon);
        mFmTvUserName = findViewById(R.id.fm_tv_user_name);
        is_login = findViewById(R.id.is_login);
        is_vip_text = findViewById(R.id.is_vip_text);
        mFmLlUserTop = findViewById(R.id.fm_ll_user_top);
        al_tv_user_agreement = findViewById(R.id.al_tv_user_agreement);
        al_tv_private = findViewById(R.id.al_tv_private);
        pub_title_back = findViewById(R.id.pub_title_back);
        checkbox_agree = findViewById(R.id.checkbox_agree);
        // Remote F_PayChannel narrows the payment options: "1" leaves only WeChat and "2" only
        // Alipay. A null model, an empty value or any other value keeps the visibility from the
        // layout.
        if (AdvertConfig.freeTimeModel != null) {
            if (!TextUtils.isEmpty(AdvertConfig.freeTimeModel.getF_PayChannel())) {
                if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")) {
                    mAvLlAli.setVisibility(View.GONE);
                    mAvLlWeixin.setVisibility(View.VISIBLE);
                } else if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")) {
                    mAvLlWeixin.setVisibility(View.GONE);
                    mAvLlAli.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // 初始化Window属性
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // 居中显示
            window.setGravity(Gravity.CENTER);

            int height = getResources().getDisplayMetrics().heightPixels;
            WindowManager.LayoutParams lp = window.getAttributes();

            // Both dimensions wrap, so the layout's own size decides the dialog size and the
            // gravity set above centres it.
            lp.width =
                    WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Plain assignment replaces every existing window flag with the dim flag alone; 0.5
            // dims the content behind the dialog to half.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            // Zero turns off the window's enter and exit animation.
            window.setWindowAnimations(0);
        }
    }

    /**
     * Repaints the profile header from the in-memory user held by DouApplication.mContext, after
     * initAvButtonState has rolled the daily click counter over. Guests (login type "skip") get
     * the default avatar and the visible login hint. Other logged-in users get their nickname and
     * avatar, and everyone else falls into the logged-out branch.
     */
    private void setUserInfo() {
        initAvButtonState();
        if (DouApplication.mContext.isLogin()) {
            if (DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                Glide.with(mContext)
                        .load(R.mipmap.icon_me_touxiang)
                        .apply(new RequestOptions().circleCrop())
                        .into(mFmIvUserHead);
                mFmTvUserName.setText("游客登录");
                is_login.setVisibility(View.VISIBLE);
            } else {
                mFmTvUserName.setText(DouApplication.mContext.mUser.getNickname());
                is_login.setVisibility(View.GONE);
                is_login.setBackgroundResource(R.drawable.is_login);
                is_login.setTextColor(Color.parseColor("#FFFFFF"));
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(DouApplication.mContext.mUser.getAvatar()) ?
                                DouApplication.mContext.mUser.getAvatar() :
                                R.mipmap.icon_me_touxiang)
                        .apply(new RequestOptions().circleCrop())
                        .into(mFmIvUserHead);
            }
            // The member wording and icon need both isLogins() and status "2"; a guest or any
            // other status sees the join prompt.
            is_vip_text.setText(DouApplication.mContext.isLogins() &&
                                DouApplication.mContext.mUser.getStatus().equals("2") ?
                                "您已开通会员" :
                                "加入VIP 解锁全部权益");
            vip_icon.setImageResource(DouApplication.mContext.isLogins() &&
                                      DouApplication.mContext.mUser.getStatus().equals("2") ?
                                      R.mipmap.icon_vip_pre :
                                      R.mipmap.icon_vip);
        } else {
            // The logged-out branch leaves is_login's visibility unchanged and only restyles it.
            Glide.with(mContext)
                    .load(R.mipmap.icon_me_touxiang)
                    .apply(new RequestOptions().circleCrop())
                    .into(mFmIvUserHead);
            is_vip_text.setText("加入VIP 解锁全部权益");
            vip_icon.setImageResource(R.mipmap.icon_vip);
            is_login.setBackgroundResource(R.drawable.logo_back);
            is_login.setTextColor(Color.parseColor("#828282"));
        }
    }

    @Override protected void initData() {
        setUserInfo();
        // A single-column grid, so the plans stack as rows.
        mRvVip.setLayoutManager(new GridLayoutManager(this, 1));

        // Only a logged-in, non-guest user with a known login type gets their own avatar in the
        // top image; every other case shows the app image.
        if (DouApplication.mContext.isLogin()) {
            if (DouApplication.mContext.mUser != null) {
                if (DouApplication.mContext.mUser.getLogin_type() != null) {
                    if (!DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                        Glide.with(mContext)
                                .load(DouApplication.mContext.mUser.getAvatar())
                                .apply(new RequestOptions().circleCrop())
                                .into(mAvIvUserHead);
                    } else {
                        Glide.with(mContext)
                                .load(R.mipmap.doutu4_512)
                                .apply(new RequestOptions().circleCrop())
                                .into(mAvIvUserHead);
                    }
                } else {
                    Glide.with(mContext)
                            .load(R.mipmap.doutu4_512)
                            .apply(new RequestOptions().circleCrop())
                            .into(mAvIvUserHead);
                }
            } else {
                Glide.with(mContext)
                        .load(R.mipmap.doutu4_512)
                        .apply(new RequestOptions().circleCrop())
                        .into(mAvIvUserHead);
            }
        } else {
            Glide.with(mContext)
                    .load(R.mipmap.doutu4_512)
                    .apply(new RequestOptions().circleCrop())
                    .into(mAvIvUserHead);
        }
        // Loaded asynchronously: until this callback fires the grid has no adapter and
        // mResVipConfigBean stays null.
        HttpVipMethodUtils.getConfig(new BaseCallBack<BaseVipModel<List<VipConfig>>>() {
            @Override
            public void success(BaseVipModel<List<VipConfig>> vipModel) {
                List<VipConfig> resDataBeans = vipModel.getData();
                if (resDataBeans != null && resDataBeans.size() > 0) {
                    mVipAdapter = new VipAdapter();
                    mRvVip.setAdapter(mVipAdapter);
                    // The first entry of the response is dropped before display, and the new first
                    // entry becomes the default selection. Example: entries [A, B, C] display B
                    // and C, with B preselected.
                    resDataBeans.remove(0);
                    mResVipConfigBean = resDataBeans.get(0);
                    mVipAdapter.setNewData(resDataBeans);
                }
            }
        });
        // The agreement checkbox is shown whenever F_PayConfirm exists and isn't "0"; payVip
        // enforces it only when the value is "1".
        if (AdvertConfig.freeTimeModel != null) {
            if (AdvertConfig.freeTimeModel.getF_PayConfirm() != null) {
                checkbox_agree.setVisibility(
                        !AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0") ? View.VISIBLE :
                                View.GONE);
            } else {
                checkbox_agree.setVisibility(View.GONE);
            }
        } else {
            checkbox_agree.setVisibility(View.GONE);
        }
    }

    @Override protected void initEvent() {
        // Each link opens the in-app web page with a fixed URL and title.
        al_tv_user_agreement.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext,
                                              "http://www.app-site.example/b3699a3f-96b8-41fd-94a2-02b5c20829da.html",
                                              "会员服务协议");
        });
        al_tv_private.setOnClickListener(v -> {
            Fhad_WebPageActivity.openActivity(mContext,
                                              "http://www.app-site.example/0aad245e-9b9f-49c2-86f5-d331de46df43.html",
                                              "隐私政策");
        });
        // Two-step close. The first press reveals the ad button and sets isAD. The next press
        // closes the activity, counts a watch through AdWatchManager2, and opens an interstitial
        // when an advert is configured for "finishmulti".
        pub_title_back.setOnClickListener(v -> {
            if (isAD) {
                finish();
                new AdWatchManager2(mContext).incrementWatchCount();
                if (AdvertUtils.searchFirstAdvertByLocation("finishmulti") != null) {
                    initNewInteractionAdData("finishmulti");
                }
            } else {
                av_btn.setVisibility(View.VISIBLE);
                isAD = true;
            }
        });
        // The channel rows only swap the selected and unselected check images and set pay_type;
        // they don't touch the visibility set in initView.
        mAvLlWeixin.setOnClickListener(v -> {
            pay_type = "wx";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));
        });
        mAvLlAli.setOnClickListener(v -> {
            pay_type = "ali";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
        });
        mAvTvPay.setOnClickListener(v -> {
            payVip();
        });
        // Plays a rewarded video; only full playback counts a watch and closes the dialog.
        av_btn.setOnClickListener(v -> {
            showAd(mContext, new ShowAdVideoUtil.AdVideoListener() {
                @Override
                public void onSuccess() {
                    new AdWatchManager2(mContext).incrementWatchCount();
                    finish();
                }
            });
            getClickCount();
        });
        // A header tap opens login for guests and when the user object or its login type is
        // missing; a tap by a signed-in non-guest does nothing.
        mFmLlUserTop.setOnClickListener(v -> {
            if (DouApplication.mContext.mUser != null) {
                if (DouApplication.mContext.mUser.getLogin_type() != null) {
                    if (DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                        readyGo(LoginActivity.class);
                    }
                } else {
                    readyGo(LoginActivity.class);
                }
            } else {
                readyGo(LoginActivity.class);
            }
        });
        // 拦截该区域的点击
        to_be_vip.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

            }
        });
    }

    /**
     * Binds each VipConfig to item_vip_3 with its title, price and struck-through original price.
     * Tapping a row makes it the plan payVip orders and rebinds every row.
     */
    public class VipAdapter extends BaseQuickAdapter<VipConfig, BaseViewHolder> {

        public VipAdapter() {
            super(R.layout.item_vip_3);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipConfig item) {
            LinearLayout iv_ll = (LinearLayout) helper.getView(R.id.iv_ll);
            TextView iv_ic_back_black = (TextView) helper.getView(R.id.iv_ic_back_black);
            TextView iv_tv_price = (TextView) helper.getView(R.id.iv_tv_price);
            TextView iv_tv_origin = (TextView) helper.getView(R.id.iv_tv_origin);
            ImageView vip_icon = helper.getView(R.id.vip_icon);
            iv_ic_back_black.setText(item.getTitle());
            iv_tv_price.setText(item.getPrice() + "");
            iv_tv_origin.setText("原价  ¥" + item.getOrigin());
            // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
            // strike-through.
            iv_tv_origin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            iv_ll.setOnClickListener(e -> {
                mResVipConfigBean = item;
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Stores whether the last ad succeeded under "last_ad_result" in the "ad_results" preferences;
     * apply() writes asynchronously.
     */
    private void saveAdResult(boolean success) {
        getSharedPreferences("ad_results", MODE_PRIVATE).edit()
                .putBoolean("last_ad_result", success)
                .apply();
    }

    /**
     * The checks run in order: non-guest login, double-click throttle, plan loaded, agreement
     * ticked when required, and not already a permanent member; only then is an order placed. A
     * guest or a missing user gets the login prompt instead.
     */
    private void payVip() {
        if (DouApplication.mContext.mUser != null
                && DouApplication.mContext.mUser.getLogin_type() != null
                && !DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
            if (NumberUtil.isFastDoubleClick()) {
                ToastUtil.showToastShort("请勿频繁操作");
                return;
            }
            // A null plan means the config request hasn't delivered a plan, so the dialog closes
            // instead of ordering.
            if (mResVipConfigBean == null) {
                ToastUtil.showToastShort("VIP数据异常");
                finish();
                return;
            }
            if (AdvertConfig.freeTimeModel != null) {
                if ("1".equals(AdvertConfig.freeTimeModel.getF_PayConfirm())) {
                    if (!checkbox_agree.isChecked()) {
                        ToastUtil.showToastShort("请先阅读并同意会员服务协议");
                        return;
                    }
                }
            }
            // DateUtils.isLongVip judges the stored expire date, and a permanent member is stopped
            // before any order is created.
            if (DateUtils.isLongVip(DouApplication.mContext.mUser.getExpire_date())) {
                Toast.makeText(mContext, "您已是永久会员", Toast.LENGTH_SHORT).show();
                return;
            }
            // Orders the selected config on the chosen channel. The data part of the response is
            // round-tripped through Gson into a JSONObject so both branches can read it as JSON.
            HttpVipMethodUtils.payOrder(mResVipConfigBean.getConfig_id(), pay_type, 0,
                                        new BaseCallBack<BaseVipModel<Object>>() {
                                            @Override
                                            public void success(
                                                    BaseVipModel<Object> baseVipModel) {
                                                try {
                                                    JSONObject chage_info = new JSONObject(
                                                            new Gson().toJson(
                                                                    baseVipModel.getData()));
                                                    // WeChat gets the whole object mapped onto
                                                    // WxPayInfo, while Alipay needs only the order
                                                    // string under "link". A missing "link" throws
                                                    // JSONException, which is only logged, so the user
                                                    // sees no message.
                                                    if (TextUtils.equals(pay_type, "wx")) {
                                                        doPay_weixin(chage_info);
                                                    } else {
                                                        String aliPayOrderInfo =
                                                                chage_info.getString("link");
                                                        doPay_Ali(aliPayOrderInfo);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Log.e("TAG",
                                                          "支付参数解析错误：" + e.toString());
                                                }
                                            }

                                            // The failure is logged after the base callback's own
                                            // handling, and nothing is shown here.
                                            @Override
                                            public void onError(Call call, Exception e,
                                                                int i) {
                                                super.onError(call, e, i);
                                                Log.e("TAG",
                                                      "支付请求失败：" + e.toString());
                                            }
                                        });
        } else {
            // A non-cancelable prompt: the user has to choose login or cancel.
            new AlertDialog.Builder(mContext).setTitle("登录提示")
                    .setMessage("避免数据丢失，请您立即登录！")
                    .setPositiveButton("立即登录", (dialog, which) -> {
                        readyGo(LoginActivity.class);
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Starts Alipay with the order string. Success runs updateUserInfo; failure re-shows the
     * interstitial if one is set and not already showing, then shows a toast.
     */
    private void doPay_Ali(String aliPayOrderInfo) {
        new AlipayHelper(mContext, new OnAliPayListener() {
            @Override
            public void paySuccess() {
                updateUserInfo();
            }

            @Override
            public void payFailure(Exception e) {
                if (mInteractionAdvertDialog != null) {
                    if (!mInteractionAdvertDialog.isShowing()) {
                        mInteractionAdvertDialog.show();
                    }
                }
                ToastUtil.showToastShort("支付失败");
            }
        }).startAliPay(aliPayOrderInfo);
    }

    /**
     * Turns the order data back into a string for Gson to map onto WxPayInfo, then hands it to
     * WechatHelper with the activity's fragment manager. The callbacks mirror the Alipay ones.
     */
    private void doPay_weixin(JSONObject chage_info) throws JSONException {
        WxPayInfo wxPayInfo = new Gson().fromJson(chage_info.toString(), WxPayInfo.class);
        WechatHelper.toWechatPay(mContext.getFragmentManager(), wxPayInfo, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                if (mInteractionAdvertDialog != null) {
                    if (!mInteractionAdvertDialog.isShowing()) {
                        mInteractionAdvertDialog.show();
                    }
                }
                ToastUtil.showToastShort("支付失败");
            }

            @Override
            public void onSuccess(String channelName) {
                ToastUtil.showToastShort("支付成功");
                updateUserInfo();
            }
        });
    }

    /**
     * Marks is_vip=1 in local preferences, asks HttpVipMethodUtils.baseInfo() to refresh the
     * profile, shows a progress dialog, and repaints the header from mUser as it stands when this
     * runs.
     */
    private void updateUserInfo() {
        PreferenceConfig.setKeyValue("is_vip", 1);
        HttpVipMethodUtils.baseInfo();
        ToastUtil.showToastShort("恭喜您成为会员");
        CustomDialogHelper.showDialog(mContext, "正在更新个人信息", true);
        setUserInfo();
    }

    @Override protected void onResume() {
        super.onResume();
        setUserInfo();
    }

    /**
     * Resets the stored count on the first check of a new local day, which also stamps today into
     * last_click_day; on the same day nothing changes.
     */
    private void initAvButtonState() {
        // 检查是否是新的一天
        if ((isNewDay() || getClickCount() >= 3) && isNewDay()) {
            resetClickCount();
        }
    }

    /**
     * Three clicks per day is the limit, and a new day reads as 0.
     */
    private boolean canClickAgain() {
        // 检查今天点击次数是否小于3次
        return getClickCount() < 3;
    }

    /**
     * Adds one to the stored count and stamps today. Example: with 2 stored earlier today this
     * writes 3, after which canClickAgain returns false.
     */
    private void recordClick() {
        SharedPreferences prefs = getSharedPreferences("click_limit", MODE_PRIVATE);
        int clickCount = prefs.getInt("click_count", 0);
        prefs.edit().putInt("click_count", clickCount + 1).putLong("last_click_day", getCurrentDay()).apply();
    }

    /**
     * A stale last_click_day makes this report 0 without touching the stored value, so yesterday's
     * count never carries into today.
     */
    private int getClickCount() {
        SharedPreferences prefs = getSharedPreferences("click_limit", MODE_PRIVATE);
        return isNewDay() ? 0 : prefs.getInt("click_count", 0);
    }

    private void resetClickCount() {
        SharedPreferences prefs = getSharedPreferences("click_limit", MODE_PRIVATE);
        prefs.edit().putInt("click_count", 0).putLong("last_click_day", getCurrentDay()).apply();
    }

    /**
     * lastDay defaults to 0, which never matches today's midnight, so a device with no record
     * counts as a new day.
     */
    private boolean isNewDay() {
        SharedPreferences prefs = getSharedPreferences("click_limit", MODE_PRIVATE);
        long lastDay = prefs.getLong("last_click_day", 0);
        return lastDay != getCurrentDay();
    }

    /**
     * Local midnight of today in epoch milliseconds, the day key for the click counter. Example:
     * 09:15 and 22:40 on the same date both map to that date's 00:00:00.000 in the device time
     * zone, so they compare equal.
     */
    private long getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Wraps the caller's listener for the reward video helper. Full playback reports success and
     * unlocks the next use through ExecutionTracker; a skip falls back to the "finishmulti"
     * interstitial when one is configured.
     */
    public void showAd(Activity activity, final ShowAdVideoUtil.AdVideoListener adVideoListener) {
        TTAdRewardVideoHelper.TTAdVideoListener lis = new TTAdRewardVideoHelper.TTAdVideoListener() {
            @Override
            public void onPlayComplete() {
                adVideoListener.onSuccess();
                ExecutionTracker.unlockNextUse(activity);
            }

            @Override
            public void onSkip() {
                if (AdvertUtils.searchFirstAdvertByLocation("finishmulti") != null) {
                    initNewInteractionAdData("finishmulti");
                }
            }
        };
        new TTAdRewardVideoHelper(activity).showWaterModel(lis);
    }

    /**
     * Builds a new helper on each call and gives it the activity through a WeakReference, so the
     * helper doesn't keep the activity reachable after finish().
     */
    private void initNewInteractionAdData(String key_location) {
        NewInterstitialAdvertHelper mNewInterstitialAdvertHelper =
                new NewInterstitialAdvertHelper(new WeakReference<>(this), key_location);
        mNewInterstitialAdvertHelper.loadNewInterstitialAd();
    }

}
