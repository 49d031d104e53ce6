// A stand-in for the WeChat helper's WxPayInfo (com.thl.wechatutils.bean): a WeChat payment order, read with Gson.
package com.thl.wechatutils.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The order the server gives for a WeChat payment (its JSON fields).
 */
public class WxPayInfo {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPrepayid() {
        return prepayid;
    }
}
