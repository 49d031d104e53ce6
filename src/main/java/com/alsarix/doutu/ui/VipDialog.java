/*
 * Shows a centered, dimmed activity that offers VIP plans and lets the user either pay for one or
 * watch a rewarded video to close it. The base class hooks bind the views, load the user header
 * and the plan list from the server, and wire the buttons. Payment runs from payVip to the
 * payOrder request, then to doPay_weixin or doPay_Ali depending on pay_type, and on success to
 * updateUserInfo. The chosen plan is kept in mResVipConfigBean, which the server callback, the
 * list adapter and payVip all share. A per-day click counter lives in the click_limit preferences.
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
import androidx.appcompat.app.AppCompatActivity;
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
import com.alsarix.doutu.util.AdWatchManager;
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
import com.thl.doutuframe.utils.SPUtils;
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

// 定义 VipDialog 类，继承自 BaseActivity，用于显示 VIP 会员购买弹窗
public class VipDialog extends BaseActivity {
    // 支付方式，默认为微信 ("wx")
    private String pay_type = "wx";
    // 记录广告点击次数的变量
    private int clickCount = 0;
    // 标记是否已显示看广告按钮
    private boolean isAD = false;

    // 在 onCreate 方法中设置主题样式为 DialogTheme，并初始化窗口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog style is already in place when the
        // window and its views are created.
        setTheme(R.style.DialogTheme);
        super.onCreate(savedInstanceState);

        // 初始化窗口设置（居中显示、背景透明度等）
        initWindow();
    }

    // 初始化窗口设置（居中显示、背景透明度等）
    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            // 设置窗口居中显示
            window.setGravity(Gravity.CENTER);

            // 获取屏幕尺寸
            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            // 设置窗口布局参数
            WindowManager.LayoutParams params = window.getAttributes();
            // WRAP_CONTENT on both axes sizes the window to its layout, so together with the
            // CENTER gravity it floats as a dialog.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone;
            // dimAmount 0.5 darkens the activity behind it by half.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;

            // 应用修改后的窗口属性
            window.setAttributes(params);

            // 禁用窗口动画
            window.setWindowAnimations(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_dialog;
    }

    // 声明 UI 组件
    private TextView al_tv_user_agreement;
    private LinearLayout av_btn;
    private LinearLayout mAvLlAli;
    private LinearLayout mAvLlWeixin;
    private LinearLayout mFmLlUserTop;
    private LinearLayout to_be_vip;
    private RecyclerView mRvVip;
    private RelativeLayout mAvRlTop;
    private TextView al_tv_private;
    private ImageView mAvIvAli;
    private ImageView mAvIvUserHead;
    private ImageView mAvIvWexin;
    private ImageView mFmIvUserHead;
    private ImageView pub_title_back;
    private ImageView vip_icon;
    private TextView mAvTvPay;
    private TextView mFmTvUserName;
    private TextView is_login;
    private TextView is_vip_text;
    private CheckBox checkbox_agree;

    // 声明 VIP 配置数据和适配器
    private VipConfig mResVipConfigBean;
    /**
     * The adapter is created only inside the plan request's success callback when data arrives, so
     * it stays null until then.
     */
    private VipAdapter mVipAdapter;

    // 声明互动广告对话框
    private AppActiveAdvertDialog mInteractionAdvertDialog;

    // 初始化视图方法，绑定布局中的控件
    @Override
    protected void initView() {
        mAvRlTop = (RelativeLayout) findViewById(R.id.av_rl_top);
        mAvIvUserHead = (ImageView) findViewById(R.id.av_iv_user_head);
        mRvVip = (RecyclerView) findViewById(R.id.rv_vip);
        mAvLlWeixin = (LinearLayout) findViewById(R.id.av_ll_weixin);
        mAvIvWexin = (ImageView) findViewById(R.id.av_iv_wexin);
        mAvLlAli = (LinearLayout) findViewById(R.id.av_ll_ali);
        to_be_vip = (LinearLayout) findViewById(R.id.to_be_vip);
        mAvIvAli = (ImageView) findViewById(R.id.av_iv_ali);
        mAvTvPay = (TextView) findViewById(R.id.av_tv_pay);
        av_btn = (LinearLayout) findViewById(R.id.av_btn);
        mFmIvUserHead = (ImageView) findViewById(R.id.fm_iv_user_head);
        vip_icon = (ImageView) findViewById(R.id.vip_icon);
        mFmTvUserName = (TextView) findViewById(R.id.fm_tv_user_name);
        is_login = (TextView) findViewById(R.id.is_login);
        is_vip_text = (TextView) findViewById(R.id.is_vip_text);
        mFmLlUserTop = (LinearLayout) findViewById(R.id.fm_ll_user_top);
        al_tv_user_agreement = (TextView) findViewById(R.id.al_tv_user_agreement);
        al_tv_private = (TextView) findViewById(R.id.al_tv_private);
        pub_title_back = (ImageView) findViewById(R.id.pub_title_back);
        checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);

        // A pay channel of "1" leaves only the wx row visible and "2" only the ali row; a missing
        // model, an empty value or any other value keeps both rows as the layout defines them.
        // pay_type is not changed here and still starts as "wx".
        if(AdvertConfig.freeTimeModel!=null && !TextUtils.isEmpty(AdvertConfig.freeTimeModel.getF_PayChannel())){
            if(AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")){
                mAvLlAli.setVisibility(View.GONE);
                mAvLlWeixin.setVisibility(View.VISIBLE);
            }else if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")){
                mAvLlWeixin.setVisibility(View.GONE);
                mAvLlAli.setVisibility(View.VISIBLE);
            }
        }

    }

    // 设置用户信息的方法
    private void setUserInfo() {
        // This runs first so a new calendar day resets the ad click counter before the header is
        // drawn.
        initAvButtonState();

        if (DouApplication.mContext.isLogin()) {
            // A login_type of "skip" is a guest session: it gets a fixed name and the default
            // avatar, and the login hint stays visible.
            if (DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                mFmTvUserName.setText("游客登录");
                Glide.with(mContext).load(R.mipmap.icon_me_touxiang).apply(RequestOptions.circleCropTransform()).into(mFmIvUserHead);
                is_login.setVisibility(View.VISIBLE);
            } else {
                mFmTvUserName.setText(DouApplication.mContext.mUser.getNickname());
                // Falls back to the bundled avatar when the user's avatar URL is empty.
                Glide.with(mContext)
                        .load(!TextUtils.isEmpty(DouApplication.mContext.mUser.getAvatar()) ? DouApplication.mContext.mUser.getAvatar() : R.mipmap.icon_me_touxiang)
                        .apply(RequestOptions.circleCropTransform())
                        .into(mFmIvUserHead);
                is_login.setVisibility(View.GONE);
                is_login.setBackgroundResource(R.drawable.is_login);
                is_login.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // The member text and icon switch only when isLogins() is true and the user's status
            // is "2"; every other combination shows the join prompt.
            is_vip_text.setText(DouApplication.mContext.isLogins() && DouApplication.mContext.mUser.getStatus().equals("2") ? "您已开通会员" : "加入VIP 解锁全部权益");
            vip_icon.setImageResource(DouApplication.mContext.isLogins() && DouApplication.mContext.mUser.getStatus().equals("2") ? R.mipmap.icon_vip_pre : R.mipmap.icon_vip);
        } else {
            // A logged-out user gets the default avatar and join prompt, and the login hint keeps
            // its default visibility but with greyed styling.
            Glide.with(mContext).load(R.mipmap.icon_me_touxiang).apply(RequestOptions.circleCropTransform()).into(mFmIvUserHead);
            is_vip_text.setText("加入VIP 解锁全部权益");
            vip_icon.setImageResource(R.mipmap.icon_vip);
            is_login.setBackgroundResource(R.drawable.logo_back);
            is_login.setTextColor(Color.parseColor("#828282"));
        }
    }

    // 初始化数据方法
    @Override
    protected void initData() {
        setUserInfo();
        // A one-column grid lays the plans out as a vertical list.
        mRvVip.setLayoutManager(new GridLayoutManager(this, 1));
        // Each link of the null checks guards the next call, so a missing user or a null
        // login_type falls through to the app logo instead of throwing.
        if (DouApplication.mContext.isLogin() && DouApplication.mContext.mUser != null && DouApplication.mContext.mUser.getLogin_type() != null && !DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
            Glide.with(mContext).load(DouApplication.mContext.mUser.getAvatar()).apply(RequestOptions.circleCropTransform()).into(mAvIvUserHead);
        } else {
            Glide.with(mContext).load(R.mipmap.doutu4_512).apply(RequestOptions.circleCropTransform()).into(mAvIvUserHead);
        }
        // The plan request is asynchronous, so mResVipConfigBean stays null until success runs,
        // and payVip closes the dialog if the user taps pay before that.
        HttpVipMethodUtils.getConfig(new BaseCallBack<BaseVipModel<List<VipConfig>>>() {
            @Override
            public void success(BaseVipModel<List<VipConfig>> bean) {
                List<VipConfig> data = bean.getData();
                if (data != null && data.size() > 0) {
                    mVipAdapter = new VipAdapter();
                    mRvVip.setAdapter(mVipAdapter);
                    // The server's first entry is dropped and the next one becomes the default
                    // selection; for example, [A, B, C] is shown as [B, C] with B preselected.
                    data.remove(0); // 移除第一项
                    mResVipConfigBean = data.get(0);
                    mVipAdapter.setNewData(data);
                }
            }
        });

        // F_PayConfirm "0" hides the agreement checkbox and any other non-null value shows it, but
        // payVip enforces the tick only when the value is exactly "1".
        if(AdvertConfig.freeTimeModel!=null && AdvertConfig.freeTimeModel.getF_PayConfirm()!=null){
            checkbox_agree.setVisibility(!AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0") ? View.VISIBLE : View.GONE);
        }else {
            checkbox_agree.setVisibility(View.GONE);
        }

    }

    // 点击事件处理方法，包括返回按钮、支付按钮等点击事件
    @Override
    protected void initEvent() {


        al_tv_user_agreement.setOnClickListener(view -> {
            Fhad_WebPageActivity.openActivity(mContext,"http://www.app-vendor.example/b3699a3f-96b8-41fd-94a2-02b5c20829da.html","会员服务协议");
        });
        al_tv_private.setOnClickListener(view -> {
            // 跳转到隐私政策页面
            Fhad_WebPageActivity.openActivity(mContext,"http://www.app-vendor.example/0aad245e-9b9f-49c2-86f5-d331de46df43.html","隐私政策");
        });

        // The back button works in two taps: the first reveals the watch-ad button and sets isAD,
        // and the second closes the dialog, bumps the watch count, and loads an interstitial when
        // the "finishmulti" slot is configured.
        pub_title_back.setOnClickListener(view -> {
            if (isAD) {
                finish();

                // 增加广告观看次数
                new AdWatchManager(mContext).incrementWatchCount();
                if (AdvertUtils.searchFirstAdvertByLocation("finishmulti") != null) {
                    initNewInteractionAdData("finishmulti");
                }
            } else {
                av_btn.setVisibility(View.VISIBLE);
                isAD = true;
            }
        });

        // 设置微信支付图标点击事件
        mAvLlWeixin.setOnClickListener(v -> {
            // pay_type is read later in the payOrder callback to pick the payment branch, and the
            // two icons mirror the current choice.
            pay_type = "wx";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));
        });

        // 设置支付宝支付图标点击事件
        mAvLlAli.setOnClickListener(v -> {
            pay_type = "ali";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
        });

        // 设置立即支付按钮点击事件
        mAvTvPay.setOnClickListener(v -> payVip());

        // The dialog closes only after the rewarded video reports a full play; at that point the
        // click is recorded, isFirstLaunch is stored as true, and the watch count is increased.
        av_btn.setOnClickListener(v -> {
            showAd(mContext, new ShowAdVideoUtil.AdVideoListener() {
                @Override
                public void onSuccess() {
                    recordClick(); // 记录点击
                    SPUtils.saveBoolean(mContext, "isFirstLaunch", true);
                    finish();
                    // 增加广告观看次数
                    new AdWatchManager(mContext).incrementWatchCount();
                }

            });
        });

        // 设置用户个人信息点击事件
        mFmLlUserTop.setOnClickListener(v -> {
            // Only guests or sessions without a user are sent to the login screen; a tap by a
            // logged-in user does nothing.
            if (DouApplication.mContext.mUser == null || DouApplication.mContext.mUser.getLogin_type() == null || DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                readyGo(LoginActivity.class);
            }
        });

        // 设置即可开通按钮点击事件
        to_be_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }




    // 保存广告结果的方法
    private void saveAdResult(boolean success) {
        // Writes a single boolean under last_ad_result in its own ad_results preference file,
        // overwriting the previous value.
        SharedPreferences sp = getSharedPreferences("ad_results", MODE_PRIVATE);
        sp.edit().putBoolean("last_ad_result", success).apply();
    }

    // 支付逻辑方法，支持微信和支付宝支付
    private void payVip() {
        // Missing users, null login types and "skip" guests all get a non-cancelable prompt to log
        // in instead of a payment request.
        if (DouApplication.mContext.mUser == null || DouApplication.mContext.mUser.getLogin_type() == null || DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
            new AlertDialog.Builder(mContext)
                    .setTitle("登录提示")
                    .setMessage("避免数据丢失，请您立即登录！")
                    .setPositiveButton("立即登录", (dialog, which) -> readyGo(LoginActivity.class))
                    .setNegativeButton("取消", null)
                    .setCancelable(false)
                    .show();
        } else {
            // A rapid repeat tap is rejected with a toast before any network call is made.
            if (NumberUtil.isFastDoubleClick()) {
                ToastUtil.showToastShort("请勿频繁操作");
                return;
            }

            // A null plan means the config request has not returned usable data yet, so the dialog
            // is closed rather than sending an order without a config id.
            if (mResVipConfigBean == null) {
                ToastUtil.showToastShort("VIP数据异常");
                finish();
                return;
            }

            // The agreement box blocks payment only when F_PayConfirm is "1"; when it is hidden
            // for other values, this check passes.
            if(AdvertConfig.freeTimeModel!=null && "1".equals(AdvertConfig.freeTimeModel.getF_PayConfirm()) && !checkbox_agree.isChecked()){
                ToastUtil.showToastShort("请先阅读并同意会员服务协议");
                return;
            }

            // Users whose expire date DateUtils treats as permanent membership are stopped here,
            // before an order is created.
            if (DateUtils.isLongVip(DouApplication.mContext.mUser.getExpire_date())) {
                Toast.makeText(mContext, "您已是永久会员", Toast.LENGTH_SHORT).show();
                return;
            }
            // The order carries the selected plan's config id, the current pay_type and a literal
            // 0; the response data is handled below per channel.
            HttpVipMethodUtils.payOrder(mResVipConfigBean.getConfig_id(), pay_type, 0, new BaseCallBack<BaseVipModel<Object>>() {
                @Override
                public void success(BaseVipModel<Object> bean) {

                    try {
                        // getData returns an untyped Object, so it is serialized back to JSON text
                        // with Gson and reparsed with org.json to read its fields by name.
                        Gson gson = new Gson();
                        String str = gson.toJson(bean.getData());
                        JSONObject info = new JSONObject(str);
                        // pay_type is read when the response arrives, so a channel switch made
                        // while the request was in flight decides the branch.
                        if (TextUtils.equals(pay_type, "wx")) {
                            doPay_weixin(info); // 微信支付
                        } else {
                            // The ali branch needs a "link" string in the response; if the key is
                            // absent, getString throws JSONException, which is only logged below,
                            // and no payment starts.
                            doPay_Ali(info.getString("link")); // 支付宝支付
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("TAG", "支付参数解析错误：" + e.toString());
                    }
                }


                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed request is logged only; the user gets no toast from this screen.
                    super.onError(call, e, id);
                    Log.e("TAG", "支付请求失败：" + e.toString());
                }
            });
        }
    }

    // 支付宝支付的回调方法
    private void doPay_Ali(String param) {
        AlipayHelper aliPayHelper = new AlipayHelper(mContext, new OnAliPayListener() {
            @Override
            public void paySuccess() {
                // A successful ali payment goes straight to updateUserInfo, without the "支付成功"
                // toast that the wx branch shows first.
                updateUserInfo(); // 更新用户信息
            }

            @Override
            public void payFailure(Exception e) {
                // The interstitial dialog is shown only when an instance exists and is not already
                // on screen, so repeated failures do not stack it.
                if (mInteractionAdvertDialog != null && !mInteractionAdvertDialog.isShowing()) {
                    mInteractionAdvertDialog.show();
                }
                ToastUtil.showToastShort("支付失败");
            }
        });
        aliPayHelper.startAliPay(param); // 启动支付宝支付流程
    }

    // 微信支付的回调方法
    private void doPay_weixin(JSONObject info) throws JSONException {
        Gson gson = new Gson();
        // The JSON is mapped onto WxPayInfo through a Gson round trip, so the server's field names
        // must match that bean's fields for the values to arrive.
        WxPayInfo wxPayInfo = gson.fromJson(info.toString(), WxPayInfo.class);
        WechatHelper.toWechatPay(mContext.getFragmentManager(), wxPayInfo, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                if (mInteractionAdvertDialog != null && !mInteractionAdvertDialog.isShowing()) {
                    mInteractionAdvertDialog.show();
                }
                ToastUtil.showToastShort("支付失败");
            }

            @Override
            public void onSuccess(String result) {
                ToastUtil.showToastShort("支付成功");
                updateUserInfo(); // 更新用户信息
            }
        });
    }

    // 更新用户信息的方法
    private void updateUserInfo() {
        // The local is_vip flag is set to 1 right away, before baseInfo refreshes the account from
        // the server, so this screen treats the user as a member at once.
        PreferenceConfig.setKeyValue("is_vip", 1);
        HttpVipMethodUtils.baseInfo(); // 获取基础信息
        ToastUtil.showToastShort("恭喜您成为会员");
        // A progress dialog is opened here and setUserInfo redraws the header from the current
        // user object.
        CustomDialogHelper.showDialog(mContext, "正在更新个人信息", true);
        setUserInfo(); // 设置用户信息
    }

    // 在 onResume 方法中调用 setUserInfo 方法
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up a login completed in LoginActivity after the login prompt
        // or a header tap.
        setUserInfo();
    }


    /*************----------------------------------  广告按钮-----------------------------------------*/
    // 检查并初始化 av_btn 的状态
    private void initAvButtonState() {
        // The only effect is to reset the counter when the stored day is not today; a count of 3
        // or more on the same day changes nothing here.
        if(isNewDay() || getClickCount() >= 3){
            if(isNewDay()){
                resetClickCount();
            }
        }
    }

    // 检查是否可以再次点击，最多3次
    private boolean canClickAgain() {
        // Returns true for stored counts 0, 1 and 2 on the current day, and also on a new day,
        // since getClickCount reports 0 then.
        return getClickCount() < 3; // 最多3次
    }

    // 记录一次点击
    final void recordClick() {
        // The raw stored count is incremented and stamped with today's midnight. It relies on
        // resetClickCount having cleared an older day's value; otherwise yesterday's 3 would
        // become today's 4.
        SharedPreferences sp = getSharedPreferences("click_limit", MODE_PRIVATE);
        int count = sp.getInt("click_count", 0);
        sp.edit()
                .putInt("click_count", count + 1)  // 直接+1
                .putLong("last_click_day", getCurrentDay())
                .apply();
    }

    // 获取当前点击次数
    private int getClickCount() {
        // On a new day this reports 0 without writing anything; the stored value is cleared only
        // by resetClickCount.
        SharedPreferences sp = getSharedPreferences("click_limit", MODE_PRIVATE);
        // 新的一天计数为 0
        return isNewDay()? 0 : sp.getInt("click_count", 0);
    }

    // 重置点击次数
    private void resetClickCount() {
        SharedPreferences sp = getSharedPreferences("click_limit", MODE_PRIVATE);
        sp.edit().putInt("click_count", 0)
                .putLong("last_click_day", getCurrentDay())
                .apply();
    }

    // 检查是否是新的一天
    private boolean isNewDay() {
        SharedPreferences sp = getSharedPreferences("click_limit", MODE_PRIVATE);
        long lastDay = sp.getLong("last_click_day", 0);
        // Compares midnight timestamps; a stamp of 0, meaning nothing stored yet, never equals
        // today, so the first check after install counts as a new day.
        return lastDay != getCurrentDay();
    }

    // 获取当前日期（以毫秒为单位）
    private long getCurrentDay() {
        // Truncates now to local midnight; for example, 15:42:10.500 becomes 00:00:00.000 of the
        // same date, so every call on one day returns the same value. A time zone change yields a
        // different value and counts as a new day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * The caller's listener fires only on a completed play, followed by
     * ExecutionTracker.unlockNextUse; a skipped video instead tries to load the "finishmulti"
     * interstitial and never calls the listener.
     */
    public void showAd(Activity activity,ShowAdVideoUtil.AdVideoListener adVideoListener ) {
        TTAdRewardVideoHelper.TTAdVideoListener ttAdVideoListener = new TTAdRewardVideoHelper.TTAdVideoListener() {
            @Override
            public void onPlayComplete() {
                // 完成播放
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
        // 显示激励视频
        TTAdRewardVideoHelper helper = new TTAdRewardVideoHelper(activity);
        // showWaterModel displays the rewarded video and reports back through ttAdVideoListener.
        helper.showWaterModel(ttAdVideoListener);
    }
    /*****----------------------------------  内插 start------------------------------------***/
    /**
     * 初始化并加载指定广告位的插屏广告
     */
    private void initNewInteractionAdData(String key_location) {
        // 创建新的插屏广告辅助类对象
        NewInterstitialAdvertHelper mNewInterstitialAdvertHelper = new NewInterstitialAdvertHelper(
                // 创建一个弱引用，引用当前的 VipDialog 实例，避免内存泄漏
                new WeakReference<AppCompatActivity>(this),
                // 广告位
                key_location
        );

        // 加载新的插屏广告
        mNewInterstitialAdvertHelper.loadNewInterstitialAd();
    }
    /*****----------------------------------  内插 end------------------------------------***/
    // VIP 适配器类，用于显示 VIP 配置列表
    public class VipAdapter extends BaseQuickAdapter<VipConfig, BaseViewHolder> {
        public VipAdapter() {
            // Each plan row is inflated from item_vip_3.
            super(R.layout.item_vip_3);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VipConfig dto) {
            LinearLayout mIvLlItem = baseViewHolder.getView(R.id.iv_ll);
            TextView mIvIcBackBlack = baseViewHolder.getView(R.id.iv_ic_back_black);
            TextView mIvTvPrice = baseViewHolder.getView(R.id.iv_tv_price);
            TextView mIvTvOrigin = baseViewHolder.getView(R.id.iv_tv_origin);
            ImageView vip_icon = baseViewHolder.getView(R.id.vip_icon);

            mIvIcBackBlack.setText(dto.getTitle());
            // Appending "" turns the price into text, so setText gets a string rather than being
            // handed a number.
            mIvTvPrice.setText(dto.getPrice() + "");
            mIvTvOrigin.setText("原价  ¥" + dto.getOrigin());
            // setFlags replaces all paint flags with strike-through plus anti-aliasing, drawing
            // the original price crossed out.
            mIvTvOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            mIvLlItem.setOnClickListener(v -> {
                // A tap makes this plan the one payVip will order, then rebinds every row through
                // notifyDataSetChanged.
                mResVipConfigBean = dto;
                notifyDataSetChanged();
            });
        }
    }
}
