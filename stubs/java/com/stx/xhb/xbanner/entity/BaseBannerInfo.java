// A working replacement for XBanner's BaseBannerInfo (com.stx.xhb.xbanner.entity): one banner page's data.
package com.stx.xhb.xbanner.entity;

/**
 * One page of a banner: what its image is made from, and its title.
 */
public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
