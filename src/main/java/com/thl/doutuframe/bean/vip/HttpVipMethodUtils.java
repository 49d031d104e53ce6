/*
 * Builds the form POSTs to the VIP backend and updates local login state from the replies. Each
 * endpoint URL is GENERAL_HOST plus a path, and addHeaderInfo appends the stored token, uid and
 * device fields to each request. Login, profile, logout and cancel replies write the token and uid
 * through PreferenceConfig, update FrameVipApplication and post a LoginEvent. Other endpoints hand
 * their result to a BaseCallBack from the caller. userLogin must store a uid before userBinder can
 * run, because userBinder parses that uid.
 */
package com.thl.doutuframe.bean.vip;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.thl.doutuframe.FrameVipApplication;
import com.thl.doutuframe.config.AppConfig;
import com.thl.doutuframe.config.Constant;
import com.thl.doutuframe.config.PreferenceConfig;
import com.thl.framework.event.LoginEvent;
import com.thl.utils.PackageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpVipMethodUtils {
    public static final String TAG = HttpVipMethodUtils.class.getName();
    public static boolean isDebug = false;
    /**
     * Must be set before any request; while it is null, the concatenation builds URLs such as
     * "null/api/login".
     */
    public static String GENERAL_HOST;

    /**
     * 用户登录
     */
    public static void userLogin() {
        String token_of_login = PreferenceConfig.getKeyValue(Constant.TOKEN_OF_LOGIN, String.class);
        String uid_of_login = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
        // An empty string counts as missing, so the values written by logout or cancel send the
        // next call down the device-login branch.
        if (TextUtils.isEmpty(token_of_login) || TextUtils.isEmpty(uid_of_login)) {
            String customDeviceID = FrameVipApplication.getCustomDeviceID();
            String url = HttpVipMethodUtils.GENERAL_HOST + "/api/login";
            HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("device_type", "1")
                    .addParams("device_id", customDeviceID))
                    .build()
                    .execute(new BaseCallBack<BaseVipModel<Object>>() {
                        @Override
                        public void success(BaseVipModel<Object> baseModel) {
                            try {
                                // Gson decodes untyped data into a map whose numbers are doubles,
                                // so a user_id of 12 arrives as 12.0. The map's text is parsed
                                // again by JSONObject, and parseDouble plus the long cast store
                                // "12". On a JSONException, any key already written stays written.
                                JSONObject jsonObject = new JSONObject(baseModel.getData().toString());
                                PreferenceConfig.setKeyValue(Constant.TOKEN_OF_LOGIN, jsonObject.getString("token"));
                                PreferenceConfig.setKeyValue(Constant.UID_OF_LOGIN, String.valueOf((long) Double.parseDouble(jsonObject.getString("user_id"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // With both values already stored, only the profile endpoint is called, and its reply
            // changes no local state here.
            String url = HttpVipMethodUtils.GENERAL_HOST + "/api/baseInfo";
            HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                    .post()
                    .url(url))
                    .build()
                    .execute(new BaseCallBack<BaseVipModel<Object>>() {
                        @Override
                        public void success(BaseVipModel<Object> baseModel) {
                            baseModel.isSuccess();
                        }
                    });
        }
    }

    /**
     * 绑定用户信息
     */
    public static void userBinder(String code, String account, String headimgUrl, String nickName, String mobile) {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/bindUser";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url)
                .addParams("code", code)
                .addParams("account", account)
                .addParams("avatar", headimgUrl)
                .addParams("nickname", nickName)
                .addParams("mobile", mobile))
                .build()
                .execute(new BaseCallBack<BaseVipModel<UserVipModel>>() {
                    @Override
                    public void success(BaseVipModel<UserVipModel> baseModel) {
                        String uid_of_login = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
                        UserVipModel userVipModel = baseModel.getData();
                        // Normalises the stored uid, for example "12.0" or "12" becomes "12". A
                        // uid that was never stored makes parseDouble throw, so this needs an
                        // earlier successful userLogin.
                        userVipModel.setUser_id(String.valueOf((long) Double.parseDouble(uid_of_login)));
                        // The user is stored on the application before LoginEvent(true) is posted.
                        FrameVipApplication.mContext.setLoginIn(userVipModel);
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public static void baseInfo() {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/baseInfo";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(new BaseCallBack<BaseVipModel<UserVipModel>>() {
                    @Override
                    public void success(BaseVipModel<UserVipModel> baseModel) {
                        String uid_of_login = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
                        UserVipModel userVipModel = baseModel.getData();
                        // Unlike userBinder, the stored uid is copied as is, without numeric
                        // normalisation.
                        userVipModel.setUser_id(uid_of_login);
                        FrameVipApplication.mContext.setLoginIn(userVipModel);
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                });
    }

    /**
     * 获取用户信息
     */
    public static void baseInfo1() {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/baseInfo";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(new BaseCallBack<BaseVipModel<UserVipModel>>() {
                    @Override
                    public void success(BaseVipModel<UserVipModel> baseModel) {
                        String uid_of_login = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
                        UserVipModel userVipModel = baseModel.getData();
                        // Status "2" stores IS_VIP as the int 1, and any other status stores 0.
                        // The value is autoboxed to Integer, so setKeyValue writes it with putInt.
                        if (userVipModel.getStatus().equals("2")) {
                            PreferenceConfig.setKeyValue(Constant.IS_VIP, 1);
                        } else {
                            PreferenceConfig.setKeyValue(Constant.IS_VIP, 0);
                        }
                        userVipModel.setUser_id(uid_of_login);
                        FrameVipApplication.mContext.setLoginIn(userVipModel);
                        EventBus.getDefault().post(new LoginEvent(true));
                    }
                });
    }

    /**
     * 退出
     */
    public static void loginOut() {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/logout";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(new BaseCallBack<BaseVipModel<UserVipModel>>() {
                    @Override
                    public void success(BaseVipModel<UserVipModel> baseModel) {
                        // Clears the session with empty strings rather than removing the keys.
                        // userLogin then sees them as empty and requests a fresh device token.
                        FrameVipApplication.mContext.setLoginOut();
                        PreferenceConfig.setKeyValue(Constant.UID_OF_LOGIN, "");
                        PreferenceConfig.setKeyValue(Constant.TOKEN_OF_LOGIN, "");
                        EventBus.getDefault().post(new LoginEvent(false));
                        HttpVipMethodUtils.userLogin();
                    }
                });
    }

    /**
     * 获取配置
     *
     * @param callBack
     */
    public static void getConfig(BaseCallBack callBack) {
        // The raw callback's own type argument decides how the reply is parsed; nothing is stored
        // here.
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/getConfig";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(callBack);
    }

    /**
     * 客服设置
     */
    public static void getContact() {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/contact";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(new BaseCallBack<BaseVipModel<ServiceModel>>() {
                    @Override
                    public void success(BaseVipModel<ServiceModel> baseModel) {
                        ServiceModel serviceModel = baseModel.getData();
                        if (serviceModel != null) {
                            // Only the QQ contact is kept, and a null data object leaves AppConfig
                            // unchanged.
                            AppConfig.contact_qq = serviceModel.getQq();
                        }
                    }
                });
    }

    /**
     * 分享配置
     *
     * @param callBack
     */
    public static void getShareConfig(BaseCallBack callBack) {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/shareConfig";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(callBack);
    }

    /**
     * 发起支付
     *
     * @param callBack
     */

    public static void payOrder(String config_id, String pay_type, int is_origin, BaseCallBack callBack) {
        // is_origin is sent as decimal text, for example 1 becomes "1".
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/order";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url)
                .addParams("config_id", config_id)
                .addParams("pay_type", pay_type)
                .addParams("is_origin", is_origin + ""))
                .build()
                .execute(callBack);
    }

    /**
     * 礼品列表
     *
     * @param callBack
     */
    public static void giftList(BaseCallBack callBack) {
        String url = HttpVipMethodUtils.GENERAL_HOST + "/api/giftList";
        HttpVipMethodUtils.addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(callBack);
    }


    /**
     * 注销
     */
    public static void destroyUser() {
        // Same local clean-up and re-login as loginOut, but against the cancel endpoint.
        String url = GENERAL_HOST + "/api/cancel";
        addHeaderInfo(OkHttpUtils
                .post()
                .url(url))
                .build()
                .execute(new BaseCallBack<BaseVipModel<UserVipModel>>() {
                    @Override
                    public void success(BaseVipModel<UserVipModel> baseModel) {
                        FrameVipApplication.mContext.setLoginOut();
                        PreferenceConfig.setKeyValue(Constant.UID_OF_LOGIN, "");
                        PreferenceConfig.setKeyValue(Constant.TOKEN_OF_LOGIN, "");
                        EventBus.getDefault().post(new LoginEvent(false));
                        userLogin();
                    }
                });
    }

    /**
     * Sends the cancel request only when the positive button is chosen. Because the dialog is not
     * cancelable, back or an outside tap does not dismiss it. The negative button, with its null
     * listener, just closes it.
     */
    public static void destroyUser(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否确认注销？（注销账户后所有数据都将删除）");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                HttpVipMethodUtils.destroyUser();
            }
        });

        builder.setNegativeButton("否", null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A missing token or uid becomes "" so addParams never gets null. The same builder is
     * returned, typed as OkHttpRequestBuilder, so callers can chain build() directly.
     */
    public static OkHttpRequestBuilder addHeaderInfo(PostFormBuilder builder) {
        String token = PreferenceConfig.getKeyValue(Constant.TOKEN_OF_LOGIN, String.class);
        if (TextUtils.isEmpty(token)) token = "";
        String user_id = PreferenceConfig.getKeyValue(Constant.UID_OF_LOGIN, String.class);
        if (TextUtils.isEmpty(user_id)) user_id = "";
        String channelName = PackageUtil.getChannelName(FrameVipApplication.mContext, "UMENG_CHANNEL");
        builder.addParams("token", token)
                .addParams("user_id", user_id)
                .addParams("noAes", "1") // 不加密
                .addParams("package_name", PackageUtil.getPackageName(FrameVipApplication.mContext))
                .addParams("channel", channelName)
                .addParams("brand", TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND)//获取手机品牌
                .addParams("model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL)//获取手机型号
                .addParams("os_version", TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE)//获取安卓版本
                .addParams("version", PackageUtil.getVersionCode(FrameVipApplication.mContext) + "");
        return builder;
    }


    /**
     * Takes a full URL and adds none of the common parameters; GENERAL_HOST is not applied.
     */
    public static void doGetAsyn(String url, Callback callback) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(callback);
    }

    /**
     * Like doGetAsyn, this posts an empty form to the given URL with none of the common
     * parameters.
     */
    public static void doPostAsyn(String url, Callback callback) {
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(callback);
    }
}
