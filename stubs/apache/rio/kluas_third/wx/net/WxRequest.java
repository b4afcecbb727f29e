// Stand-in for the kluas_third WeChat wrapper class apache.rio.kluas_third.wx.net.WxRequest. No
// WeChat app or SDK is here: a sign-in answers a WxMsg and a payment a WxPayMsg on EventBus with
// WeChat's failure code, as WeChat does when it cannot finish (never paid); a share answers
// onFailed with a message. Answers come on the main thread.
package apache.rio.kluas_third.wx.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import apache.rio.kluas_third.qq.bean.ShareBean;
import apache.rio.kluas_third.wx.WXchatListener;
import apache.rio.kluas_third.wx.bean.WxPayBean;
import apache.rio.kluas_third.wx.event.WxMsg;
import apache.rio.kluas_third.wx.event.WxPayMsg;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

public class WxRequest {

    public static void goLogin(Context context, WXchatListener listener) {
        BaseResp resp = new BaseResp(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_UNSUPPORT, "微信登录暂不可用");
        post(new WxMsg(resp));
    }

    public static void goShare(Context context, ShareBean bean, int scene, WXchatListener listener) {
        String message = bean == null || bean.isEmpty() ? "分享内容不完整" : (scene == 1 ? "朋友圈分享暂不可用" : "微信分享暂不可用");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(new Exception(message)));
        }
    }

    public static void goPay(Context context, WxPayBean bean, WXchatListener listener) {
        String message = bean == null || TextUtils.isEmpty(bean.getPrepayid()) ? "订单信息有误" : "微信支付未完成";
        post(new WxPayMsg(new BaseResp(ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_COMM, message)));
    }

    private static void post(Object event) {
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(event));
    }
}
