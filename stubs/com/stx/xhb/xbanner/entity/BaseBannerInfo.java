// Stand-in for XBanner's entity type (xiaohaibin/XBanner, com.stx.xhb.xbanner.entity): one banner item.
package com.stx.xhb.xbanner.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
