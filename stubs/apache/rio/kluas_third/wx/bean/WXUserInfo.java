// Stand-in for the kluas_third WeChat wrapper bean apache.rio.kluas_third.wx.bean.WXUserInfo: the
// profile WeChat returns after a sign-in.
package apache.rio.kluas_third.wx.bean;

public class WXUserInfo {
    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
