/*
 * Holds one user's profile as a LitePal record, matched for replacement by F_UserId rather than by
 * the library's row id. Its save() finds the first stored row with the same F_UserId, deletes it
 * and then inserts this object, so writes that go through this method keep a single row per user.
 * Every field is a String with a plain getter and setter. The field set mirrors UserPostInfo's
 * profile fields, except that F_UserId, F_Info1 and F_Info2 appear here instead of that class's
 * info id, app name, version code and channel fields.
 */
package com.thl.doutuframe.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

/**
 * Description : 用户信息
 */
public class UserModel extends LitePalSupport {
    /**
     * The lookup reads the F_UserId field directly, so it must be set before save() is called for
     * the replacement to target the right user. Only the first match is removed per call, and the
     * result is what LitePalSupport.save() returns for the insert.
     */
    @Override
    public boolean save() {
        UserModel userModel  = LitePal.where("F_UserId = ?", F_UserId).findFirst(getClass());
        if (userModel!=null) {
            userModel.delete();//删除数据
        }
        return super.save();
    }

    /**
     * The key that save() matches on; changing it makes the next save() look for rows under the
     * new value and leaves any row stored under the old one in place.
     */
    private String F_UserId;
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
    private String F_Info1;
    private String F_Info2;

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        F_UserId = f_UserId;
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

    public String getF_Info1() {
        return F_Info1;
    }

    public void setF_Info1(String f_Info1) {
        F_Info1 = f_Info1;
    }
    public String getF_Info2() {
        return F_Info2;
    }

    public void setF_Info2(String f_Info2) {
        F_Info2 = f_Info2;
    }
}
