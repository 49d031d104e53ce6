/*
 * Runs the VIP purchase screen: a header showing the user's login and VIP state, a list of
 * membership plans loaded from the server, a WeChat or Alipay choice and a pay button. initView
 * binds views and narrows the payment channels from the remote config, initData fills the header
 * and loads the plans, and initEvent wires the clicks. The pay button runs payVip, which checks
 * login, repeat taps, the chosen plan and agreement, then creates an order on the server and
 * passes the response to the WeChat or Alipay helper. On a reported success, updateUserInfo marks
 * the user as VIP locally and refreshes the header. The chosen plan lives in mResVipConfigBean,
 * which the plan loader, the list adapter and payVip all share.
 */
package com.alsarix.doutu.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.alsarix.doutu.util.DateUtils;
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
import com.thl.utils.NumberUtil;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WxPayInfo;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VipActivity extends BaseActivity {
    private VipAdapter mVipAdapter;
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
    private AppActiveAdvertDialog mInteractionAdvertDialog;
    /**
     * Selected payment channel, "wx" or "ali", starting as WeChat and changed only by the two
     * channel rows. payVip sends it with the order request and also routes on it: any value other
     * than "wx" takes the Alipay path.
     */
    private String pay_type = "wx";
    /**
     * Plan to buy. It is set to the first listed plan when the config loads and replaced when a
     * row is tapped. While it is null, payVip reports bad VIP data and closes the screen.
     */
    private VipConfig mResVipConfigBean;
    private int clickCount = 0;
    private CheckBox checkbox_agree;

    @Override
    protected boolean isBlackStatusBarTextView() {
        return false;
    }

    @Override
    protected void initView() {
        // 上
        mAvRlTop = (RelativeLayout) findViewById(R.id.av_rl_top); // 顶部背景
        mAvIvUserHead = (ImageView) findViewById(R.id.av_iv_user_head); // 头像
        // 中
        mRvVip = (RecyclerView) findViewById(R.id.rv_vip);
        // 底部
        mAvLlWeixin = (LinearLayout) findViewById(R.id.av_ll_weixin);
        mAvIvWexin = (ImageView) findViewById(R.id.av_iv_wexin);
        mAvLlAli = (LinearLayout) findViewById(R.id.av_ll_ali);
        to_be_vip = (LinearLayout) findViewById(R.id.to_be_vip);
        mAvIvAli = (ImageView) findViewById(R.id.av_iv_ali);
        mAvTvPay = (TextView) findViewById(R.id.av_tv_pay);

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
        // F_PayChannel "1" leaves only the WeChat row visible and "2" only the Alipay row. Any
        // other value, an empty value or a missing config keeps the visibility the layout defines.
        if (AdvertConfig.freeTimeModel != null && !android.text.TextUtils.isEmpty(AdvertConfig.freeTimeModel.getF_PayChannel())){
            if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")){
                mAvLlAli.setVisibility(View.GONE);
                mAvLlWeixin.setVisibility(View.VISIBLE);
            }
        }
        if (AdvertConfig.freeTimeModel != null && !android.text.TextUtils.isEmpty(AdvertConfig.freeTimeModel.getF_PayChannel())){
            if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")){
                mAvLlWeixin.setVisibility(View.GONE);
                mAvLlAli.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Refreshes the header from the application's user state. A logged-in user whose login_type is
     * "skip" is treated as a guest: default avatar, guest label and the login hint shown. Other
     * logged-in users get their nickname and avatar, with the default image when the avatar is
     * empty, and the hint hidden. The VIP text and icon follow isVip() only when logged in;
     * logged-out users always see the non-VIP text and icon.
     */
    private void setUserInfo() {
        if (DouApplication.mContext.isLogin()) {
            if (DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                Glide.with(mContext).load(R.mipmap.icon_me_touxiang).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
                mFmTvUserName.setText("游客登录");
                is_login.setVisibility(View.VISIBLE);
            } else {
                mFmTvUserName.setText(DouApplication.mContext.mUser.getNickname());
                is_login.setVisibility(View.GONE);
                is_login.setBackgroundResource(R.drawable.is_login);
                is_login.setTextColor(Color.parseColor("#FFFFFF"));
                Glide.with(mContext).load(TextUtils.isEmpty(DouApplication.mContext.mUser.getAvatar()) ? R.mipmap.icon_me_touxiang : DouApplication.mContext.mUser.getAvatar())
                        .apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            }
            is_vip_text.setText(DouApplication.mContext.isVip() ? "您已开通会员" : "加入VIP 解锁全部权益");
            vip_icon.setImageResource(DouApplication.mContext.isVip() ? R.mipmap.icon_vip_pre : R.mipmap.icon_vip);
        } else {
            Glide.with(mContext).load(R.mipmap.icon_me_touxiang).apply(new RequestOptions().circleCrop()).into(mFmIvUserHead);
            is_vip_text.setText("加入VIP 解锁全部权益");
            vip_icon.setImageResource(R.mipmap.icon_vip);
            is_login.setBackgroundResource(R.drawable.logo_back);
            is_login.setTextColor(Color.parseColor("#828282"));

        }

    }

    @Override
    protected void initData() {
        setUserInfo();

        // A one-column grid, so each plan takes a full row.
        mRvVip.setLayoutManager(new GridLayoutManager(this, 1));
        // The top avatar shows the user's own picture only for a non-guest login with a known
        // login_type. Guests and logged-out users get the app image.
        if (DouApplication.mContext.isLogin()) {
            if (DouApplication.mContext.mUser != null && DouApplication.mContext.mUser.getLogin_type() != null && !DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                Glide.with(mContext).load(DouApplication.mContext.mUser.getAvatar()).apply(new RequestOptions().circleCrop()).into(mAvIvUserHead);
            } else{
                Glide.with(mContext).load(R.mipmap.doutu4_512).apply(new RequestOptions().circleCrop()).into(mAvIvUserHead);
            }
        }else {
            Glide.with(mContext).load(R.mipmap.doutu4_512).apply(new RequestOptions().circleCrop()).into(mAvIvUserHead);
        }


        //获取vip配置信息
        HttpVipMethodUtils.getConfig(new BaseCallBack<BaseVipModel<List<VipConfig>>>() {
            @Override
            public void success(BaseVipModel<List<VipConfig>> response) {
                List<VipConfig> vipConfigs = response.getData();
                // A null or empty list leaves the adapter unset and the selection null.
                if (vipConfigs != null && vipConfigs.size() > 0) {
                    mVipAdapter = new VipAdapter();
                    mRvVip.setAdapter(mVipAdapter);
                    // The first server entry is dropped, so it is never shown or sold, and the
                    // next entry becomes the default selection. Example: three configs give two
                    // rows, with the first of those preselected. A single config leaves an empty
                    // list and a null selection, so tapping pay then closes the screen.
                    vipConfigs.remove(0);
                    mResVipConfigBean = vipConfigs.isEmpty() ? null : vipConfigs.get(0);
                    mVipAdapter.setNewData(vipConfigs);
                }
            }
        });
        // The agreement checkbox stays visible only when F_PayConfirm is present and not "0".
        // payVip repeats this check and then requires the box to be ticked.
        if (AdvertConfig.freeTimeModel!=null && AdvertConfig.freeTimeModel.getF_PayConfirm()!=null){
            if (AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")){
                checkbox_agree.setVisibility(View.GONE);
            }
        }else {
            checkbox_agree.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initEvent() {
        // Both texts open the in-app web page with a fixed address and a page title.
        al_tv_user_agreement.setOnClickListener((v) -> {
            Fhad_WebPageActivity.openActivity(mContext, "http://www.app-site.example/b3699a3f-96b8-41fd-94a2-02b5c20829da.html", "会员服务协议");
        });
        al_tv_private.setOnClickListener((v) ->
                Fhad_WebPageActivity.openActivity(mContext, "http://www.app-site.example/0aad245e-9b9f-49c2-86f5-d331de46df43.html", "隐私政策"));
        pub_title_back.setOnClickListener((v) -> {
            finish();
        });
        // The channel rows set pay_type and swap the selected and unselected marks between the two
        // icons.
        mAvLlWeixin.setOnClickListener((v) -> {
            pay_type = "wx";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));

        });
        mAvLlAli.setOnClickListener((v) -> {
            pay_type = "ali";
            mAvIvWexin.setImageDrawable(getResources().getDrawable(R.mipmap.icon_weixuan));
            mAvIvAli.setImageDrawable(getResources().getDrawable(R.mipmap.icon_yixuan));
        });
        mAvTvPay.setOnClickListener((v) -> {
            payVip();
        });
        // Tapping the header opens login only for guests, a missing user or an unknown login_type;
        // it does nothing for logged-in users.
        mFmLlUserTop.setOnClickListener((v) -> {
            if (DouApplication.mContext.mUser == null || DouApplication.mContext.mUser.getLogin_type() == null || DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
                readyGo(LoginActivity.class);
            }
        });
        to_be_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Guards run in this order before any order is created. A guest or missing user gets a login
     * prompt that cannot be cancelled by tapping outside. A fast repeat tap is rejected. A null
     * plan closes the screen. The agreement must be ticked when it is required.
     */
    private void payVip() {
        if (DouApplication.mContext.mUser == null || DouApplication.mContext.mUser.getLogin_type() == null || DouApplication.mContext.mUser.getLogin_type().equals("skip")) {
            AlertDialog.Builder inputDialog = new AlertDialog.Builder(mContext);
            inputDialog.setTitle("登录提示").setMessage("避免数据丢失，请您立即登录！");
            inputDialog.setPositiveButton("立即登录",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            readyGo(LoginActivity.class);
                        }
                    });
            inputDialog.setNegativeButton("取消",null);
            inputDialog.setCancelable(false);
            inputDialog.show();

        } else {
            if (NumberUtil.isFastDoubleClick()) {
                ToastUtil.showToastShort("请勿频繁操作");
                return;
            }
            if (mResVipConfigBean == null) {
                ToastUtil.showToastShort("VIP数据异常");
                finish();
                return;
            }
            if (AdvertConfig.freeTimeModel!=null && AdvertConfig.freeTimeModel.getF_PayConfirm()!=null){

                if (AdvertConfig.freeTimeModel.getF_PayConfirm().equals("0")){
                    checkbox_agree.setVisibility(View.GONE);
                }else {
                    if (!checkbox_agree.isChecked()){
                        ToastUtil.showToastShort("请先阅读并同意会员服务协议");
                        return;
                    }

                }
            }else {
                checkbox_agree.setVisibility(View.GONE);
            }



            // DateUtils decides from expire_date whether the membership is permanent. Only
            // non-permanent users go on to order creation.
            if (DateUtils.isLongVip(DouApplication.mContext.mUser.getExpire_date())) {
                Toast.makeText(mContext, "您已是永久会员", Toast.LENGTH_SHORT).show();
            } else {
                //创建订单信息
                HttpVipMethodUtils.payOrder(mResVipConfigBean.getConfig_id(), pay_type, 0, new BaseCallBack<BaseVipModel<Object>>() {
                    @Override
                    public void success(BaseVipModel<Object> response) {
                        // The order payload is serialized back to JSON with Gson and read as a
                        // JSONObject. If order_id or trade_no is missing, a JSONException is
                        // thrown and only logged, so no payment starts and the user sees nothing.
                        try {
                            JSONObject obj = new JSONObject(new Gson().toJson(response.getData()));
                            String order_id = obj.getString("order_id");
                            String tradeNo = obj.getString("trade_no");
                            PayActivity.OnPayResultListener mOnPayResultListener = new PayActivity.OnPayResultListener() {
                                @Override
                                public void onSuccess(String out_trade_no, String trade_no) {


                                }

                                @Override
                                public void onFailed(Exception e) {
                                    Toast.makeText(VipActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                                }
                            };
                            // The WeChat path gets the whole payload mapped to WxPayInfo. The
                            // Alipay path gets only the link field, and a missing link also ends
                            // in the catch block.
                            if (TextUtils.equals(pay_type, "wx")) {
                                doPay_weixin(obj);
                            } else {
                                String link = obj.getString("link");
                                doPay_Ali(link);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("TAG", "=====" + e.toString());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or server failure is logged after the base handling; no
                        // message is shown to the user here.
                        super.onError(call, e, id);
                        Log.e("TAG", "=====>" + e.toString());
                    }
                });
            }
        }
    }

    /**
     * Starts Alipay with the link the server returned. On success the user is marked as VIP. On
     * failure the interaction dialog is shown if it exists and is hidden, and a failure toast
     * follows.
     */
    private void doPay_Ali(String link) {
            new AlipayHelper(mContext, new OnAliPayListener() {

                @Override
                public void paySuccess() {
                    updateUserInfo();

                }

                @Override
                public void payFailure(Exception e) {
                    if (mInteractionAdvertDialog!=null && !mInteractionAdvertDialog.isShowing()){
                        mInteractionAdvertDialog.show();
                    }
                    ToastUtil.showToastShort("支付失败");
                }
            }).startAliPay(link);

    }

    /**
     * Same flow as the JSON overload, but it takes an already built WxPayInfo and shows no
     * payment-success toast before updateUserInfo.
     */
    private void doPay_weixin(WxPayInfo mResWxdoPayBean) {
        WechatHelper.toWechatPay(mContext.getFragmentManager(), mResWxdoPayBean, new WXchatListener() {
            @Override
            public void onSuccess(String result) {
                updateUserInfo();

            }

            @Override
            public void onFailed(Exception e) {
                if (mInteractionAdvertDialog!=null && !mInteractionAdvertDialog.isShowing()){
                    mInteractionAdvertDialog.show();
                }
                ToastUtil.showToastShort("支付失败");
            }
        });
    }

    /**
     * Gson maps the order JSON into WxPayInfo by matching field names, then the WeChat payment is
     * launched through mContext's fragment manager. Success shows a payment toast and marks the
     * user as VIP; failure is handled the same way as the Alipay failure.
     */
    private void doPay_weixin(JSONObject obj) throws JSONException {
        WxPayInfo mResWxdoPayBean = new Gson().fromJson(obj.toString(), WxPayInfo.class);

        WechatHelper.toWechatPay(mContext.getFragmentManager(), mResWxdoPayBean, new WXchatListener() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showToastShort("支付成功");
                updateUserInfo();

            }

            @Override
            public void onFailed(Exception e) {
                if (mInteractionAdvertDialog!=null && !mInteractionAdvertDialog.isShowing()){
                    mInteractionAdvertDialog.show();
                }
                ToastUtil.showToastShort("支付失败");
            }
        });

    }

    /**
     * Applies VIP status locally as soon as the client reports success. It saves is_vip as 1, sets
     * AdvertConfig.isVip and requests fresh base info from the server. It then shows a
     * congratulation toast and redraws the header.
     */
    private void updateUserInfo() {
        PreferenceConfig.setKeyValue("is_vip", 1);
        AdvertConfig.isVip = true;
        HttpVipMethodUtils.baseInfo();
        ToastUtil.showToastShort("恭喜您成为会员");
        setUserInfo();
    }

    @Override
    protected void onResume() {
        // The header is read again on every return to this screen, for example after
        // LoginActivity, so a new login shows without reopening it.
        super.onResume();
        setUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    /**
     * Binds each plan to an item_vip_3 row showing its title, price and struck-through original
     * price. Tapping a row makes it the plan payVip will buy and rebinds every row.
     */
    public class VipAdapter extends BaseQuickAdapter<VipConfig, BaseViewHolder> {

        public VipAdapter() {
            super(R.layout.item_vip_3);
        }

        @Override
        protected void convert(BaseViewHolder helper, VipConfig bean) {
            LinearLayout ll = helper.getView(R.id.iv_ll);
            TextView tvTime = helper.getView(R.id.iv_ic_back_black);
            TextView tvPrice = helper.getView(R.id.iv_tv_price);
            TextView tvOrign = helper.getView(R.id.iv_tv_origin);
            ImageView vip_icon = helper.getView(R.id.vip_icon);
            tvTime.setText(bean.getTitle());
            // Adding "" turns the price into a string; if the price is an int, setText would
            // otherwise read it as a resource id.
            tvPrice.setText(bean.getPrice() + "");
            tvOrign.setText("原价  ¥" + bean.getOrigin());
            // setFlags replaces all paint flags rather than adding to them, so anti-aliasing is
            // set again together with the strike-through.
            tvOrign.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            ll.setOnClickListener((v) -> {
                mResVipConfigBean = bean;
                notifyDataSetChanged();
            });
        }
    }
}
