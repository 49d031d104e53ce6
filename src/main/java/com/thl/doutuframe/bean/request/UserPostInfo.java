/*
 * Holds a user's profile details together with app name, version code and channel, and renders
 * them through toString() as a single-quoted, JSON-like string. Each of the nineteen fields has a
 * plain getter and setter. toString() walks them in a fixed order and passes every pair through
 * addKeyValue(), which turns null or empty values into empty quotes. The fields match UserModel's
 * profile fields, with F_InfoId, F_AppName, F_VersionCode and F_Channel in place of F_UserId and
 * the two info fields.
 */
package com.thl.doutuframe.bean.request;

import android.text.TextUtils;

/**
 * Description : 用户注册信息
 */
public class UserPostInfo {
    private String F_InfoId;
    private String F_AppName;
    /**
     * Kept as an int, so toString() prints it as its decimal text and never as empty quotes; an
     * unset value shows as '0'.
     */
    private int F_VersionCode;
    private String F_Channel;
    private String F_RealName;
    private String F_Mobile;
    private String F_OICQ;
    private String F_WeChat;
    private String F_MSN;
    private String F_FaceBook;
    private String F_Twitter;
    private String F_Google;
    private String F_Unionid;
    private String F_HeadIcon;
    private String F_Gender;
    private String F_Province;
    private String F_City;
    private String F_Region;
    private String F_Language;

    public String getF_InfoId() {
        return F_InfoId;
    }

    public void setF_InfoId(String f_InfoId) {
        F_InfoId = f_InfoId;
    }

    public String getF_AppName() {
        return F_AppName;
    }

    public void setF_AppName(String f_AppName) {
        F_AppName = f_AppName;
    }

    public int getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(int f_VersionCode) {
        F_VersionCode = f_VersionCode;
    }

    public String getF_Channel() {
        return F_Channel;
    }

    public void setF_Channel(String f_Channel) {
        F_Channel = f_Channel;
    }

    public String getF_RealName() {
        return F_RealName;
    }

    public void setF_RealName(String f_RealName) {
        F_RealName = f_RealName;
    }

    public String getF_Mobile() {
        return F_Mobile;
    }

    public void setF_Mobile(String f_Mobile) {
        F_Mobile = f_Mobile;
    }

    public String getF_OICQ() {
        return F_OICQ;
    }

    public void setF_OICQ(String f_OICQ) {
        F_OICQ = f_OICQ;
    }

    public String getF_WeChat() {
        return F_WeChat;
    }

    public void setF_WeChat(String f_WeChat) {
        F_WeChat = f_WeChat;
    }

    public String getF_MSN() {
        return F_MSN;
    }

    public void setF_MSN(String f_MSN) {
        F_MSN = f_MSN;
    }

    public String getF_FaceBook() {
        return F_FaceBook;
    }

    public void setF_FaceBook(String f_FaceBook) {
        F_FaceBook = f_FaceBook;
    }

    public String getF_Twitter() {
        return F_Twitter;
    }

    public void setF_Twitter(String f_Twitter) {
        F_Twitter = f_Twitter;
    }

    public String getF_Google() {
        return F_Google;
    }

    public void setF_Google(String f_Google) {
        F_Google = f_Google;
    }

    public String getF_Unionid() {
        return F_Unionid;
    }

    public void setF_Unionid(String f_Unionid) {
        F_Unionid = f_Unionid;
    }

    public String getF_HeadIcon() {
        return F_HeadIcon;
    }

    public void setF_HeadIcon(String f_HeadIcon) {
        F_HeadIcon = f_HeadIcon;
    }

    public String getF_Gender() {
        return F_Gender;
    }

    public void setF_Gender(String f_Gender) {
        F_Gender = f_Gender;
    }

    public String getF_Province() {
        return F_Province;
    }

    public void setF_Province(String f_Province) {
        F_Province = f_Province;
    }

    public String getF_City() {
        return F_City;
    }

    public void setF_City(String f_City) {
        F_City = f_City;
    }

    public String getF_Region() {
        return F_Region;
    }

    public void setF_Region(String f_Region) {
        F_Region = f_Region;
    }

    public String getF_Language() {
        return F_Language;
    }

    public void setF_Language(String f_Language) {
        F_Language = f_Language;
    }

    /**
     * Output order follows the appends, not the field order: F_OICQ, declared seventh, comes last
     * and is the only pair with no comma after it, so the text closes with a brace and no trailing
     * comma. For example, with F_InfoId "a1", F_VersionCode 0 and every other String null, the
     * result begins {'F_InfoId':'a1','F_AppName':'','F_VersionCode':'0', and ends 'F_OICQ':''}.
     * Values are inserted unchanged, so any quote inside a value appears as-is in the output.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{")
        .append(addKeyValue("F_InfoId", F_InfoId)).append(",")
                .append(addKeyValue("F_AppName", F_AppName)).append(",")
                .append(addKeyValue("F_VersionCode", F_VersionCode + "")).append(",")
                .append(addKeyValue("F_Channel", F_Channel)).append(",")
                .append(addKeyValue("F_RealName", F_RealName)).append(",")
                .append(addKeyValue("F_Mobile", F_Mobile)).append(",")
                .append(addKeyValue("F_WeChat", F_WeChat)).append(",")
                .append(addKeyValue("F_MSN", F_MSN)).append(",")
                .append(addKeyValue("F_FaceBook", F_FaceBook)).append(",")
                .append(addKeyValue("F_Twitter", F_Twitter)).append(",")
                .append(addKeyValue("F_Google", F_Google)).append(",")
                .append(addKeyValue("F_Unionid", F_Unionid)).append(",")
                .append(addKeyValue("F_HeadIcon", F_HeadIcon)).append(",")
                .append(addKeyValue("F_Gender", F_Gender)).append(",")
                .append(addKeyValue("F_Province", F_Province)).append(",")
                .append(addKeyValue("F_City", F_City)).append(",")
                .append(addKeyValue("F_Region", F_Region)).append(",")
                .append(addKeyValue("F_Language", F_Language)).append(",")
                .append(addKeyValue("F_OICQ", F_OICQ))
                .append("}");
        return buffer.toString();
    }

    /**
     * TextUtils.isEmpty is true for both null and a zero-length string, so either case yields
     * 'key':'' instead of the text null. Any other value, even one of only spaces, is wrapped in
     * single quotes; for example, key F_City with value " " gives 'F_City':' '.
     */
    private String addKeyValue(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return "'" + key + "':''";
        } else {
            return "'" + key + "':'" + value + "'";
        }
    }
}
