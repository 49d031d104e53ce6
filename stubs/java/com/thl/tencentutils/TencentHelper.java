// A stand-in for the QQ helper (com.thl.tencentutils.TencentHelper): QQ is not installed here.
package com.thl.tencentutils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Every answer comes on the main thread. Sharing fails with "未安装QQ" (QQ is not installed).
 * Sign-in answers onLoginSuccess with an identity made on this machine: a new random openId, a
 * nickname from it, and no avatar ("").
 */
public class TencentHelper {

    public static void toTencentShare(Activity activity, Bundle params, final TencentListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new Exception("未安装QQ"));
            }
        });
    }

    public static void toTencentlogin(Activity activity, final TencentListener listener) {
        final String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(new QQUserInfo("QQ用户" + openId.substring(0, 6), ""), openId);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
