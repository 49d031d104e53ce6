// A working replacement for XBanner's SimpleBannerInfo (com.stx.xhb.xbanner.entity).
package com.stx.xhb.xbanner.entity;

/**
 * A banner page with no title unless a subclass gives one.
 */
public abstract class SimpleBannerInfo implements BaseBannerInfo {
    @Override
    public String getXBannerTitle() {
        return null;
    }
}
