/*
 * Holds one feedback submission as a plain object with getters and setters and no persistence or
 * validation. It carries the sender's app name, version code, user id and email alongside the
 * advice and description text.
 */
package com.thl.doutuframe.bean.request;

/**
 * Description : 意见反馈
 */
public class FeekBackInfo {
    /**
     * An int, so an unset version code reads as 0 rather than null, unlike the String fields.
     */
    private int F_VersionCode;
    private String F_UserId;
    private String F_AppName;
    private String F_Email;
    private String F_Advice;
    private String F_Description;

    public int getF_VersionCode() {
        return F_VersionCode;
    }

    public void setF_VersionCode(int f_VersionCode) {
        F_VersionCode = f_VersionCode;
    }

    public String getF_UserId() {
        return F_UserId;
    }

    public void setF_UserId(String f_UserId) {
        F_UserId = f_UserId;
    }

    public String getF_AppName() {
        return F_AppName;
    }

    public void setF_AppName(String f_AppName) {
        F_AppName = f_AppName;
    }

    public String getF_Email() {
        return F_Email;
    }

    public void setF_Email(String f_Email) {
        F_Email = f_Email;
    }

    public String getF_Advice() {
        return F_Advice;
    }

    public void setF_Advice(String f_Advice) {
        F_Advice = f_Advice;
    }

    public String getF_Description() {
        return F_Description;
    }

    public void setF_Description(String f_Description) {
        F_Description = f_Description;
    }
}
