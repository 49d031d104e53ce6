// A stand-in for the WeChat helper (com.thl.wechatutils.WechatHelper): WeChat is not installed here.
package com.thl.wechatutils;

import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import com.thl.alipay.AlipayHelper;
import com.thl.wechatutils.bean.WXUserInfo;
import com.thl.wechatutils.bean.WxPayInfo;

import java.util.UUID;

/**
 * Every answer comes on the main thread. Sharing fails with "未安装微信" (WeChat is not
 * installed). Paying fails ("未安装微信，支付未完成") unless code has set
 * {@link AlipayHelper#paid}, the one switch of the payment stand-ins; then onSuccess gets the
 * order's prepayid. Sign-in answers onLoginSuccess with an identity made on this machine: a new
 * random openid, a nickname from it, and no avatar ("").
 */
public class WechatHelper {

    public static void toWechatShare(FragmentManager fragmentManager, final WXchatListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new Exception("未安装微信"));
            }
        });
    }

    public static void toWechatPay(FragmentManager fragmentManager, final WxPayInfo payInfo, final WXchatListener listener) {
        final boolean done = AlipayHelper.paid;
        post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    listener.onSuccess(payInfo == null ? null : payInfo.getPrepayid());
                } else {
                    listener.onFailed(new Exception("未安装微信，支付未完成"));
                }
            }
        });
    }

    public static void toWechatlogin(FragmentManager fragmentManager, final WXchatListener listener) {
        final String openid = UUID.randomUUID().toString().replace("-", "");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(new WXUserInfo(openid, "微信用户" + openid.substring(0, 6), ""));
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
