// Stand-in for the kluas_third WeChat wrapper bean apache.rio.kluas_third.wx.bean.WxPayBean: the
// WeChat pay request fields the business server answers /api/order with.
package apache.rio.kluas_third.wx.bean;

import com.google.gson.annotations.SerializedName;

public class WxPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPrepayid() {
        return prepayid;
    }

    @Override
    public String toString() {
        return "WxPayBean{appid=" + appid + ", partnerid=" + partnerid + ", prepayid=" + prepayid
                + ", package=" + packageValue + ", noncestr=" + noncestr + ", timestamp=" + timestamp
                + ", sign=" + sign + "}";
    }
}
