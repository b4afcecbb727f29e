package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One advert row of GetAllAdList_v2, kept in the LitePal AdvertModel table.
 * advert_type: 6 GDT, 9 Pangle (CSJ), 4 not clickable, any other type is rendered by the app
 * itself (advert_param_0 the image, advert_param_1 the link). For the SDK types advert_param_0 is
 * the SDK app id and advert_param_1 the slot code id.
 */
public class AdvertModel extends LitePalSupport {
    private String advert_id;
    private int advert_type;
    private String advert_location;
    private String advert_title;
    private String advert_param_0;
    private String advert_param_1;
    private int width;
    private int height;

    public String getAdvert_id() {
        return advert_id;
    }

    public int getAdvert_type() {
        return advert_type;
    }

    public String getAdvert_location() {
        return advert_location;
    }

    public String getAdvert_title() {
        return advert_title;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }

    public String getAdvert_param_1() {
        return advert_param_1;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
