// A stand-in for the Alipay helper (com.thl.alipay.AlipayHelper): no payment service here, so a payment is never made.
package com.thl.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * startAliPay answers on the main thread: payFailure ("支付未完成"), since no payment is made.
 * Only code can set {@link #paid} (a test standing in for a completed payment); then it answers
 * paySuccess. The WeChat payment stand-in (com.thl.wechatutils.WechatHelper) reads the same
 * switch.
 */
public class AlipayHelper {

    /**
     * Whether payments answer as paid. false unless code sets it; nothing in the app does.
     */
    public static boolean paid = false;

    private final OnAliPayListener listener;

    public AlipayHelper(Context context, OnAliPayListener listener) {
        this.listener = listener;
    }

    public void startAliPay(String orderInfo) {
        final boolean done = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    listener.paySuccess();
                } else {
                    listener.payFailure(new Exception("支付未完成"));
                }
            }
        });
    }
}
