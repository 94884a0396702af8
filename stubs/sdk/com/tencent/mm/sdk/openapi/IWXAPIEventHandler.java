// Stand-in for the outside chat-app share SDK: the receiver of requests and answers. Written from
// the app's caller (WXEntryActivity).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
