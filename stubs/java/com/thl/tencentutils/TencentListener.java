// A stand-in for the QQ helper's TencentListener (com.thl.tencentutils): results of QQ share and sign-in.
package com.thl.tencentutils;

/**
 * Callers override the results they need; onFailed always.
 */
public abstract class TencentListener {

    public void onSuccess(String msg) {
    }

    public void onLoginSuccess(QQUserInfo data, String openId) {
    }

    public abstract void onFailed(Exception e);
}
