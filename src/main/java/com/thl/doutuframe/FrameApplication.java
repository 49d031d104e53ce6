/*
 * Sets up process-wide state when the app starts: it stores itself in the static mContext,
 * initializes PreferenceConfig and AppFileConfig, and hands OkHttpUtils one OkHttpClient with a 10
 * MB response cache and 10-second timeouts. It then installs default HTTPS settings for
 * HttpsURLConnection. Login state is the inherited isLogin flag plus mUser, backed by the first
 * stored LitePal UserModel row. setLoginIn and setLoginOut keep the flag, that row and the
 * "uid_of_login" preference in step. It also keeps a list of Activities so removeAllActivity can
 * finish them together.
 */
package com.thl.doutuframe;

import android.app.Activity;

import com.thl.doutuframe.bean.UserModel;
import com.thl.doutuframe.config.AppFileConfig;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.base.BaseApplication;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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

public abstract class FrameApplication extends BaseApplication<UserModel> {

    /**
     * Created lazily by addActivity and set back to null by removeAllActivity, so null simply
     * means no Activity is tracked.
     */
    private ArrayList<Activity> activities = null;
    public static FrameApplication mContext;

    public UserModel mUser;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the config calls and the cache setup because the cache directory below
        // is read through mContext.
        mContext = this;
        PreferenceConfig.init(this);
        AppFileConfig.init(mContext);
        // The cache lives in a "responses" folder under the external cache dir and is capped at 10
        // * 1024 * 1024 = 10485760 bytes. The write, connect and read timeouts are each 10000 ms.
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
        // Fast path: once the flag is set and a user is held in memory, the database is not
        // queried again.
        if (isLogin && mUser != null) // mUser就是获取登录用户的基本信息
            return true;

        // After a process restart mUser is null, so the logged-in user is reloaded from the first
        // stored row.
        mUser = LitePal.findFirst(UserModel.class);

        // No stored row clears the login state and the uid preference. A found row goes through
        // setLoginIn, which saves it again and sets the flag, so the value returned below matches
        // what was found.
        if (mUser == null) // 缓存中没有数据,进行退出操作
            setLoginOut();
        else
            // 缓存中有数据,当前页面可能被关闭多次
            setLoginIn(mUser);

        return isLogin;
    }

    @Override
    public void setLoginOut() {
        isLogin = false;
        if (mUser != null) {
            // Deleting the stored row is what makes the next isLogin call find no user and report
            // logged out.
            mUser.delete();
            mUser = null;
        }
        PreferenceConfig.setKeyValue("uid_of_login", "");
    }

    @Override
    public void setLoginIn(UserModel user) {
        // mUser is assigned before the preference write so that getF_UserId is read from the user
        // being logged in.
        mUser = user;
        user.save();
        isLogin = true;
        PreferenceConfig.setKeyValue("uid_of_login", mUser.getF_UserId());
    }

    public void addActivity(Activity activity) {
        if (activities == null)
            activities = new ArrayList<Activity>();
        activities.add(activity);
    }

    public void removeAllActivity() {
        if (activities != null) {
            for (Activity activity : activities) {
                // Activities already finishing are skipped so finish is not requested twice. The
                // list is then dropped, and the next addActivity starts a new one.
                if (!activity.isFinishing())
                    activity.finish();
            }
            activities.clear();
            activities = null;
        }
    }

    public static FrameApplication getmContext() {
        return mContext;
    }

    /**
     * Replaces the instance that onCreate stored, and with it what getmContext returns.
     */
    public static void setmContext(FrameApplication mContext) {
        FrameApplication.mContext = mContext;
    }

    /**
     * 处理https请求：证书和主机名仍由系统默认的校验检查
     */
    public static void handleSSLHandshake() {
        try {
            // Initializing the factory with a null KeyStore loads the platform's default CA
            // certificates. The first trust manager it returns is used as the system checker.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager systemTrust = (X509TrustManager) factory.getTrustManagers()[0];
            final HostnameVerifier systemVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            // Each method delegates straight to the system trust manager, so certificate chains
            // pass or fail exactly as they would under the platform defaults.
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
            // These defaults apply to HttpsURLConnection for the whole process. Any exception in
            // this block is swallowed, leaving the earlier defaults in place.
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
