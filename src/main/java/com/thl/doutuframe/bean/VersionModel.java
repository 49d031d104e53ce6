/*
 * Carries version information with read-only access to the version text, description, time, code
 * and download URL, plus a settable update flag, checksum and market packages string.
 */
package com.thl.doutuframe.bean;

public class VersionModel {
    /**
     * These fields have getters only, so among the shown code nothing but reflection-based code
     * can fill them; otherwise they stay null or 0.
     */
    private String Version;
    private String Description;
    private String VersionTime;
    private int VersionCode;
    private String AppUrl;

    private int IsUpdate;
    private String Md5;
    /**
     * IsOut has no accessor at all, so only reflection can read or write it.
     */
    private int IsOut;
    private String MarketPackages;

    public int getIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        IsUpdate = isUpdate;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }

    public String getVersion() {
        return Version;
    }

    public String getDescription() {
        return Description;
    }

    public String getVersionTime() {
        return VersionTime;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public String getAppUrl() {
        return AppUrl;
    }

    public String getMarketPackages() {
        return MarketPackages;
    }

    public void setMarketPackages(String marketPackages) {
        MarketPackages = marketPackages;
    }
}
