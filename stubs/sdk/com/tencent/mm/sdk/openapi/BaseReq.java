// Stand-in for the outside chat-app share SDK: a request sent to the app by the chat app.
// Written from the app's caller (WXEntryActivity.onReq, which only finishes). The stand-in never
// sends one.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
}
