package com.alsarix.doutu;

import com.thl.doutuframe.FrameVipApplication;
import com.thl.doutuframe.bean.vip.HttpVipMethodUtils;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.utils.HttpMethodUtils;
import com.thl.thl_advertlibrary.config.AdvertConfig;
import com.umeng.analytics.MobclickAgent;

import org.litepal.LitePal;

/**
 * The app's Application: the VIP user framework, the servers' addresses and the local database.
 */
public class DouApplication extends FrameVipApplication {

    public static DouApplication mContext;

    /** 客服QQ, shown when the server gives none */
    public static final String CONTACT_US_QQ = "800000000";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        LitePal.initialize(this);
        AdvertConfig.appName = getString(R.string.app_name);
        // The servers' address is a setting; the system property "doutu.server" overrides it.
        String host = System.getProperty("doutu.server", getString(R.string.server_host));
        HttpMethodUtils.GENERAL_HOST = host;
        HttpVipMethodUtils.GENERAL_HOST = host;
        AppConfig.url_agreement = host + getString(R.string.url_agreement);
        AppConfig.url_private = host + getString(R.string.url_private);
        AppConfig.url_privacy_list = host + getString(R.string.url_privacy_list);
        AppConfig.url_others_list = host + getString(R.string.url_others_list);
    }

    /**
     * 统计事件
     */
    public static void MobClickAgent(String eventId) {
        MobclickAgent.onEvent(mContext, eventId);
    }
}
