// Stand-in for the banner item type the app names com.stx.xhb.xbanner.entity.BannerImageInfo
// (XBanner has none of that name): a banner item carrying any object as its content.
package com.stx.xhb.xbanner.entity;

public class BannerImageInfo extends SimpleBannerInfo {

    private final Object url;

    public BannerImageInfo(Object url) {
        this.url = url;
    }

    @Override
    public Object getXBannerUrl() {
        return url;
    }
}
