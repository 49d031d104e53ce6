// A stand-in for the ad library's AdvertModel: one advert's settings (none is ever stored here).
package com.thl.thl_advertlibrary.network.bean;

public class AdvertModel {
    private String aid;
    private String advert_title;
    private int advert_type;

    public String getAid() {
        return aid;
    }

    public String getAdvert_title() {
        return advert_title;
    }

    public int getAdvert_type() {
        return advert_type;
    }
}
