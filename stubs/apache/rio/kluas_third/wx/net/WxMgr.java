// Stand-in for the kluas_third WeChat wrapper class apache.rio.kluas_third.wx.net.WxMgr: turns a
// WeChat answer into the listener call (payment or share done: onSuccess; anything else,
// including a sign-in, which needs WeChat's server to read the profile: onFailed with a message).
package apache.rio.kluas_third.wx.net;

import apache.rio.kluas_third.wx.WXchatListener;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxMgr {

    public static void handlerResp(BaseResp resp, WXchatListener listener) {
        if (listener == null) {
            return;
        }
        if (resp == null) {
            listener.onFailed(new Exception("微信无响应"));
            return;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    listener.onSuccess("支付成功");
                } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    listener.onSuccess("分享成功");
                } else {
                    listener.onFailed(new Exception("微信登录暂不可用"));
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onFailed(new Exception("已取消"));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                listener.onFailed(new Exception("授权被拒绝"));
                break;
            default:
                listener.onFailed(new Exception(resp.errStr != null ? resp.errStr : "微信返回错误 " + resp.errCode));
                break;
        }
    }
}
