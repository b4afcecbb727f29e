// Stand-in for the kluas_third WeChat wrapper event apache.rio.kluas_third.wx.event.WxMsg: a
// WeChat sign-in answer, posted on EventBus.
package apache.rio.kluas_third.wx.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxMsg {
    private final BaseResp resp;

    public WxMsg(BaseResp resp) {
        this.resp = resp;
    }

    public BaseResp getResp() {
        return resp;
    }
}
