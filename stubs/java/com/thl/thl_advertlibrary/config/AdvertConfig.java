// A working replacement for the ad library's AdvertConfig: its settings as the app reads them.
package com.thl.thl_advertlibrary.config;

import com.thl.thl_advertlibrary.network.bean.FreeTimeModel;

/**
 * Settings shared with the app. freeTimeModel (the advert server's free-time and payment
 * settings) stays null here: no such server is asked.
 */
public class AdvertConfig {
    public static FreeTimeModel freeTimeModel;
    public static boolean isVip;
    /** The app's name for the privacy prompt; set by the app. */
    public static String appName;

    /**
     * The ICP registration number of the app: none is configured here.
     */
    public static String getICPValue() {
        return "";
    }

    /**
     * The public ICP registration lookup site.
     */
    public static String getICPUrl() {
        return "https://beian.miit.gov.cn/";
    }
}
