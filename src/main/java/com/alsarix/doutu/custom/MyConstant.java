/*
 * Shared string keys for stored flags such as login, sign-in count and repair state, plus a cache
 * path fragment and two image URL strings.
 */
package com.alsarix.doutu.custom;

/**
 * All members are static; the two image fields can be reassigned while the rest are compile-time
 * constants, and timeBackground holds %type% and %n% placeholder tokens that the string itself
 * does not resolve.
 */
public class MyConstant {
    // 用户是否登录
    public static final String LOGIN_FLAG = "login_flag";
    // 所有签到次数
    public static final String SIGN_COUNT = "sign_count";
    // 是否需要补签
    public static final String SIGN_REPAIRE = "sign_repaire";
    // 是否需要VIP补签
    public static final String SIGN_REPAIRE_VIP = "sign_repaire_VIP";
    // 是否更新过版本
    public static final String IS_UPDATED_TARGET = "is_updated_target";
    // 相册路径标志
    public static final String ALBUM_TYPE = "photo_album";
    // 缓存路径
    public static final String CACH_PATH = "/signin/temp_pics/";
    //封面图
    public static String background = "https://assets.example/product/images/count_down_4/blank/blank_1.jpeg";
    // 动图
    public static String timeBackground = "https://assets.example/product/images/count_down_4/%type%/%type%_%n%.jpeg";
}
