/*
 * Lets the user pick a payment channel for the plan passed in from the caller, asks the server to
 * create an order, and hands the returned order data to the WeChat or Alipay helper. The VipConfig
 * arrives as the "key_common" extra. initParams stores it in vipConfig, which initData and onClick
 * then read. Both channels report back through one OnPayResultListener. On success it builds and
 * saves a HeadBean, puts it back under the same extra key, and ends the screen with RESULT_OK so
 * the caller's onActivityResult receives the paid order.
 */
package com.alsarix.doutu.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alsarix.doutu.R;
import com.thl.alipay.AlipayHelper;
import com.thl.alipay.OnAliPayListener;
import com.thl.doutuframe.base.BaseAppActivity;
import com.thl.doutuframe.bean.vip.BaseCallBack;
import com.thl.doutuframe.bean.vip.BaseVipModel;
import com.thl.doutuframe.bean.vip.HeadBean;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.bean.vip.VipConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.statusbar.StatusBarTransluteUtils;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;
import com.thl.wechatutils.bean.WxPayInfo;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关页面
 */
public class PayActivity extends BaseAppActivity {

    /**
     * The checked id of this group is what onClick reads to choose the channel. Hiding a radio
     * button in initializeView only changes its visibility.
     */
    private RadioGroup rgPayType;
    private Button btConfirm;
    private RadioButton wxRadioButton;
    private RadioButton aliRadioButton;
    /**
     * Each content block is hidden together with its radio button when the server limits the pay
     * channel.
     */
    private LinearLayout wxContent;
    private LinearLayout aliContent;

    /**
     * The caller gets the outcome in onActivityResult with this requestCode. Its data intent
     * carries a HeadBean under "key_common" instead of the VipConfig sent here.
     */
    public static void openActivity(Activity activity, VipConfig config, int requestCode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("key_common", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initParams(Intent intent) {
        // The key must match the one openActivity writes. A missing extra leaves vipConfig null.
        vipConfig = (VipConfig) intent.getSerializableExtra("key_common");
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_pay;
    }

    @Override
    public void initData() {
        btConfirm.setText("支付" + vipConfig.getPrice() + "元");
    }

    @Override
    public void initializeView() {
        super.initPubTitleBar("支付方式", true);
        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
        rgPayType = findViewById(R.id.rg_pay_type);
        btConfirm = findViewById(R.id.bt_confirm);
        wxRadioButton = findViewById(R.id.rb_pay_weichat);
        aliRadioButton = findViewById(R.id.rb_pay_ali);
        wxContent = findViewById(R.id.wx_content);
        aliContent = findViewById(R.id.ali_content);
        btConfirm.setOnClickListener(this);

        // With a channel value from the server, "1" hides Alipay and "2" hides WeChat. With any
        // other value, an empty value or no model, both channels stay visible.
        if (AdvertConfig.freeTimeModel != null && !TextUtils.isEmpty(AdvertConfig.freeTimeModel.getF_PayChannel())) {
            if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("1")) {
                aliRadioButton.setVisibility(View.GONE);
                aliContent.setVisibility(View.GONE);
            }
            if (AdvertConfig.freeTimeModel.getF_PayChannel().equals("2")) {
                wxRadioButton.setVisibility(View.GONE);
                wxContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set in initParams and read by initData, onClick and the success callback for the price and
     * config id.
     */
    VipConfig vipConfig;

    @Override
    public void onClick(View v) {
        // Any checked id other than the Alipay button maps to "wx", including -1 when nothing is
        // checked.
        String payType = rgPayType.getCheckedRadioButtonId() == R.id.rb_pay_ali ? "ali" : "wx";
        HttpVipMethodUtils.payOrder(vipConfig.getConfig_id(), payType, 0, new BaseCallBack<BaseVipModel<Object>>() {
            @Override
            public void success(BaseVipModel<Object> objectBaseVipModel) {
                try {
                    // The untyped payload is turned back into JSON so its fields can be read by
                    // name. A missing "order_id", "trade_no" or, for Alipay, "link" throws
                    // JSONException. That exception is only logged, and no payment starts.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(objectBaseVipModel.getData()));
                    String order_id = jsonObject.getString("order_id");
                    String order_no = jsonObject.getString("trade_no");
                    // The listener captures order_id and order_no from this response. Its own type
                    // and orderId arguments are not used.
                    OnPayResultListener listener = new OnPayResultListener() {
                        @Override
                        public void onFailed(Exception e) {
                            Toast.makeText(PayActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String type, String orderId) {
                            // Records the paid order with status 1, the current time, the plan
                            // price and the logged-in user id from preferences, then calls save()
                            // on it.
                            HeadBean bean = new HeadBean();
                            bean.setCreate_time(System.currentTimeMillis());
                            bean.setOrderId(order_id);
                            bean.setOrder_no(order_no);
                            bean.setPrice(vipConfig.getPrice());
                            bean.setStatus(1);
                            bean.setHead_title("漫画头像");
                            bean.setUserId(PreferenceConfig.getKeyValue("uid_of_login", String.class));
                            bean.save();
                            Intent intent = getIntent();
                            // Reuses the launching intent, so the HeadBean replaces the VipConfig
                            // stored under the same key.
                            intent.putExtra("key_common", bean);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    };
                    // WeChat gets the whole order object, while Alipay gets only its "link"
                    // string.
                    if (TextUtils.equals(payType, "wx")) {
                        doPay_weixin(jsonObject, listener);
                    } else {
                        doPay_Ali(jsonObject.getString("link"), listener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("TAG", "=====" + e.toString());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed order request is only logged after the base handling, and the screen
                // stays open.
                super.onError(call, e, id);
                Log.e("TAG", "=====>" + e.toString());
            }
        });
    }

    /**
     * Wraps the Alipay callback in the shared listener. Success always reports "ali" with an empty
     * order id.
     */
    private void doPay_Ali(String str, OnPayResultListener listener) {
        AlipayHelper aliPayHelper = new AlipayHelper(this, new OnAliPayListener() {
            @Override
            public void paySuccess() {
                listener.onSuccess("ali", "");
            }

            @Override
            public void payFailure(Exception e) {
                listener.onFailed(e);
            }
        });
        aliPayHelper.startAliPay(str);
    }

    private void doPay_weixin(JSONObject jsonObject, OnPayResultListener listener) throws JSONException {
        // Gson maps the order JSON straight onto WxPayInfo, so the server's field names must match
        // that class.
        WxPayInfo wxPayInfo = new Gson().fromJson(jsonObject.toString(), WxPayInfo.class);
        WechatHelper.toWechatPay(getFragmentManager(), wxPayInfo, new WXchatListener() {
            @Override
            public void onFailed(Exception e) {
                listener.onFailed(e);
            }

            @Override
            public void onSuccess(String httpString) {
                // The response string from the WeChat helper is passed in the orderId slot, which
                // the listener ignores.
                listener.onSuccess("wx", httpString);
            }
        });
    }

    /**
     * 支付结果监听
     */
    public interface OnPayResultListener {

        /**
         * Called when either channel reports a failed payment. The implementation here only shows
         * a toast and keeps the screen open.
         */
        void onFailed(Exception e);

        void onSuccess(String type, String orderId);
    }
}
