// Stand-in for the kluas_third QQ wrapper class apache.rio.kluas_third.qq.TencentListener: the
// answer to a QQ sign-in or share.
package apache.rio.kluas_third.qq;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

public abstract class TencentListener {
    public abstract void onFailed(Exception e);

    public void onLoginSuccess(QQUserInfo userInfo, String openid) {
    }

    public void onSuccess(String result) {
    }
}
