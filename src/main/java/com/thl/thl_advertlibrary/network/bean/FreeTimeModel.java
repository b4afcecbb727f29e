package com.thl.thl_advertlibrary.network.bean;

import org.litepal.crud.LitePalSupport;

/**
 * The app settings of GetAppSet_v2 (at most one row in the LitePal FreeTimeModel table).
 * Fields read directly by callers are public under their server names.
 */
public class FreeTimeModel extends LitePalSupport {
    public int F_VipNoAdOpen;
    public int F_VipNoAdOther;
    public int custom_id;
    public String custom_nickname;
    public String custom_avatar;
    public int custom_img;
    private int F_NoAdTimes;
    private String F_PayConfirm;
    private String F_PayChannel;

    /** The number of free uses before VIP is asked for. */
    public int getF_NoAdTimes() {
        return F_NoAdTimes;
    }

    /** "0": pay without the consent checkbox. */
    public String getF_PayConfirm() {
        return F_PayConfirm;
    }

    /** "1" hides Alipay, "2" hides WeChat. */
    public String getF_PayChannel() {
        return F_PayChannel;
    }
}
