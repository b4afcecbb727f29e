// Stand-in for the kluas_third WeChat wrapper class apache.rio.kluas_third.wx.WXchatListener: the
// answer to a WeChat sign-in, share or payment.
package apache.rio.kluas_third.wx;

import apache.rio.kluas_third.wx.bean.WXUserInfo;

public abstract class WXchatListener {
    public abstract void onFailed(Exception e);

    public void onLoginSuccess(WXUserInfo userInfo) {
    }

    public void onSuccess(String result) {
    }
}
