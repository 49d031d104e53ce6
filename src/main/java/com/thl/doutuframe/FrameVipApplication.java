/*
 * Performs the same start-up setup as the non-VIP application: it stores the static mContext,
 * initializes the configs, creates one OkHttpClient with a 10 MB cache and 10-second timeouts, and
 * sets default HTTPS settings. Login is based on the first stored LitePal UserVipModel row. isVip
 * combines three sources in order: the advert library's free-time model, the "is_vip" preference,
 * and the logged-in user's status. getCustomDeviceID gives the device a random UUID that is kept
 * in the default SharedPreferences, so later calls reuse the same value.
 */
package com.thl.doutuframe;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.thl.doutuframe.bean.vip.UserVipModel;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.base.BaseApplication;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import org.litepal.LitePal;

public abstract class FrameVipApplication extends BaseApplication<UserVipModel> {

    public static FrameVipApplication mContext;

    public UserVipModel mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        PreferenceConfig.init(this);
        AppFileConfig.init(mContext);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(
                        new File(mContext.getExternalCacheDir(), "responses"),
                        10 * 1024 * 1024))
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
        handleSSLHandshake();
    }

    @Override
    public boolean isLogin() {

        // The database is queried on every call. Any stored row means logged in, and true is
        // returned without touching the isLogin flag.
        mUser = LitePal.findFirst(UserVipModel.class);
        if (mUser != null)
            return true;
        // This point is reached only when no row was found, so setLoginOut runs and the flag it
        // clears, false, is returned.
        if (mUser == null) // 缓存中没有数据,进行退出操作
            setLoginOut();
        else
            // 缓存中有数据,当前页面可能被关闭多次
            setLoginIn(mUser);

        return isLogin;
    }

    public boolean isVip() {
        //在广告库中的无广告时间，是否可以使用Vip功能
        if (AdvertConfig.freeTimeModel != null && AdvertConfig.freeTimeModel.getF_NoAdTimes() > 2) {
            return true;
        }
        //1是开通了vip
        if (PreferenceConfig.getKeyValue("is_vip", Integer.class) == 1) {
            return true;
        }
        //2 是会员未过期
        if (isLogin() && mUser != null && "2".equals(mUser.getStatus())) {
            return true;
        }
        return false;
    }

    /**
     * 只执行登录判断 不执行下面关于广告判断
     *
     * @return 是否已登录
     */
    public boolean isLogins() {
        // Unlike isLogin, this trusts the cached flag and mUser and queries the database only when
        // either is missing. When a row is found it goes through setLoginIn, which saves it again
        // and sets the flag.
        if (isLogin && mUser != null) // mUser就是获取登录用户的基本信息
            return true;

        mUser = LitePal.findFirst(UserVipModel.class);

        if (mUser == null) // 缓存中没有数据,进行退出操作
            setLoginOut();
        else
            // 缓存中有数据,当前页面可能被关闭多次
            setLoginIn(mUser);

        return isLogin;
    }

    @Override
    public void setLoginOut() {
        // Only the flag and the stored row change here. Unlike FrameApplication, no uid preference
        // is written.
        isLogin = false;
        if (mUser != null) {
            mUser.delete();
            mUser = null;
        }
    }

    @Override
    public void setLoginIn(UserVipModel user) {
        mUser = user;
        user.save();
        isLogin = true;
    }

    public static String getCustomDeviceID() {
        // Reads through the static mContext, so this needs onCreate to have run first.
        String deviceId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("my_device_id", null);
        // An empty or missing ID is replaced with a random UUID. apply makes it visible to later
        // reads at once and writes it to disk in the background, so the same ID comes back on
        // every later call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = java.util.UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                    .putString("my_device_id", deviceId).apply();
        }
        return deviceId;
    }

    /**
     * 处理https请求：证书和主机名仍由系统默认的校验检查
     */
    public static void handleSSLHandshake() {
        // Wraps the system trust manager and the default hostname verifier and delegates to them,
        // so HTTPS checks behave as the platform defaults do. A failure anywhere in this block is
        // ignored and the earlier defaults stay.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager systemTrust = (X509TrustManager) factory.getTrustManagers()[0];
            final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return systemTrust.getAcceptedIssuers();
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    systemTrust.checkClientTrusted(certs, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                    systemTrust.checkServerTrusted(certs, authType);
                }
            }};

            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustCerts, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return systemVerifier.verify(hostname, session);
                }
            });
        } catch (Exception ignored) {
        }
    }

}
