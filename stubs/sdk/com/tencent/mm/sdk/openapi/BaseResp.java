// Stand-in for the outside chat-app share SDK: the answer to a share. Written from the app's
// caller (WXEntryActivity.onResp reads errCode and compares it with ErrCode.ERR_OK).
package com.tencent.mm.sdk.openapi;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public BaseResp(int errCode) {
        this.errCode = errCode;
    }
}
