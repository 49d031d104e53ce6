/*
 * Adapts an AdvertModel into an XBanner item so adverts can be shown as banner pages.
 */
package com.thl.doutuframe.custom;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

public class BannerImageInfo extends SimpleBannerInfo {
    private AdvertModel bannerRes;

    public BannerImageInfo(AdvertModel bannerRes) {
        this.bannerRes = bannerRes;
    }

    @Override
    public Object getXBannerUrl() {
        // Returns the whole AdvertModel, not a URL string, so the banner's image loader receives
        // the model.
        return bannerRes;
    }

    @Override
    public String getXBannerTitle() {
        return bannerRes.getAdvert_title();
    }
}
