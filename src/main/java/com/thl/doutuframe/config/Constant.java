/*
 * Keys shared across the app. TOKEN_OF_LOGIN, UID_OF_LOGIN and IS_VIP are the PreferenceConfig
 * entries that the login requests write, with the VIP flag stored as the int 1 or 0.
 */
package com.thl.doutuframe.config;

public class Constant {
    public static final String TOKEN_OF_LOGIN = "token_of_login";
    public static final String UID_OF_LOGIN = "uid_of_login";
    public static final String IS_AGREEMENT = "is_agreement";
    public static final String SETTING_OF_SHARE = "setting_of_share";
    public static final String NUMBER_OF_USED = "number_of_used";
    public static final String KEYS_OF_HISTORY = "keys_of_history";
    public static final String IS_VIP = "is_vip";
    public static final String ADVIDEO_COUNT = "advideo_count";
    public static final String ADVIDEO_LIMIT = "advideo_limit";

    public static final String KEY_TYPE = "key_type";
    public static final String KEY_COMMON = "key_common";
    public static final String KEY_BUNDLE = "key_bundle";
    public static final String KEY_PHOTO_PATH = "key_photo_path";

}
