package com.thl.doutuframe.bean;

/**
 * Description : 礼品配置, one entry of /api/giftList: {"times":3}.
 * times is how many reward videos a user may watch.
 */
public class GiftConfigModel {
    private int times;

    public int getTimes() {
        return times;
    }
}
