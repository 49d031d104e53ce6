// A stand-in for the ad library's free-time settings (AdvertConfig.freeTimeModel), which no server fills here.
package com.thl.thl_advertlibrary.network.bean;

public class FreeTimeModel {
    private int F_NoAdTimes;
    private String F_PayChannel;
    private String F_PayConfirm;

    public int getF_NoAdTimes() {
        return F_NoAdTimes;
    }

    public String getF_PayChannel() {
        return F_PayChannel;
    }

    public String getF_PayConfirm() {
        return F_PayConfirm;
    }
}
