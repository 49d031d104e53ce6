package com.thl.doutuframe.config;

/**
 * Held in memory only. contact_qq is null until getContact succeeds.
 */
public class AppConfig {
    public static String contact_qq;//客服qq
    public static String test_acount;//测试账号
    public static String test_code;//测试密码
    public static String url_vip_service;//会员须知
    public static String url_agreement;//协议
    public static String url_private;//隐私保护指引
    public static String url_question;//常见问题
    public static String url_others_list;//第三方共享列表
    public static String url_privacy_list;//隐私清单

}
