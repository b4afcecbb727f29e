// Stand-in for the kluas_third WeChat wrapper event apache.rio.kluas_third.wx.event.WxPayMsg: a
// WeChat payment answer, posted on EventBus.
package apache.rio.kluas_third.wx.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxPayMsg {
    private final BaseResp resp;

    public WxPayMsg(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
