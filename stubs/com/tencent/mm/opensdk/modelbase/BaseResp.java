// Stand-in for the WeChat OpenSDK class com.tencent.mm.opensdk.modelbase.BaseResp: the answer
// WeChat hands back to the app (command type, error code and text), carried by the kluas_third
// WxMsg / WxPayMsg events.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    private final int type;

    public BaseResp(int type, int errCode, String errStr) {
        this.type = type;
        this.errCode = errCode;
        this.errStr = errStr;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "BaseResp{type=" + type + ", errCode=" + errCode + ", errStr=" + errStr + "}";
    }

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }
}
