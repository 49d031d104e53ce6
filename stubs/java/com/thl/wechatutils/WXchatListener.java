// A stand-in for the WeChat helper's WXchatListener (com.thl.wechatutils): results of WeChat share, pay and sign-in.
package com.thl.wechatutils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.wechatutils.bean.WXUserInfo;

/**
 * Callers override the results they need; onFailed always.
 */
public abstract class WXchatListener {

    /**
     * Build and send the share request through api.
     */
    public void toShare(IWXAPI api) {
    }

    public void onSuccess(String result) {
    }

    public void onLoginSuccess(WXUserInfo data) {
    }

    public abstract void onFailed(Exception e);
}
